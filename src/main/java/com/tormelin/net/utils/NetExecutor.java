package com.tormelin.net.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background threads of the app: one shared cached pool for network calls and other work, and a
 * single thread for jobs that must run one after another (polling).
 */
public final class NetExecutor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(factory("net-"));

    private static final ExecutorService POLLING = Executors.newSingleThreadExecutor(factory("net-polling-"));

    private NetExecutor() {
    }

    private static ThreadFactory factory(final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, prefix + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    public static ExecutorService getExecutor() {
        return POOL;
    }

    public static ExecutorService get() {
        return POOL;
    }

    public static ExecutorService getInstance() {
        return POOL;
    }

    public static ExecutorService getThreadPool() {
        return POOL;
    }

    public static ExecutorService getThreadPolling() {
        return POLLING;
    }

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
