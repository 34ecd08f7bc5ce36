package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tormelin.bookread.text.textpanel.TextPage;

/**
 * A paragraph laid out in lines on a page, that note highlights can be drawn over. Lines are
 * counted from the paragraph start; the start location is its first character offset in the
 * chapter.
 */
public interface HighlightParagraph {

    /** Sets the first character offset; a paragraph without a location ignores it. */
    default void setStartLocation(long start) {
    }

    int getLineCount();

    default int getFirstLineIndex() {
        return 0;
    }

    /** Draws the note highlights of the paragraph; paragraphs without notes draw nothing. */
    default void drawHighlights(Canvas canvas, Paint paint) {
    }

    /** Releases the paragraph's cached lines so they are worked out again. */
    default void recycle() {
    }

    /** Releases bitmaps and views held by the paragraph. */
    default void releaseResources() {
    }

    /** Called after the page placed the paragraph. */
    default void onLayout() {
    }

    /** Draws the paragraph's lines on the page from firstLineOpt; returns the y after the last line. */
    default float drawOnPage(TextPage page, Paint paint, float firstLineOpt, boolean measureStart, int drawHeight, boolean flag) {
        return firstLineOpt;
    }
}
