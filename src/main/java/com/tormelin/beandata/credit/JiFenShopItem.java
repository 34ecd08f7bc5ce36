package com.tormelin.beandata.credit;

public class JiFenShopItem {
    public long id;
    public String name;
    public String imgUrl;
    /** Points the item costs. */
    public int jiFen;
}
