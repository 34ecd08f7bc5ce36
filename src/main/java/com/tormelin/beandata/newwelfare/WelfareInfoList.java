package com.tormelin.beandata.newwelfare;

public class WelfareInfoList {
}
