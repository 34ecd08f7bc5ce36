/*
 * The suggestion list, each entry a SearchTipItem.
 */
package com.tormelin.beandata.search;

import java.util.List;

public class SearchTipData {
    public List<SearchTipItem> searchData;
}
