package com.tormelin.beandata.read;

public class PopPriceDiscountVo {
    public String title;
    public String subTitle;
    public String discountTitle;
    public String cardSubTitle;
    public String btnTitle;
    /** Kind of the offer, sent back when the offer is asked for again. */
    public int popType;
}
