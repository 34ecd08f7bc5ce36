/*
 * Public fields of one book entry: its id, an int canReceive, name, cover, button title and action
 * URL.
 */
package com.tormelin.beandata.vip;

public class Response_33002_Book {
    public long bookId;
    public int canReceive;
    public String bookName;
    public String bookCover;
    public String btnTitle;
    public String actionUrl;
}
