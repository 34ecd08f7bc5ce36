package com.tormelin.bookread.text.textpanel;

/** Page view state of one reader screen; the screen keeps one per instance. */
public class PageAttachHelper {

    /** Told when a page view was attached. */
    public interface AttachListener {
        void onAttached(TextPage page);
    }
}
