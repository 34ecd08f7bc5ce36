/*
 * One suggestion with name, icon link and tracking position.
 */
package com.tormelin.beandata.search;

public class SearchTipItem {
    public String name;
    public String icon;
    public String trackPosition;
}
