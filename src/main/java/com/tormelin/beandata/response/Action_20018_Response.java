/*
 * Arrives as an element of the ResponseObject list in the 20018 envelope and serves as the data of
 * the half-screen buy panel model; it has no methods, so every field holds what the reply carried.
 */
package com.tormelin.beandata.response;

import com.tormelin.beandata.pay.SignCardEntranceInfo;
import com.tormelin.beandata.read.PopPriceDiscountVo;
import java.util.ArrayList;

/**
 * The 20018 reply: a chapter's price, the reader's balance and the offers shown when it falls
 * short.
 */
public class Action_20018_Response {
    public int status;
    public boolean hasBought;
    public boolean isMoneyEnough;
    public String downloadUrl;
    public int money;
    public int giftMoney;
    public String message;
    public String originalCoins;
    public String speedDescription;
    public SpeedDescriptionInfo speedDescriptionNew;
    public String sensorsData;
    public int userGroup;
    /**
     * Its newShopScreen holds the pay panel shop used when the balance falls short.
     */
    public Response_20002_AmountNotEnough forAmountNotEnough;
    public ArrayList<MulityWMLInfo> pandaMulityWMLInfoList;
    public ChapterExclusivelyGiftResponse chapterExclusivelyGiftResponse;
    public AdmobAdDto20018 admobAdNew;
    public WholeBookBuy wholeBookBuyInfo;
    public SignCardEntranceInfo newSignCardEntranceInfo;
    public PopPriceDiscountVo popPriceDiscount;
}
