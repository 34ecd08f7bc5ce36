/*
 * Wraps one nullable WelfareSignGetRewardDataVo under extRewardData, with a getter and a setter
 * and no other state.
 */
package com.tormelin.welfare.data;

import androidx.annotation.Nullable;

public final class Response_5303 {
    @Nullable
    private WelfareSignGetRewardDataVo extRewardData;


    @Nullable
    public final WelfareSignGetRewardDataVo getExtRewardData() {
        return this.extRewardData;
    }

    public final void setExtRewardData(@Nullable WelfareSignGetRewardDataVo extRewardData) {
        this.extRewardData = extRewardData;
    }
}
