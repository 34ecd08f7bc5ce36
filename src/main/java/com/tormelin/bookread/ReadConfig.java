package com.tormelin.bookread;

/** Reader defaults. */
public class ReadConfig {

    /** Highlight color of a new note (ARGB). */
    public static int noteColor = 0xFFFFD54F;
}
