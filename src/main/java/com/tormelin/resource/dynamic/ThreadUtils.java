/*
 * Checks for the main thread by comparing the current thread with the main looper captured when
 * the class loads.
 */
package com.tormelin.resource.dynamic;

import android.os.Looper;

public class ThreadUtils {

    private static final Looper mainLooper = Looper.getMainLooper();

    public static void logError(Throwable error) {
    }

    public static boolean isMainThread() {
        return mainLooper.isCurrentThread();
    }
}
