package com.fenberen.pay.base;

/** Fixed values of the pay flow. */
public class PayConstants {
    /** The merchant the app's orders are made for. */
    public static final String MERCHANT_ID = "1";
    /** Backend action that returns the pay channels (PayConfigs). */
    public static final int ACTION_PAY_CONFIG = 40080;
    /** Backend action that creates an order (PayCreateOrderResult). */
    public static final int ACTION_CREATE_ORDER = 40081;
    /** Backend action that takes the Play purchase record and history. */
    public static final int ACTION_GOOGLE_ORDER_RECORD = 40082;
    public static final int PAY_CODE_GOOGLE = 12;
    public static final int PAY_CODE_HUAWEI = 24;
}
