package com.tormelin.bookread.text.textpanel;

import com.tormelin.bookread.lib.readfile.CharOffsetReader;

import java.util.Locale;

/** Typesetting options of the text panel. */
public class TextConfig {

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /** Paragraphs get a two character indent in the Chinese typesetting mode. */
    public static boolean isIndentEnabled() {
        return CharOffsetReader.getTypesetMode() == 3;
    }
}
