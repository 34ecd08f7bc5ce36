/*
 * One shelf book, with field names as the reply spells them, capitalised ones included: ids,
 * cover, chapter counts, author, labels and flags.
 */
package com.tormelin.beandata.shelf;

public class BookShelfData {
    public String BookId;
    public String Name;
    public String Cover;
    public int Index;
    public int Type;
    public int NewChapterNum;
    public int totalChapterNum;
    public String authorName;
    public String bookFullText;
    public String cornerMark;
    public String updateChapterName;
    public String readNumText;
    public String readNumClient;
    public boolean isPush;
    public boolean isAddType;
    /**
     * Typed Object, so a reader has to cast it to the shape it expects.
     */
    public Object readHistory;
}
