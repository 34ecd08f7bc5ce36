package com.tormelin.bookread.util;

/** Chapter name state of the reader; the reader keeps one per screen. */
public class ChapterNameHelper {
}
