/*
 * One daily task: id, show type, today flag, link, title and button text.
 */
package com.tormelin.beandata.newwelfare;

public class DayTaskContentInfo {
    public long id;
    public int showType;
    public boolean isToday;
    public String linkUrl;
    public String title;
    public String btnTitle;
}
