package com.tormelin.bookread.common;

import android.app.Activity;

/** Watches page events of the reader and tells its listener when a refresh is due. */
public class PageEventMonitor {

    public interface Listener {
        void onStart();

        /** The reader should refresh its pages. */
        void onTrigger();
    }

    private final Activity activity;

    private Listener listener;

    public PageEventMonitor(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onStart();
        }
    }

    /** Asks the listener to refresh, unless the reader is closing. */
    public void trigger() {
        if (listener != null && !activity.isFinishing()) {
            listener.onTrigger();
        }
    }
}
