package com.tencent.matrix.util;

import android.os.Looper;

/** Stand-in for Tencent Matrix (com.tencent.matrix:matrix-android-lib / matrix-trace-canary, the customised build the app used; not served): stack traces as text, one frame a line. */
public final class StackUtil {
    private StackUtil() {
    }

    public static String getMainThreadJavaStackTrace() {
        return toText(Looper.getMainLooper().getThread().getStackTrace());
    }

    /** The calling thread's stack. */
    public static String getStack() {
        return toText(Thread.currentThread().getStackTrace());
    }

    private static String toText(StackTraceElement[] frames) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement frame : frames) {
            sb.append(frame).append('\n');
        }
        return sb.toString();
    }
}
