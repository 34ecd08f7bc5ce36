package com.tormelin.bookread.text.readfile;

/** A source that knows the chapter it reads. */
public interface ChapterInfoProvider {
    BookChapterInfo getChapterInfo();
}
