package com.tormelin.bookread.text.textpanel;

/** Page view state of one reader screen; the screen keeps one per instance. */
public class PageFooterHelper {
}
