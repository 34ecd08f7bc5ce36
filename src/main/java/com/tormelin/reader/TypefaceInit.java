package com.tormelin.reader;

import android.graphics.Typeface;

/** Loads the bold and italic styles of the default typeface once at start (see FontInit). */
public class TypefaceInit {
    private static Typeface bold;
    private static Typeface italic;

    public static void init() {
        bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        italic = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
    }
}
