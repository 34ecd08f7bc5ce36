/*
 * A search page: result list, top list and tag links.
 */
package com.tormelin.beandata.search;

import java.util.List;

public class SearchData {
    public SearchBookList searchBookList;
    public SearchBookList topBookList;
    public List<SearchTagData> tagBookList;
}
