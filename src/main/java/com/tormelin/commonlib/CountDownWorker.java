package com.tormelin.commonlib;

import android.os.SystemClock;
import android.view.View;

/**
 * Runs a countdown or a ticker on a view's message queue, once a second for countdowns. Starting
 * again, or cancel, stops the run in progress.
 */
public class CountDownWorker {

    public interface CountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private View view;
    private Runnable task;

    /** Counts millis down to 0: onTick with the time left each second, then onFinish. */
    public void start(View view, long millis, final CountDownListener listener) {
        cancel();
        this.view = view;
        final long end = SystemClock.elapsedRealtime() + millis;
        task = new Runnable() {
            @Override
            public void run() {
                long left = end - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    task = null;
                    listener.onFinish();
                    return;
                }
                listener.onTick(left);
                if (task != this) {
                    return;
                }
                CountDownWorker.this.view.postDelayed(this, Math.min(1000L, left));
            }
        };
        task.run();
    }

    public void startCountDown(View view, long millis, CountDownListener listener) {
        start(view, millis, listener);
    }

    /**
     * Calls onTick every intervalMillis until cancelled, with startTime plus the time passed
     * since the start (for example the current server time).
     */
    public void startTicking(View view, final long startTime, final long intervalMillis, final CountDownListener listener) {
        cancel();
        this.view = view;
        final long begin = SystemClock.elapsedRealtime();
        task = new Runnable() {
            @Override
            public void run() {
                listener.onTick(startTime + SystemClock.elapsedRealtime() - begin);
                if (task != this) {
                    return;
                }
                CountDownWorker.this.view.postDelayed(this, intervalMillis);
            }
        };
        task.run();
    }

    public void cancel() {
        if (view != null && task != null) {
            view.removeCallbacks(task);
        }
        task = null;
        view = null;
    }
}
