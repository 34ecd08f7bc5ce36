package com.tormelin.frame.inflate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Executor;

/**
 * Inflates layouts of one activity on a background executor and hands the views over on the main
 * thread. A layout that cannot be inflated off the main thread is inflated on it instead.
 */
public class ActivityInflater {

    public interface Callback {
        void onInflated(View view);
    }

    private final Activity activity;
    private final Executor executor;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ActivityInflater(Activity activity, Executor executor) {
        this.activity = activity;
        this.executor = executor;
    }

    public void inflate(final int layoutId, final ViewGroup parent, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                View view;
                try {
                    view = LayoutInflater.from(activity).inflate(layoutId, parent, false);
                } catch (RuntimeException e) {
                    view = null;
                }
                final View result = view;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        callback.onInflated(result != null ? result
                                : LayoutInflater.from(activity).inflate(layoutId, parent, false));
                    }
                });
            }
        });
    }
}
