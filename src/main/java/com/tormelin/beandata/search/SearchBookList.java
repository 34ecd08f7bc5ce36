/*
 * A named list of found books with icon and tracking, plus hasMore for further results.
 */
package com.tormelin.beandata.search;

import java.util.List;

public class SearchBookList {
    public String name;
    public String icon;
    public String trackPosition;
    public boolean hasMore;
    public List<SearchBookData> bookList;
}
