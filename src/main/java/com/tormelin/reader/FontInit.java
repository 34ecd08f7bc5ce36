package com.tormelin.reader;

import android.graphics.Typeface;

/**
 * Loads the font families the reader offers once at start, so that opening a book on a slow
 * device does not wait for them.
 */
public class FontInit {
    private static final String[] FAMILIES = {"sans-serif", "serif", "monospace"};
    private static final Typeface[] loaded = new Typeface[FAMILIES.length];

    public static void init() {
        for (int i = 0; i < FAMILIES.length; i++) {
            loaded[i] = Typeface.create(FAMILIES[i], Typeface.NORMAL);
        }
    }
}
