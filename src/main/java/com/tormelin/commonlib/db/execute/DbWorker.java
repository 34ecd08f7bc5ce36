/*
 * Runs database work on one background thread and posts results to the main thread's looper; both
 * executors share this single queue.
 */
package com.tormelin.commonlib.db.execute;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs database work on one background thread and hands results to the main thread. */
class DbWorker {
    /**
     * One thread, so tasks run strictly in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static void run(Runnable work) {
        EXECUTOR.execute(work);
    }

    static <T> void deliver(final DbCallback<T> callback, final T data) {
        // A null callback lets fire-and-forget work skip posting anything.
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(data);
            }
        });
    }
}
