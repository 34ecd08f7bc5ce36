/*
 * A tag name paired with its url.
 */
package com.tormelin.beandata.search;

public class SearchTagData {
    public String name;
    public String url;
}
