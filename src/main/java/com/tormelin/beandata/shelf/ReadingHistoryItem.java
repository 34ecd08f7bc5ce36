/*
 * One reading history entry: book id, chapter id and book name.
 */
package com.tormelin.beandata.shelf;

public class ReadingHistoryItem {
    public String bookId;
    public String chapterId;
    public String bookName;
}
