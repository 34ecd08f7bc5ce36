package com.tormelin.bookread.common;

/** Reading progress state of one reader screen. */
public class ReadProgressHelper {
}
