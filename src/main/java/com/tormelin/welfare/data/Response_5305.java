/*
 * Serializable wrapper for a single nullable WelfarePageHeaderVo under header, read and replaced
 * through its accessors.
 */
package com.tormelin.welfare.data;

import java.io.Serializable;

import androidx.annotation.Nullable;

public final class Response_5305 implements Serializable {
    @Nullable
    private WelfarePageHeaderVo header;

    @Nullable
    public final WelfarePageHeaderVo getHeader() {
        return this.header;
    }

    public final void setHeader(@Nullable WelfarePageHeaderVo header) {
        this.header = header;
    }
}
