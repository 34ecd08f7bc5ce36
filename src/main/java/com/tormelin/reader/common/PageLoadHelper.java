package com.tormelin.reader.common;

import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import com.tormelin.analytics.AnalyticsReporter;

import java.util.HashMap;

/** Reports, once per process, how long it took from the process start to a shown book page. */
public class PageLoadHelper {
    private static final int TYPE_BOOK_PAGE = 9;
    private static boolean reported;

    public static void onPageLoaded() {
        if (reported || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        reported = true;
        long cost = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        AnalyticsReporter.reportPlayDurationWithMap(0L, TYPE_BOOK_PAGE, cost, new HashMap());
    }
}
