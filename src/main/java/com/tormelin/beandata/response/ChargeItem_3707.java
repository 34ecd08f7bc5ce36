/*
 * Extends AbsMoneyPrice, so countdown, channel code and badge data come from there.
 * getActualPriceYuan returns the float price, which is the divisor in both price factors. Copies
 * go field by field through copyFields. The same pack under other channels sits in allItemIdList.
 */
package com.tormelin.beandata.response;

import java.util.ArrayList;

/**
 * A coin pack.
 */
public class ChargeItem_3707 extends AbsMoneyPrice {
    /** Shop item type of an item that buys the whole book. */
    public static final int SHOP_ITEM_TYPE_WHOLE_BOOK = 3;

    public int id;
    public String detail;
    public String remark;
    public String tipStr;
    public String tipColor;
    public String extStr;
    public String freeCardStr;
    public int shopItemId;
    public int shopItemType;
    public float price;
    public boolean isDfault;
    public int shopPayType;
    public boolean canUseCoupon;
    public boolean isFirstCharge;
    public String firstChargeMultiple;
    public int sumCoin;
    public int priceMoney;
    public ArrayList<ChargeItemOther> allItemIdList;
    public String percentage;
    public String couponRemark;
    public long couponId;
    public String couponExtIcon;
    public String couponExtBlackIcon;
    public String extIcon;
    public String extBlackIcon;
    public String chargeItemTag;
    public int isBanned;
    public String orignGiftMoneyStr;
    public boolean isUseThirdChargeBonus;
    public float thirdPercentage;
    public int skinType;
    public StraightDownDto straightDown;

    public ChargeItem_3707() {
    }

    /**
     * Reflective shallow copy: lists and nested objects such as allItemIdList and straightDown are
     * shared with source. copyFields skips only static fields, so the transient countdown end from
     * ActiveData is copied too.
     */
    public ChargeItem_3707(ChargeItem_3707 source) {
        copyFields(source);
    }

    @Override
    public float getActualPriceYuan() {
        return price;
    }

    /** Ratio of the pre-cut price to the price charged; 1 without a price cut. */
    @Override
    public float getOriginPriceFactor() {
        // Example: price 4.99 and downOriginalPriceFloat 9.98 give 2. A cut whose original price
        // is 0 gives 1 through ratioTo.
        return straightDown == null ? 1f : ratioTo(straightDown.downOriginalPriceFloat);
    }

    public boolean isWholeBookBuy() {
        return shopItemType == SHOP_ITEM_TYPE_WHOLE_BOOK;
    }

    @Override
    public String getPercent() {
        return percentage;
    }

    @Override
    public StraightDownDto getStraightDown() {
        return straightDown;
    }

    @Override
    public String getTipStr() {
        return tipStr;
    }
}
