/*
 * Holds one nullable GetTaskRewardVo under data, the same payload type that Response_5231 carries.
 */
package com.tormelin.welfare.data;

import androidx.annotation.Nullable;

public final class Response_5307 {
    @Nullable
    private GetTaskRewardVo data;

    @Nullable
    public final GetTaskRewardVo getData() {
        return this.data;
    }

    public final void setData(@Nullable GetTaskRewardVo data) {
        this.data = data;
    }
}
