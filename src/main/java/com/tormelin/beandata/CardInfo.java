/*
 * Holds one bundle card's server data as public fields and adapts it to the AbsMoneyPrice getters,
 * which return price, percent and extPercent directly with no formatting; the String fields such
 * as totalStr sit beside the numbers and are neither filled nor checked here.
 */
package com.tormelin.beandata;

import com.tormelin.beandata.response.AbsMoneyPrice;
import com.tormelin.beandata.response.ChargeItemOther;
import com.tormelin.beandata.response.Response_3708;
import java.util.ArrayList;

/**
 * A coin bundle card: coins at once plus daily gifts over its term.
 */
public class CardInfo extends AbsMoneyPrice {
    public long cardId;
    public int shopItemId;
    public int total;
    public int totalOrgin;
    public int atOnceGetMoney;
    public int atOnceGetGift;
    public int atOnceGetGiftOrgin;
    public String extPercent;
    public String percent;
    public int finalMonthGetGift;
    public int finalMonthGetGiftOrgin;
    public boolean hasBuy;
    public boolean isDefault;
    public int colorStyle;
    public int canSignDays;
    public ArrayList<Response_3708.ExtCardReward> extCardRewards;
    public boolean isTla;
    public ArrayList<ChargeItemOther> allItemIdList;
    public int price;
    public String remark;
    public String totalStr;
    public String totalOrginStr;
    public String atOnceGetMoneyStr;
    public String atOnceGetGiftStr;
    public String atOnceGetGiftOrginStr;
    public String finalMonthGetGiftStr;
    public String finalMonthGetGiftOrginStr;

    public CardInfo() {
    }

    public CardInfo(CardInfo source) {
        // Delegates to the inherited copyFields, so what gets copied is decided there.
        copyFields(source);
    }

    @Override
    public float getActualPriceYuan() {
        // The int price widens to float unchanged, so a price of 30 comes back as 30.0.
        return price;
    }

    @Override
    public String getPercent() {
        return percent;
    }

    @Override
    public String getTipStr() {
        // The tip reads extPercent, not percent, so the two getters can return different texts for
        // one card.
        return extPercent;
    }
}
