/*
 * A plain data holder of public fields with no logic of its own.
 */
package com.tormelin.content.response;

import com.tormelin.beandata.pay.SignCardEntranceInfo;
import com.tormelin.beandata.read.PopPriceDiscountVo;
import com.tormelin.beandata.response.AdmobAdDto20018;
import com.tormelin.beandata.response.ChapterExclusivelyGiftResponse;
import com.tormelin.beandata.response.Response_20002_AmountNotEnough;
import com.tormelin.beandata.response.SpeedDescriptionInfo;
import com.tormelin.beandata.response.WholeBookBuy;

/**
 * The reply to buying a chapter: the file address when bought, else what the reader lacks.
 */
public class BuyResponse {
    /**
     * resultState and errMsg form the same pair that ContentResponse declares.
     */
    public int resultState;
    public String errMsg;
    public int status;
    public String downloadUrl;
    /**
     * money and giftMoney are kept as two separate coin counts.
     */
    public int money;
    public int giftMoney;
    public String message;
    public String originalCoins;
    public String speedDescription;
    public SpeedDescriptionInfo speedDescriptionNew;
    public String sensorsData;
    public int userGroup;
    /**
     * Each object field stays null unless set, so test it before use.
     */
    public Response_20002_AmountNotEnough forAmountNotEnough;
    public ChapterExclusivelyGiftResponse chapterExclusivelyGiftResponse;
    public AdmobAdDto20018 admobAdNew;
    public WholeBookBuy wholeBookBuyInfo;
    public SignCardEntranceInfo NewSignCardEntranceInfo;
    public PopPriceDiscountVo popPriceDiscount;
}
