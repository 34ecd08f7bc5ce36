package com.tormelin.bookread.text.textpanel;

/** Told when the page view moved to another page; the argument is the direction or index. */
public interface PageSwitchListener {
    void onPageSwitched(int page);

    /** The view moved on without a page index to report. */
    default void onPageSwitched() {
        onPageSwitched(0);
    }
}
