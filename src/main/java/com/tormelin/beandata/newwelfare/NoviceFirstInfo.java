/*
 * The first novice block: texts, an isGet flag, and surplusTime as a long with surplusTimeStr and
 * surplusTitle beside it.
 */
package com.tormelin.beandata.newwelfare;

public class NoviceFirstInfo {
    public String title;
    public String getBtnName;
    public String giftName;
    public String greetings;
    public boolean isGet;
    public long surplusTime;
    public String surplusTimeStr;
    public String surplusTitle;
}
