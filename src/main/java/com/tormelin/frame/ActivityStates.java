package com.tormelin.frame;

import android.app.Activity;

import com.tormelin.ActivityResolver;

public class ActivityStates {

    /** True for null, finishing or destroyed activities. */
    public static boolean isDestroyed(Activity activity) {
        return ActivityResolver.isActivityDestroyed(activity);
    }
}
