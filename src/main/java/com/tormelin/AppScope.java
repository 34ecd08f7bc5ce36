package com.tormelin;

import android.os.Looper;

import kotlinx.coroutines.CoroutineScope;

/**
 * The coroutine scope that lives as long as the app, set by the application at start.
 */
public class AppScope {
    private static CoroutineScope scope;

    public static void init(CoroutineScope appScope) {
        scope = appScope;
    }

    public static CoroutineScope globalScope() {
        return scope;
    }

    /** True once the app scope has been set. */
    public static boolean isEnabled() {
        return scope != null;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
