/*
 * Filled into the allItemIdList of ChargeBonus and ChargeItem_3707, one entry per extra channel,
 * with that channel's ids, titles, badge texts and seal.
 */
package com.tormelin.beandata.response;

import java.io.Serializable;

/**
 * The same item as sold through another pay channel (code).
 */
public class ChargeItemOther implements Serializable {
    public int id;
    public int code;
    public String itemId;
    public String title;
    public String originalTitle;
    /**
     * These are the numbers in originalTitle and title, like the float fields of AbsMoneyPrice.
     */
    public float originalTitleFloat;
    public float priceTitleFloat;
    public String extStr;
    public String tipStr;
    public boolean tipNewStyle;
    public String cornerMark;
    public String percentage;
    public String atOnceGetMoneyStr;
    public int chargeType;
    public int shopPayType;
    public ThirdSealVo thirdSeal;
    public String toPayInfo;
}
