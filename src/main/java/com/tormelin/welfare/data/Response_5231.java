/*
 * Serializable wrapper whose only content is a nullable GetTaskRewardVo, exposed through getData
 * and setData.
 */
package com.tormelin.welfare.data;

import java.io.Serializable;

import androidx.annotation.Nullable;

public final class Response_5231 implements Serializable {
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
