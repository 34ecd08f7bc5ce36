package com.tormelin.bookread.text.readfile;

import com.tormelin.beandata.shop.RechargeGroupVo;

/** The activity recharge area of a pay page. */
public class ActRechargeArea {

    /** What the area shows: the zone group, whether it is shown in the reader, and its size. */
    public static class RechargeViewData {
        public final RechargeGroupVo group;
        public final boolean inReader;
        public final boolean compact;

        public RechargeViewData(RechargeGroupVo group, boolean inReader, boolean compact) {
            this.group = group;
            this.inReader = inReader;
            this.compact = compact;
        }
    }
}
