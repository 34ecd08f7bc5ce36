package com.tormelin.beandata.response;

import java.io.Serializable;

/**
 * A direct price cut: the tip and the price before the cut.
 */
public class StraightDownDto implements Serializable {
    public String downTip;
    public String downOriginalPrice;
    public float downOriginalPriceFloat;
}
