package com.tormelin.bookread.text;

/** Part of the reader screen state; the screen keeps one per instance. */
public class NightModeHelper {
}
