/*
 * Charge page data: a pay source, a list of charge items, rule texts and one sign-card status
 * block.
 */
package com.tormelin.beandata.pay;

import com.tormelin.beandata.response.ChargeItemOther;
import java.util.ArrayList;

public class Response_1030 {
    public String paySource;
    public ArrayList<Response_1030_ChargeItem> ChargeItems;
    public ArrayList<Response_1030_Rule> Rules;
    public Response_1030_SignCard SignCard;

    /**
     * Returns the list itself, not a copy, so changes by a caller change this response; it is null
     * if never set.
     */
    public ArrayList<Response_1030_ChargeItem> getChargeItems() {
        return ChargeItems;
    }

    /**
     * NeedMoney is an int, while ItemId and ShopItem stay strings.
     */
    public static class Response_1030_ChargeItem {
        public String ItemId;
        public String ShopItem;
        public int NeedMoney;
        public String Tip;
        public int cardType;
        public ArrayList<ChargeItemOther> allItemIdList;
    }

    public static class Response_1030_Rule {
        public String Rule;
    }

    /**
     * HasMonthCard with two expiry strings and a remark for the no-card case.
     */
    public static class Response_1030_SignCard {
        public boolean HasMonthCard;
        public String ExpireDate;
        public String plusExpireDate;
        public String noMonthCardRemark;
    }
}
