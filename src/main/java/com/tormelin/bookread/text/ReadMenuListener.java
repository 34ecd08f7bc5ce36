package com.tormelin.bookread.text;

import com.tormelin.bookread.text.readfile.BookChapterInfo;

/** The reader screen as its menus see it: they ask it to hide the menu when they act. */
public interface ReadMenuListener {
    int getReaderType();

    boolean isNightMode();

    BookChapterInfo getCurrentChapter();
}
