package com.tormelin.bookread.common;

/** Where the note popup was last anchored, so the next popup opens above the same line. */
public class PopupState {

    private static final PopupState INSTANCE = new PopupState();

    /** True when anchorY holds a position. */
    public boolean enabled;

    /** Screen y of the anchor line. */
    public int anchorY;

    public static PopupState getInstance() {
        return INSTANCE;
    }
}
