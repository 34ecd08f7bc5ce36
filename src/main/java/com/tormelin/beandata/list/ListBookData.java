/*
 * A list entry for a book: its id and name.
 */
package com.tormelin.beandata.list;

public class ListBookData {
    public long bookId;
    public String bookName;
}
