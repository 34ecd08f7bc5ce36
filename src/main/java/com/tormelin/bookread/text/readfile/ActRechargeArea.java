package com.tormelin.bookread.text.readfile;

import com.tormelin.beandata.response.AbsMoneyPrice;
import com.tormelin.beandata.response.active.ActiveData;
import com.tormelin.beandata.shop.RechargeGroupVo;
import com.tormelin.beandata.shop.RechargeMixingAreaVo;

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

        public RechargeGroupVo getGroup() {
            return group;
        }

        public String getTitle() {
            return group == null ? null : group.title;
        }

        /** The number of offers the area shows. */
        public int getPayCount() {
            return group == null || group.mixingArea == null ? 0 : group.mixingArea.size();
        }

        /** The time limit of the area: that of its first offer with time left, or null. */
        public ActiveData getCountdown() {
            if (group == null || group.mixingArea == null) {
                return null;
            }
            for (RechargeMixingAreaVo vo : group.mixingArea) {
                AbsMoneyPrice offer = vo.chargeItem != null ? vo.chargeItem : vo.newBonus != null ? vo.newBonus : vo.svip != null ? vo.svip : vo.vip;
                if (offer != null && offer.getActLeftTime() > 0) {
                    return offer;
                }
            }
            return null;
        }
    }
}
