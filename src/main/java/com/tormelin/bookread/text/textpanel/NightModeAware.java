package com.tormelin.bookread.text.textpanel;

/** A view part that follows the reader's day or night theme. */
public interface NightModeAware {
    void applyTheme();
}
