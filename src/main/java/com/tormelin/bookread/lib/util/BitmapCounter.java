package com.tormelin.bookread.lib.util;

/** Counts page bitmap operations, so the reader can tell whether pages were redrawn meanwhile. */
public class BitmapCounter {

    private static final BitmapCounter INSTANCE = new BitmapCounter();

    private volatile int operationCount;

    public static BitmapCounter getInstance() {
        return INSTANCE;
    }

    public int getOperationCount() {
        return operationCount;
    }

    public void increment() {
        operationCount++;
    }
}
