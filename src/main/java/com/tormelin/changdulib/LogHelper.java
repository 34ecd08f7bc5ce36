package com.tormelin.changdulib;

/**
 * 日志管理
 */
public class LogHelper {
    private static final String TAG = "LogManager";

    /**
     * The body is empty, so any throwable passed here, null included, is dropped.
     */
    public static void logException(Throwable e) {
    }

    /** Writes the throwable and its stack trace to logcat at error level. */
    public static void logError(Throwable e) {
        if (e != null) {
            android.util.Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }

    /** Writes the throwable and its stack trace to logcat at warning level. */
    public static void log(Throwable e) {
        if (e != null) {
            android.util.Log.w(TAG, String.valueOf(e.getMessage()), e);
        }
    }
}
