/*
 * Routes resource and layout errors to the AutoSizeListener that DynamicResourceInit.init stores
 * in autoSizeListener, and runs background work on a configurable Executor. Without a listener,
 * reports are dropped.
 */
package com.tormelin.resource.dynamic;

import java.util.concurrent.Executor;

import org.json.JSONObject;

import com.tormelin.resource.dynamic.auto_size.AutoSizeListener;

public class ErrorReporter {
    static AutoSizeListener autoSizeListener;
    private static Executor executor;

    /**
     * Uses the executor from setExecutor, or a new thread for each call when none is set.
     */
    public static void post(Runnable runnable) {
        if (runnable == null)
            return;

        // The static field is read once into a local, so the null check and the call see the same
        // value even if setExecutor runs concurrently.
        Executor executor = ErrorReporter.executor;
        if (executor == null) {
            new Thread(runnable).start();
        } else {
            executor.execute(runnable);
        }
    }

    public static void reportError(Throwable error) {
        reportErrorWithJson(error, null);
    }

    public static void report(Throwable error) {
        reportError(error);
    }

    /** Debug messages go to the log only. */
    public static void logDebug(String message) {
        android.util.Log.d("ErrorReporter", message);
    }

    public static void reportErrorWithJson(Throwable error, JSONObject info) {
        // The listener is copied to a local for the same reason.
        AutoSizeListener autoSizeListener = ErrorReporter.autoSizeListener;
        if (autoSizeListener != null) {
            autoSizeListener.onError(error, info);
        }
    }

    public static void setExecutor(Executor executor) {
        ErrorReporter.executor = executor;
    }
}
