/*
 * A titled group of recharge areas whose countdowns NewShopScreen anchors.
 */
package com.tormelin.beandata.shop;

import java.util.List;

public class RechargeGroupVo {
    public String title;
    public List<RechargeMixingAreaVo> mixingArea;

    public RechargeGroupVo() {
    }

    /**
     * Shallow copy: the mixingArea list is shared with source.
     */
    public RechargeGroupVo(RechargeGroupVo source) {
        title = source.title;
        mixingArea = source.mixingArea;
    }
}
