package com.tormelin.beandata.credit;

public class DateInfo {
    public boolean hasLottery;
}
