package com.tormelin.beandata.book;

public class SimpleBookData {
    public long bookId;
    public String name;
    public String cover;
    public boolean isSameAuthor;
}
