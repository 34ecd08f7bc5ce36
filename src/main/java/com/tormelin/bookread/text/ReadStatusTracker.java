package com.tormelin.bookread.text;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Remembers the reader screen that is open, without keeping it alive. */
public class ReadStatusTracker {

    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static void attach(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
