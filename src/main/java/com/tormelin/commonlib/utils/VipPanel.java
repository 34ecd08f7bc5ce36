package com.tormelin.commonlib.utils;

/** Store tab that a VIP entry asked to open next, kept until the store uses it. */
public class VipPanel {
    private static final VipPanel INSTANCE = new VipPanel();
    private int storeTabIndex = -1;

    public static VipPanel getInstance() {
        return INSTANCE;
    }

    public int getStoreTabIndex() {
        return storeTabIndex;
    }

    public void setStoreTabIndex(int index) {
        storeTabIndex = index;
    }
}
