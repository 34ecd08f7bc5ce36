package com.tormelin.bookread.util;

/** Scroll state of the reader; the reader keeps one per screen. */
public class ScrollHelper {
}
