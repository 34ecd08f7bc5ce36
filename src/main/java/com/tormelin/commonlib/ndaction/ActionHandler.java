package com.tormelin.commonlib.ndaction;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the results of an action on the main thread as messages; what 10000 means done.
 */
public class ActionHandler extends Handler {
    public static final int RESULT_OK = 10000;

    public ActionHandler() {
        super(Looper.getMainLooper());
    }
}
