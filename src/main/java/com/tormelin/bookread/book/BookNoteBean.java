/*
 * The getters read the two offset fields under several names: getStart, getOffset and
 * getStartOffset all return start, and the index getters narrow the long offsets to int. x and y
 * hold a position that only setPosition writes, both together.
 */
package com.tormelin.bookread.book;

/**
 * A note in a chapter: the text between two character offsets of the chapter, with its color.
 * start and end are character offsets in the chapter text.
 */
public class BookNoteBean {

    private int noteId;

    private String bookId;

    private long start;

    private long end;

    private int color;

    private String content;

    private float x;

    private float y;

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getOffset() {
        return start;
    }

    public long getStartOffset() {
        return start;
    }

    public long getEndOffset() {
        return end;
    }

    /**
     * Worked example: start 10 and end 25 give 15; the long difference is cast to int, and end
     * before start gives a negative length.
     */
    public int getLength() {
        return (int) (end - start);
    }

    /**
     * Same value as getStart, narrowed to int.
     */
    public int getStartIndex() {
        return (int) start;
    }

    public int getEndIndex() {
        return (int) end;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
