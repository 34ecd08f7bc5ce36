/*
 * Carries both an int price and a float priceFloat. getActualPriceYuan widens the int price, so
 * both AbsMoneyPrice factors divide by it, not by priceFloat; for example, price 30 and
 * priceTitleFloat 60 give 2.
 */
package com.tormelin.beandata.response;

import java.util.ArrayList;

/**
 * A VIP or SVIP membership offer.
 */
public class StoreSvipDto extends AbsMoneyPrice {
    public long id;
    public String ruleText;
    public String shopItem;
    public int price;
    public float priceFloat;
    public String btnText;
    public boolean btnTextIsPrice;
    public String subTitle;
    public boolean subTitleIsPrice;
    public boolean isDefault;
    public int svipType;
    public ArrayList<SvipChargeInfoDto> allItemIdList;

    public StoreSvipDto() {
    }

    public StoreSvipDto(StoreSvipDto source) {
        // Reflective shallow copy: allItemIdList and other references are shared with source.
        copyFields(source);
    }

    @Override
    public float getActualPriceYuan() {
        return price;
    }
}
