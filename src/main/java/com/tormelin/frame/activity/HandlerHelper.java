package com.tormelin.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tormelin.ActivityResolver;
import com.tormelin.frame.ThreadHelper;

/**
 * Posts work to the main thread through a Handler of its own, so one screen's pending work can
 * be dropped with clear (or release, after which nothing more is accepted).
 */
public class HandlerHelper {

    /** Implemented by activities that keep their own HandlerHelper. */
    public interface HandlerHelperCallback {
        HandlerHelper getHandlerHelper();
    }

    private final Handler handler;
    private volatile boolean released;

    public HandlerHelper() {
        this(new Handler(Looper.getMainLooper()));
    }

    public HandlerHelper(Handler handler) {
        this.handler = handler;
    }

    /** The HandlerHelper of the context's activity, else the app-wide one. */
    public static HandlerHelper of(Context context) {
        Activity activity = ActivityResolver.getActivity(context);
        if (activity instanceof HandlerHelperCallback) {
            HandlerHelper helper = ((HandlerHelperCallback) activity).getHandlerHelper();
            if (helper != null) {
                return helper;
            }
        }
        return ThreadHelper.handlerHelper;
    }

    public void post(Runnable runnable) {
        if (!released && runnable != null) {
            handler.post(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (!released && runnable != null) {
            handler.postDelayed(runnable, delay);
        }
    }

    /** Posts runnable to run after delay; posting it again restarts the wait. */
    public void postTimeout(Runnable runnable, long delay) {
        if (!released && runnable != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, delay);
        }
    }

    /** Runs at once on the handler's thread, else posts. */
    public void postNow(Runnable runnable) {
        if (released || runnable == null) {
            return;
        }
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void postAtFrontOfQueue(Runnable runnable) {
        if (!released && runnable != null) {
            handler.postAtFrontOfQueue(runnable);
        }
    }

    /** Runs task after delay ms; scheduling it again restarts the wait. */
    public void schedule(ActivityTimerTask task, long delay) {
        if (released || task == null) {
            return;
        }
        task.reactivate();
        handler.removeCallbacks(task);
        handler.postDelayed(task, delay);
    }

    /** Takes task off the queue if it has not run yet; it can be scheduled again later. */
    public void cancel(ActivityTimerTask task) {
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /** Drops everything posted and not yet run. */
    public void clear() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        released = true;
        clear();
    }
}
