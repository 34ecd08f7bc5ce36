package com.tormelin.commonlib.utils;

import android.util.Log;

import app.config.AppConfig;

/**
 * Log output of the app. Messages are written in debug builds only; throwables are always logged
 * with their stack trace.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void debug(String msg) {
        if (AppConfig.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /** Logs with the simple class name of the caller object as tag. */
    public static void debug(Object caller, String msg) {
        if (AppConfig.DEBUG) {
            Log.d(caller == null ? TAG : caller.getClass().getSimpleName(), msg);
        }
    }

    public static void info(String msg) {
        if (AppConfig.DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void error(Throwable e) {
        logException(e);
    }

    public static void log(Throwable e) {
        logException(e);
    }

    public static void logError(Throwable e) {
        logException(e);
    }

    public static void logThrowable(Throwable e) {
        logException(e);
    }

    public static void printError(Throwable e) {
        logException(e);
    }

    public static void printException(Throwable e) {
        logException(e);
    }

    public static void printStackTrace(Throwable e) {
        logException(e);
    }

    public static void printThrowable(Throwable e) {
        logException(e);
    }
}
