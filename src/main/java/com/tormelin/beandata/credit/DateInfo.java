package com.tormelin.beandata.credit;

public class DateInfo {
    public boolean hasLottery;
    /** The day's label in the week grid. */
    public String day;
    public boolean isToday;
    public boolean hasSign;
}
