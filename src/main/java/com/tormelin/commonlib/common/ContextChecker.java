package com.tormelin.commonlib.common;

import android.content.Context;

public class ContextChecker {

    /** True when the context's activity is missing, finishing or destroyed. */
    public static boolean isInvalid(Context context) {
        return ActivityUtils.isInvalid(context);
    }
}
