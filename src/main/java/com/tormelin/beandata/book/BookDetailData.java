/*
 * Detail data for one book page: descriptive texts, counts kept as strings, the chapter position
 * (chapterId, index, latestChapterIndex), a tag list, similar books under hobitList and a shelf
 * flag.
 */
package com.tormelin.beandata.book;

import java.util.ArrayList;

public class BookDetailData {
    public long bookId;
    public String name;
    public String author;
    public String cover;
    public String cornerMark;
    public String introduce;
    public String category;
    public String score;
    public String readNumStr;
    public String wordCount;
    public String latestChapter;
    public long latestChapterIndex;
    public String update;
    public String peopleRate;
    public String prompt;
    public long chapterId;
    public long index;
    /**
     * An int, not a boolean, so its values are not limited to two.
     */
    public int isMulti;
    public int fullPrice;
    public String bookShareLink;
    public ArrayList<BookTag> tagInfoList;
    public SimilarData hobitList;
    public boolean isInBookShelf;
}
