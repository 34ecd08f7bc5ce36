package com.tencent.matrix.trace.util;

import android.os.SystemClock;

/**
 * Stand-in for Tencent Matrix (com.tencent.matrix:matrix-trace-canary, the customised build the app used; not served): the clocks of the message being
 * dispatched. msgStart() marks its start; the durations are measured from there.
 */
public final class TimeUtil {
    private static volatile long startUptime = SystemClock.uptimeMillis();
    private static volatile long startWall = System.currentTimeMillis();
    private static volatile long startCpu = SystemClock.currentThreadTimeMillis();

    private TimeUtil() {
    }

    /** Called on the thread whose message starts (the main thread). */
    public static void msgStart() {
        startUptime = SystemClock.uptimeMillis();
        startWall = System.currentTimeMillis();
        startCpu = SystemClock.currentThreadTimeMillis();
    }

    /** Milliseconds since msgStart on the uptime clock. */
    public static long getMillisDuration() {
        return SystemClock.uptimeMillis() - startUptime;
    }

    /** Milliseconds since msgStart on the wall clock. */
    public static long getWallDuration() {
        return System.currentTimeMillis() - startWall;
    }

    /** CPU milliseconds the calling thread spent since msgStart (meaningful on the thread that called it). */
    public static long getCpuDuration() {
        return SystemClock.currentThreadTimeMillis() - startCpu;
    }

    public static long getStartTime() {
        return SystemClock.uptimeMillis();
    }

    public static long getCostTime(long startTime) {
        return SystemClock.uptimeMillis() - startTime;
    }
}
