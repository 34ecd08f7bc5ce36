/*
 * Per channel: code, ids, two icon links, tip, UI style, H5 flag, minimum amount, and pay
 * parameters or link.
 */
package com.tormelin.beandata.response;

/**
 * A pay channel the user can pick.
 */
public class ThirdPayInfo {
    /**
     * Matches the code that charge items use to name their pay channel.
     */
    public int code;
    public String pmId;
    public String payment_Channel;
    public String imgUrl;
    public String imgUrlBlack;
    public String tip;
    public int uiStyle;
    public boolean isH5;
    public float minMoney;
    public String payParam;
    public String payUrl;
    public int payLinkPageType;
}
