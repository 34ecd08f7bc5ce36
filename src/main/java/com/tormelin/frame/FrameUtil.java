package com.tormelin.frame;

import android.app.Activity;

import com.tormelin.ActivityResolver;

public class FrameUtil {

    /** True for null, finishing or destroyed activities. */
    public static boolean isActivityDestroyed(Activity activity) {
        return ActivityResolver.isActivityDestroyed(activity);
    }
}
