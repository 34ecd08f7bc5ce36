/*
 * Watch-ad settings: display type, title, ndactionLink, whether watchable, and watches so far
 * against the maximum.
 */
package com.tormelin.beandata.response;

public class AdmobAdDto20018 {
    public int showType;
    public String titleFirstLine;
    public String ndactionLink;
    public boolean watchable;
    public int currentWatchNum;
    public int maxWatchNum;
}
