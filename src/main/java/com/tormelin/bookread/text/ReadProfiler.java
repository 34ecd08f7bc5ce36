package com.tormelin.bookread.text;

import android.os.SystemClock;

/** Measures how long opening a book takes. */
public class ReadProfiler {

    public static class Timer {

        private static long startTime;

        public static void start() {
            startTime = SystemClock.elapsedRealtime();
        }
    }
}
