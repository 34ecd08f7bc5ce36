/*
 * Public fields: two titles, a date string and a URL, with no logic.
 */
package com.tormelin.beandata.user;

public class VipData {
    public String leftTitle;
    public String rightTitle;
    public String dateTimeStr;
    public String url;
}
