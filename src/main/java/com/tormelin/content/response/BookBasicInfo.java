/*
 * Holds a book's name, author name and image address.
 */
package com.tormelin.content.response;

public class BookBasicInfo {
    public String bookName;
    public String authorName;
    public String imgUrl;
}
