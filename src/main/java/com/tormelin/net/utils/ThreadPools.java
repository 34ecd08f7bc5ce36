package com.tormelin.net.utils;

import java.util.concurrent.ExecutorService;

/** Gives the shared background pool of NetExecutor. */
public final class ThreadPools {
    private ThreadPools() {
    }

    public static ExecutorService getNetExecutor() {
        return NetExecutor.getExecutor();
    }
}
