package com.tormelin.bookread.lib.util;

/** Short log helper used by the setting loaders; writes through {@link LogUtil2}. */
public class LogUtil {

    public static void d(Throwable t) {
        LogUtil2.d(t);
    }

    public static void debug(String msg) {
        LogUtil2.d(msg);
    }

    public static void debug(Throwable t) {
        LogUtil2.d(t);
    }

    public static void info(String msg) {
        LogUtil2.info(msg);
    }

    public static void info(Throwable t) {
        LogUtil2.d(t);
    }

    public static void error(Throwable t) {
        LogUtil2.error(t);
    }
}
