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
}
