package com.tormelin.monitor_line.util;

import android.util.Log;

/** Log output of the performance monitor. */
public final class ApmLog {
    private ApmLog() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
