package com.tormelin.welfare.data;

import nullness.Nullable2;

/**
 * Same shape as Response_5231; data may be null.
 */
public final class Response_5307 {
    @Nullable2
    private GetTaskRewardVo data;

    @Nullable2
    public final GetTaskRewardVo getData() {
        return this.data;
    }

    public final void setData(@Nullable2 GetTaskRewardVo data) {
        this.data = data;
    }
}
