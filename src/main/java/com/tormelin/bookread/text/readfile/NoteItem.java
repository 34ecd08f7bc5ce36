/*
 * Holds a note's id and the point where its mark is drawn; both coordinates stay 0 until
 * setPosition sets them together.
 */
package com.tormelin.bookread.text.readfile;

/** Where a note's mark is drawn in a paragraph. */
public class NoteItem {

    private int noteId;

    private float x;

    private float y;

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
