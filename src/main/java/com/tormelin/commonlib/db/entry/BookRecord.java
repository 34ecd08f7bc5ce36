package com.tormelin.commonlib.db.entry;

/** Where the user last was in a book: chapter, offset and progress. One row per book. */
public class BookRecord {
    public String bookId;
    public String bookName;
    public int bookType;
    public String chapterId;
    public int chapterIndex;
    public String chapterName;
    public String coverUrl;
    /** The chapter file. */
    public String filePath;
    /** Path to open when filePath is gone. */
    public String fallbackPath;
    public String subtitle;
    /** Character offset in the chapter. */
    public long offset;
    /** Share of the book read, 0..1. */
    public float readPercent;
    /** Whether the chapter was read to its end. */
    public boolean isComplete;
    /** Whether the whole book was read to its end. */
    public boolean readEnd;
    public long lastReadTime;
}
