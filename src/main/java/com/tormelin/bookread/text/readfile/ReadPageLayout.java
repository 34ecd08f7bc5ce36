/*
 * Contract for a reader page layout: line and character metrics, page size, the page's text buffer
 * with start and end offsets, note rectangles per page, and its chapter.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Rect;

import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.text.textpanel.TextPage;

import java.util.List;

public interface ReadPageLayout {
    float getLineHeight();

    float getCharWidth();

    float getPageWidth();

    float getPageHeight();

    StringBuffer getData();

    /**
     * 当前页起始位置
     */
    long getStart();

    long getEnd();

    List<Rect> getNoteRects(TextPage textPage, BookNoteBean beans);

    BookChapterInfo getChapterInfo();
}
