package com.tormelin.common.data;

import com.tormelin.bookread.text.OnlineHanderObject;
import com.tormelin.content.response.ContentResponse;

import bookchapter.ChapterData;

/** A whole-book purchase offer: the book, its price in coins and the chapter to open after it. */
public class FullBookData {
    public String BookId;
    public String bookName;
    public String author;
    public String cover;
    /** Price of the whole book, in coins. */
    public String needCoin;
    public int chapterIndex;
    public ContentResponse.PandaChapterInfoForBinary chapter;
    public ChapterData readChapter;
    public OnlineHanderObject object;
}
