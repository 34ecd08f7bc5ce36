package com.tormelin.bookread;

/** Process-wide reader flags. */
public class ReaderFlags {

    private static volatile boolean resetPending;

    /** True when the reader should reload its pages the next time it resumes. */
    public static boolean isResetPending() {
        return resetPending;
    }

    public static void setResetPending(boolean pending) {
        resetPending = pending;
    }
}
