package com.tormelin.welfare.data;

import java.io.Serializable;
import java.util.ArrayList;

import nullness.Nullable2;

/**
 * Either field may be null on its own. Sign info can be present without a reward list, or the
 * reverse, so check both.
 */
public final class Response_5302 implements Serializable {
    @Nullable2
    private WelfareCenterSignInfoVo welfareCenterSignInfo;
    @Nullable2
    private ArrayList<WelfareSignRewardInfoVo> checkInRewardList;

    @Nullable2
    public final ArrayList<WelfareSignRewardInfoVo> getCheckInRewardList() {
        return this.checkInRewardList;
    }

    @Nullable2
    public final WelfareCenterSignInfoVo getWelfareCenterSignInfo() {
        return this.welfareCenterSignInfo;
    }

    public final void setCheckInRewardList(@Nullable2 ArrayList<WelfareSignRewardInfoVo> checkInRewardList) {
        this.checkInRewardList = checkInRewardList;
    }

    public final void setWelfareCenterSignInfo(@Nullable2 WelfareCenterSignInfoVo welfareCenterSignInfo) {
        this.welfareCenterSignInfo = welfareCenterSignInfo;
    }
}
