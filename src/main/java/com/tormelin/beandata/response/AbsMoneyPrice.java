package com.tormelin.beandata.response;

import com.tormelin.beandata.response.active.ActiveData;
import com.tormelin.beandata.response.active.IActive2;
import com.tormelin.beandata.response.active.TopGroupData;

/**
 * An item bought with real money through a pay channel (code), priced in the main currency unit.
 */
public abstract class AbsMoneyPrice extends ActiveData implements IActive2, TopGroupData {
    public int code;
    public String itemId;
    public String title;
    public String originalTitle;
    public String cornerMark;
    public boolean tipNewStyle;
    public int chargeType;
    public String trackPosition;
    public String customData;
    public String sensorsData;
    public String eleSensorsData;
    public String rechargeSensorsData;
    public String sendId;
    public String toPayInfo;
    public ThirdSealVo clientThirdSeal;
    /** The amount written in the title, used to rescale it to the local price. */
    public float priceTitleFloat;
    /** The amount written in the original (struck-through) title. */
    public float originalTitleFloat;
    public LimitTimePopVo limitPop;

    /** The price charged, in the main currency unit. */
    public abstract float getActualPriceYuan();

    /** Ratio of the amount in the title to the price charged; 1 when either is unknown. */
    public float getPriceFactor() {
        return ratioTo(priceTitleFloat);
    }

    /** Ratio of the amount in the original title to the price charged; 1 when either is unknown. */
    public float getOriginPriceFactor() {
        return ratioTo(originalTitleFloat);
    }

    protected float ratioTo(float shownAmount) {
        float price = getActualPriceYuan();
        return shownAmount > 0 && price > 0 ? shownAmount / price : 1f;
    }

    public LimitTimePopVo getLimitPop() {
        return limitPop;
    }

    public void clearLimitPop() {
        limitPop = null;
    }

    @Override
    public ActiveData getActiveData() {
        return this;
    }

    @Override
    public int getChargeType() {
        return chargeType;
    }

    @Override
    public IActive2 getActiveData2() {
        return this;
    }

    @Override
    public String getCorner() {
        return cornerMark;
    }

    @Override
    public String getPercent() {
        return null;
    }

    @Override
    public ThirdSealVo getSealData() {
        return clientThirdSeal;
    }

    @Override
    public StraightDownDto getStraightDown() {
        return null;
    }

    @Override
    public String getTipStr() {
        return null;
    }

    @Override
    public boolean isTipNewStyle() {
        return tipNewStyle;
    }
}
