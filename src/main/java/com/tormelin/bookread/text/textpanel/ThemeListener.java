package com.tormelin.bookread.text.textpanel;

/** Told when the reader's theme changed. */
public interface ThemeListener {
    void onThemeChanged();
}
