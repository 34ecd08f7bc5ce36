package com.tormelin.beandata.response.active;

import com.tormelin.beandata.response.StraightDownDto;
import com.tormelin.beandata.response.ThirdSealVo;

/**
 * What the badge row above a charge item shows: countdown, corner text, seal, discount and tip.
 */
public interface TopGroupData {
    IActive2 getActiveData2();

    String getCorner();

    String getPercent();

    ThirdSealVo getSealData();

    StraightDownDto getStraightDown();

    String getTipStr();

    boolean isTipNewStyle();
}
