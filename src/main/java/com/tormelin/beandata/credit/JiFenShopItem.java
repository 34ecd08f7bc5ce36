package com.tormelin.beandata.credit;

public class JiFenShopItem {
    public long id;
}
