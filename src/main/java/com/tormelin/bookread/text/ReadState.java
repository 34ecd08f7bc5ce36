package com.tormelin.bookread.text;

/** The reading position saved for a book: page index, chapter location and offset in the page. */
public class ReadState {

    private int index;

    private long location;

    private int offset;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getLocation() {
        return location;
    }

    public void setLocation(long location) {
        this.location = location;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
