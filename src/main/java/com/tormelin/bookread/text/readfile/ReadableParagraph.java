package com.tormelin.bookread.text.readfile;

/** A paragraph of a page that may have background work (loading, countdowns) to stop. */
public interface ReadableParagraph {

    /** Stops the paragraph's pending work, for example when its page is released. */
    void cancelWork();
}
