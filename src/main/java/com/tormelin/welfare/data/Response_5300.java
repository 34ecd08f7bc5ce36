package com.tormelin.welfare.data;

import java.io.Serializable;

import nullness.Nullable2;

/**
 * Wraps the page data; getData() may return null, so check it first.
 */
public final class Response_5300 implements Serializable {
    @Nullable2
    private WelfarePageVo data;

    @Nullable2
    public final WelfarePageVo getData() {
        return this.data;
    }

    public final void setData(@Nullable2 WelfarePageVo data) {
        this.data = data;
    }
}
