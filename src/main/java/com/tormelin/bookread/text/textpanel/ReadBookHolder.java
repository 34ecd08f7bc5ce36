package com.tormelin.bookread.text.textpanel;

/** The id of the book open in the reader. */
public class ReadBookHolder {

    private static String bookId;

    public static void setBookId(String id) {
        bookId = id;
    }
}
