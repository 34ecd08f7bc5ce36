/*
 * One book entry: id, name, cover, cName, fullStat and sumCount strings, intro, a read URL and a
 * shelf flag.
 */
package com.tormelin.beandata.newwelfare;

public class BookInfo {
    public long bookId;
    public String bookName;
    public String bookCover;
    public String cName;
    public String fullStat;
    public String sumCount;
    public String introduce;
    public String readUrl;
    public boolean isInBookShelf;
}
