/*
 * Despite its list-like name, one category entry: a name and a URL.
 */
package com.tormelin.beandata.newwelfare;

public class CategoryInfoList {
    public String name;
    public String categoryUrl;
}
