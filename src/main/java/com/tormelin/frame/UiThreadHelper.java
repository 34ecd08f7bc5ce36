/*
 * Hands the activity and task straight to ThreadHelper.postOnActivity, unchanged.
 */
package com.tormelin.frame;

import android.app.Activity;

public class UiThreadHelper {

    /** See ThreadHelper.postOnActivity. */
    public static void post(Activity activity, Runnable task) {
        ThreadHelper.postOnActivity(activity, task);
    }
}
