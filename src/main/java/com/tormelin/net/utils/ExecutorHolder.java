package com.tormelin.net.utils;

import java.util.concurrent.ExecutorService;

/** Gives the shared background pool of NetExecutor. */
public final class ExecutorHolder {
    private ExecutorHolder() {
    }

    public static ExecutorService getExecutor() {
        return NetExecutor.getExecutor();
    }
}
