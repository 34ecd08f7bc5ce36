package com.tormelin.bookread.text.textpanel;

/** Redraws the view that shows a page. */
public interface PageInvalidate {
    void invalidate();

    /** Redraws the page on screen. */
    void invalidatePage();
}
