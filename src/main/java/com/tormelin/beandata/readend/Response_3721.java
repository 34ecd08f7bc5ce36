/*
 * Holds what a refresh returns, a coin pack, a card or a membership offer, with the pay channels
 * that can buy them.
 */
package com.tormelin.beandata.readend;

import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.ThirdPayInfo;
import java.util.ArrayList;

public class Response_3721 {
    public ChargeItem_3707 chargeItem;
    public CardInfo cardInfo;
    public StoreSvipDto svipItem;
    public ArrayList<ThirdPayInfo> payInfoList;

    /** True when the refresh returned no item at all. */
    public boolean isEmpty() {
        // payInfoList is not checked, so a reply with only pay channels still counts as empty.
        return chargeItem == null && cardInfo == null && svipItem == null;
    }
}
