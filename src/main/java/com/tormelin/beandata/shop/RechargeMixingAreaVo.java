package com.tormelin.beandata.shop;

import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.AbsMoneyPrice;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.StoreSvipDto;

/**
 * One entry of a recharge area; style 1 holds a coin pack, 2 a card, 3 an SVIP and 4 a VIP offer.
 */
public class RechargeMixingAreaVo {
    public int style;
    public ChargeItem_3707 chargeItem;
    public CardInfo newBonus;
    public StoreSvipDto svip;
    public StoreSvipDto vip;

    /** The recharge tracking data of the item this entry holds. */
    public String getRechargeSensorsData() {
        AbsMoneyPrice item = chargeItem != null ? chargeItem : newBonus != null ? newBonus : svip != null ? svip : vip;
        return item == null ? null : item.rechargeSensorsData;
    }
}
