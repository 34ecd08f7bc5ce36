package com.tormelin.bookread.text;

import android.os.SystemClock;

/** Start of the current reading session. */
public class ReadStatistics {

    private static long sessionStart = SystemClock.elapsedRealtime();

    /** Starts a new session. */
    public static void reset() {
        sessionStart = SystemClock.elapsedRealtime();
    }
}
