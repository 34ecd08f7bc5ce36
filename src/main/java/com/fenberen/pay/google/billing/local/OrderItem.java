package com.fenberen.pay.google.billing.local;

/**
 * A Play purchase kept until the pay server has it. state: 0 saved, 3 consuming,
 * 4 acknowledging, 2 consumed / acknowledged and waiting for the server.
 */
public class OrderItem {
    public String purchaseToken;
    /** Play order id. */
    public String orderId;
    /** The app's order id. */
    public String cdOrderId;
    public String jumpUrl;
    public String purchaseInfo;
    public String signature;
    public String couponId;
    public String configId;
    public int state;
    public long time;
}
