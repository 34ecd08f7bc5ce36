package com.tormelin.commonlib.ndaction;

/** Parameter names shared by actions and intents. */
public class IntentConstant {
    public static final String SHOP_ITEMID = "shopitemid";
}
