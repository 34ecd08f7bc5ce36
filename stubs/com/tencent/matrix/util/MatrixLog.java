package com.tencent.matrix.util;

import android.util.Log;

/** Stand-in for Tencent Matrix (com.tencent.matrix:matrix-android-lib / matrix-trace-canary, the customised build the app used; not served): its log, written to Logcat; d and i only while debug is on. */
public final class MatrixLog {
    private static volatile boolean debug;

    private MatrixLog() {
    }

    public static void setIsDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String format, Object... args) {
        if (debug) {
            Log.d(tag, format(format, args));
        }
    }

    public static void i(String tag, String format, Object... args) {
        if (debug) {
            Log.i(tag, format(format, args));
        }
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
