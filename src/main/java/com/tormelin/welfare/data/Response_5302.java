/*
 * Serializable response carrying a sign-in info object and a list of sign-in reward entries, each
 * nullable and replaced through plain setters.
 */
package com.tormelin.welfare.data;

import java.io.Serializable;
import java.util.ArrayList;

import androidx.annotation.Nullable;

public final class Response_5302 implements Serializable {
    @Nullable
    private WelfareCenterSignInfoVo welfareCenterSignInfo;
    @Nullable
    private ArrayList<WelfareSignRewardInfoVo> checkInRewardList;

    @Nullable
    public final ArrayList<WelfareSignRewardInfoVo> getCheckInRewardList() {
        // Returns the stored list itself; either field may be null, so callers must check before
        // iterating.
        return this.checkInRewardList;
    }

    @Nullable
    public final WelfareCenterSignInfoVo getWelfareCenterSignInfo() {
        return this.welfareCenterSignInfo;
    }

    public final void setCheckInRewardList(@Nullable ArrayList<WelfareSignRewardInfoVo> checkInRewardList) {
        this.checkInRewardList = checkInRewardList;
    }

    public final void setWelfareCenterSignInfo(@Nullable WelfareCenterSignInfoVo welfareCenterSignInfo) {
        this.welfareCenterSignInfo = welfareCenterSignInfo;
    }
}
