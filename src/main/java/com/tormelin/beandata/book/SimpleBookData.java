/*
 * A short book entry; bookId is a String here, while BookData uses a long.
 */
package com.tormelin.beandata.book;

public class SimpleBookData {
    public String bookId;
    public String name;
    public String cover;
    public boolean isSameAuthor;
}
