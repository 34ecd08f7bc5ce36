/*
 * A book tag: its display name and an action URL.
 */
package com.tormelin.beandata.book;

public class BookTag {
    public String name;
    public String actionUrl;
}
