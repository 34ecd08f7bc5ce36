package com.tormelin.welfare.data;

import java.io.Serializable;

import nullness.Nullable2;

/**
 * Holds only the page header; getHeader() may return null.
 */
public final class Response_5305 implements Serializable {
    @Nullable2
    private WelfarePageHeaderVo header;

    @Nullable2
    public final WelfarePageHeaderVo getHeader() {
        return this.header;
    }

    public final void setHeader(@Nullable2 WelfarePageHeaderVo header) {
        this.header = header;
    }
}
