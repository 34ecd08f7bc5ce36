package com.tormelin.shennong.utils;

import android.util.Log;

import com.tormelin.shennong.ShennongCore;

/** Logs only when the SDK log is enabled (debuggable builds); errors always. */
public class LogUtil {
    public static void i(String tag, String msg) {
        if (ShennongCore.getInstance().isSdkLogEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
