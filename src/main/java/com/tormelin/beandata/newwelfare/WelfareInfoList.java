/*
 * Despite its list-like name, one welfare entry: title, image URL and content.
 */
package com.tormelin.beandata.newwelfare;

public class WelfareInfoList {
    public String title;
    public String imgUrl;
    public String content;
}
