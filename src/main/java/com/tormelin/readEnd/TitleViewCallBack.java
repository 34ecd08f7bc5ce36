package com.tormelin.readEnd;

/** The read-end top bar's requests to its screen. */
public interface TitleViewCallBack {
    /** Scroll the list back to the recommended book at its top. */
    void onBackToTop();

    /** "Change" was tapped: the list goes back to the recommended book. */
    default void onChange() {
        onBackToTop();
    }
}
