/*
 * An isGet flag with surplusTime as a long and two display strings.
 */
package com.tormelin.beandata.newwelfare;

public class Response_3902 {
    public boolean isGet;
    public long surplusTime;
    public String surplusTimeStr;
    public String surplusTitle;
}
