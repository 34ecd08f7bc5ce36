package com.tormelin.beandata.vip;

public class IconTextItem {
}
