/*
 * Runs a once-per-second countdown in an AsyncTask on NetExecutor's executor. It reports each
 * remaining value through CountdownListener and calls onComplete when the count reaches zero. Only
 * one task is held at a time, because startCountdown cancels any previous one before creating the
 * next. After cancellation, pending ticks and the completion callback are suppressed.
 */
package com.tormelin.reader.coinshop;

import android.os.AsyncTask;

import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.net.utils.NetExecutor;

public class CoinCountdownTimer {

    AsyncTask<Void, Long, Void> task;

    public void cancelCountdown() {
        // The field is copied to a local first, and any exception from cancel is swallowed, so the
        // field is still cleared afterwards.
        AsyncTask task = this.task;
        if (task != null) {
            try {
                task.cancel(true);
            } catch (Throwable e) {
            }
            this.task = null;
        }
    }

    public void startCountdown(long time, final CountdownListener listener)
    {
        // A negative time is clamped to 0, so the loop finishes after one pass without waiting.
        final long countDown = Math.max(time, 0);
        cancelCountdown();
        task = new AsyncTask<Void, Long, Void>() {

            //剩余倒计时(秒)
            long remain = countDown;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    // Reports the raw time argument before clamping. For a positive start, the
                    // same value is reported again by the first publishProgress.
                    listener.onTick(time);
                }
            }

            @Override
            protected Void doInBackground(Void[] objects) {
                // Trace for a start of 3: it publishes 3, sleeps, then 2, sleeps, then 1, sleeps,
                // and remain reaches 0, which ends the loop and leads to onComplete. A start of 0
                // publishes nothing and completes at once.
                do {
                    if (remain > 0) {//大于0才需要等待
                        publishProgress(remain);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            LogUtils.logException(e);
                            // cancel(true) interrupts the sleep; restoring the interrupt flag lets
                            // the isCancelled check that follows end the loop.
                            Thread.currentThread().interrupt();
                        }
                    }

                    if (isCancelled()) {
                        return null;
                    }
                    remain -= 1;
                } while (remain > 0);
                return null;
            }

            @Override
            protected void onProgressUpdate(Long[] values) {
                super.onProgressUpdate(values);
                // Ticks queued before a cancel can still arrive on the main thread, so they are
                // dropped here.
                if (isCancelled()) {
                    return;
                }
                long remain = values[0];
                if (listener != null) {
                    listener.onTick(remain);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A cancelled task never calls onComplete, so a restarted countdown does not also
                // fire the old completion.
                if (isCancelled()) {
                    return;
                }
                if (listener != null) {
                    listener.onComplete();
                }
            }

        };

        task.executeOnExecutor(NetExecutor.getExecutor());
    }


    public interface CountdownListener {

        public void onTick(long remainValue);

        public void onComplete();
    }
}
