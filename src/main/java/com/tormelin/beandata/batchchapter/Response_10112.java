/*
 * Position data for a book: chapter id, index, latest chapter index and two image fields.
 */
package com.tormelin.beandata.batchchapter;

public class Response_10112 {
    public long bookId;
    public long chapterId;
    public long index;
    public long latestChapterIndex;
    public String headImg;
    public String headFrameImg;
}
