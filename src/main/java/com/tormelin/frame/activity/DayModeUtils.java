package com.tormelin.frame.activity;

import android.app.Activity;
import android.content.Context;

import com.tormelin.ActivityResolver;
import com.tormelin.common.ActivityStackManager;

/**
 * Day or night mode of a screen: the mode of its DayModeHost activity, day for every other screen.
 */
public class DayModeUtils {

    public static boolean isDayMode(Context context) {
        Activity activity = ActivityResolver.getActivity(context);
        return !(activity instanceof DayModeHost) || ((DayModeHost) activity).isDayMode();
    }

    /** Mode of the screen in front. */
    public static boolean isDayMode() {
        return isDayMode(ActivityStackManager.getInstance().getCurrentActivity());
    }
}
