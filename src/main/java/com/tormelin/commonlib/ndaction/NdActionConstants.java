package com.tormelin.commonlib.ndaction;

/** Parameter names of the recharge actions. */
public class NdActionConstants {
    public static final String SHOP_ITEM_KEY = IntentConstant.SHOP_ITEMID;
    public static final String COUPON_KEY = "couponid";
}
