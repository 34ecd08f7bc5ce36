package com.tormelin.bookread.lib.util;

import android.util.Log;

/**
 * Reader log helper. Messages and stack traces go to logcat under one tag; the several names are
 * kept because callers use them for the same purpose.
 */
public class LogUtil {

    private static final String TAG = "Reader";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(Throwable t) {
        Log.d(TAG, "", t);
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void debug(Throwable t) {
        d(t);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(Throwable t) {
        d(t);
    }

    public static void warn(Throwable t) {
        Log.w(TAG, t);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void log(int value) {
        d(String.valueOf(value));
    }

    public static void log(Throwable t) {
        d(t);
    }

    public static void logDebug(Throwable t) {
        d(t);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void logThrowable(Throwable t) {
        error(t);
    }

    public static void printError(Throwable t) {
        error(t);
    }

    public static void printException(Throwable t) {
        error(t);
    }

    public static void printStackTrace(Throwable t) {
        error(t);
    }

    public static void printThrowable(Throwable t) {
        error(t);
    }

    /** Logs a condition that should not happen, with the stack of where it was seen. */
    public static void report(Throwable t) {
        Log.w(TAG, "report", t);
    }
}
