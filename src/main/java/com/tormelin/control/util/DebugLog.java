package com.tormelin.control.util;

import android.util.Log;

/** Log output of the monitoring code. */
public final class DebugLog {
    private DebugLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
