package com.fenberen.pay.base.data;

/** What an order is for: item, subscription item, amount, configuration and coupon. */
public class PayParameterData {
    public String itemId;
    public String shopItemId;
    public String payMoney;
    public String payConfigId;
    public String couponId;
    public String paySource;
    public String customData;
    /** Page source set just before a recharge action runs; the action takes and clears it. */
    public static String tempPageSource;

    public PayParameterData() {
    }

    public PayParameterData(String itemId, String shopItemId, String payMoney, String payConfigId, String couponId) {
        this.itemId = itemId;
        this.shopItemId = shopItemId;
        this.payMoney = payMoney;
        this.payConfigId = payConfigId;
        this.couponId = couponId;
    }
}
