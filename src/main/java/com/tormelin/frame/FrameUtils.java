package com.tormelin.frame;

import android.view.View;

public class FrameUtils {

    /** Runs task on the main thread once the view has been laid out; nothing when view is null. */
    public static void post(View view, Runnable task) {
        if (view != null && task != null) {
            view.post(task);
        }
    }
}
