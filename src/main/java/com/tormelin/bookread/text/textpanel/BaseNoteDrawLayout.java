package com.tormelin.bookread.text.textpanel;

/** The range of a note being edited on the page, by its top and bottom y. */
public class BaseNoteDrawLayout {

    /** Told when the note range was laid out. */
    public interface NoteLayoutResult {
        void onNoteLayout(float startY, float endY);
    }

    protected float startY;

    protected float endY;

    public float getStartY() {
        return startY;
    }

    public float getEndY() {
        return endY;
    }
}
