/*
 * A VIP banner: membership flag, three title texts and an action.
 */
package com.tormelin.beandata.book;

public class VipBanner {
    public boolean isVip;
    public String title;
    public String underTitle;
    public String subTitle;
    public String ndaction;
}
