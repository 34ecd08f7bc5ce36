package com.tormelin.beandata.readend;

import java.util.ArrayList;

/** A page of the books recommended at the end of a book (147), with the paging cursor. */
public class Response147 {
    public ArrayList<Response145.EndChapterBookInfoDto> bookList = new ArrayList<>();
    public int skip;
    /** The ids of the books already shown, sent back with the next page request. */
    public String skipBooks;
}
