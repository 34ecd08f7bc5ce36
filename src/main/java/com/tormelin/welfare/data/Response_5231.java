package com.tormelin.welfare.data;

import java.io.Serializable;

import nullness.Nullable2;

/**
 * Wraps one reward result; getData() may return null, so check it first.
 */
public final class Response_5231 implements Serializable {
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
