/*
 * A search hit: id, name both as a String and as the CharSequence _name, keyword and tracking.
 */
package com.tormelin.beandata.search;

public class SearchBookData {
    public long bookId;
    public String name;
    public CharSequence _name;
    public String keyWord;
    public String trackPosition;
}
