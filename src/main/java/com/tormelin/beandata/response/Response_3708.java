/*
 * Holds the pay source, the pay channels and a nested card offer: title, a subtitle that may be a
 * price, its key and item id, the cards, rule lines and buy-card entries with expiry text.
 */
package com.tormelin.beandata.response;

import com.tormelin.beandata.CardInfo;
import java.util.ArrayList;

public class Response_3708 {
    public String paySource;
    public ArrayList<ThirdPayInfo> payInfoList;
    public NewResponse3708 newResponse3708;

    public static class NewResponse3708 {
        public String title;
        public String subTitle;
        public boolean subTitleIsPrice;
        public String subTitleKey;
        public String itemId;
        public ArrayList<CardInfo> cards;
        public ArrayList<String> rules;
        public ArrayList<BuyCardInfo> buyCards;
    }

    public static class BuyCardInfo {
        public String title;
        public String expireTime;
    }

    /**
     * Serializable, holding a reward name and image link.
     */
    public static class ExtCardReward implements java.io.Serializable {
        public String name;
        public String imgUrl;
    }
}
