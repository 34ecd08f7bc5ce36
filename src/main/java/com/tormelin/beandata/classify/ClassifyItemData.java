/*
 * One category entry: its name and category URL.
 */
package com.tormelin.beandata.classify;

public class ClassifyItemData {
    public String name;
    public String categoryUrl;
}
