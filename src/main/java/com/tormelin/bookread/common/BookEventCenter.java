package com.tormelin.bookread.common;

import java.util.Observable;

/** Tells observers (the store lists) that a book was read, so they refresh its state. */
public class BookEventCenter extends Observable {

    /** The last book event. */
    public static class BookEvent {
        public final String bookId;

        public BookEvent(String bookId) {
            this.bookId = bookId;
        }
    }

    private static final BookEventCenter INSTANCE = new BookEventCenter();

    private BookEvent lastEvent;

    public static BookEventCenter getInstance() {
        return INSTANCE;
    }

    public BookEvent getLastEvent() {
        return lastEvent;
    }

    /** The reader closed the book. */
    public void notifyReadEnd(String bookId) {
        lastEvent = new BookEvent(bookId);
        setChanged();
        notifyObservers(lastEvent);
    }
}
