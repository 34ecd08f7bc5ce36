package com.tormelin.bookread.text.textpanel;

/** Style of the state bar: 0 plain, other values draw it with a background. */
public class BarStyle {
    public static int style = 0;
}
