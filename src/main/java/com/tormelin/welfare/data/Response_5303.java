package com.tormelin.welfare.data;

import nullness.Nullable2;

/**
 * Carries only extRewardData, which may be null; callers must handle its absence.
 */
public final class Response_5303 {
    @Nullable2
    private WelfareSignGetRewardDataVo extRewardData;


    @Nullable2
    public final WelfareSignGetRewardDataVo getExtRewardData() {
        return this.extRewardData;
    }

    public final void setExtRewardData(@Nullable2 WelfareSignGetRewardDataVo extRewardData) {
        this.extRewardData = extRewardData;
    }
}
