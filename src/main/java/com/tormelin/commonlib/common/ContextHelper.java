package com.tormelin.commonlib.common;

import android.content.Context;

import com.tormelin.commonlib.CommonLib;

public class ContextHelper {

    /** Makes context the one the common helpers use for resources. */
    public static void init(Context context) {
        CommonLib.setContext(context);
    }
}
