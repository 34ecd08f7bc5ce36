package com.tormelin.beandata.response;

import com.tormelin.beandata.CardInfo;

/**
 * A module of the pay panel; style 0 holds a card, 1 a membership, 2 a banner.
 */
public class SubscribeModule {
    public int style;
    public CardInfo newBonus;
    public StoreSvipDto svip;
    public SubscribeModuleBanner banner;
}
