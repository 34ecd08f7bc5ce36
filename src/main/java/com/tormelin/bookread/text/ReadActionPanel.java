package com.tormelin.bookread.text;

/** The action panel of the reader (copy, note, share on a selection). */
public class ReadActionPanel {

    /** Told which action was chosen. */
    public interface Callback {
        void onAction(int actionId);
    }
}
