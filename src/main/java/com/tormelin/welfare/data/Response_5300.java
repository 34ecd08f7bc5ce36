/*
 * Serializable wrapper holding a single nullable WelfarePageVo under the name data, read and
 * replaced through its accessors.
 */
package com.tormelin.welfare.data;

import java.io.Serializable;

import androidx.annotation.Nullable;

public final class Response_5300 implements Serializable {
    @Nullable
    private WelfarePageVo data;

    @Nullable
    public final WelfarePageVo getData() {
        return this.data;
    }

    public final void setData(@Nullable WelfarePageVo data) {
        this.data = data;
    }
}
