/*
 * One gift: id, texts, icon and effect, a default flag and button data, where btnTitleIsPrice
 * marks the button title as a price.
 */
package com.tormelin.beandata.gift;

public class ResponseGift400101 {
    public long giftId;
    public String title;
    public String giftIcon;
    public String giftEffect;
    public String tipStr;
    public boolean isDefault;
    public String btnTitle;
    public boolean btnTitleIsPrice;
    public String btnNdaction;
}
