package com.tencent.matrix.trace.util;

import android.os.Process;
import android.os.SystemClock;

import java.util.Locale;

/** Stand-in for Tencent Matrix (com.tencent.matrix:matrix-trace-canary, the customised build the app used; not served): this process's CPU use. */
public final class Utils {
    private Utils() {
    }

    /** "cpuRate=N|": the share of one core, in percent, this process has used since it started. */
    public static String getCpuRate() {
        long alive = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        float rate = alive <= 0 ? 0f : 100f * Process.getElapsedCpuTime() / alive;
        return String.format(Locale.US, "cpuRate=%.1f|", rate);
    }
}
