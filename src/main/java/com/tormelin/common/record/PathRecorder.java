package com.tormelin.common.record;

import android.app.Activity;

import com.tormelin.common.ActivityStackManager;

/** The screens the user went through, for error reports. */
public class PathRecorder {
    private static final PathRecorder INSTANCE = new PathRecorder();

    public static PathRecorder getInstance() {
        return INSTANCE;
    }

    /** Class names of the live screens, oldest first, separated by ">". */
    public String getPathStack() {
        StringBuilder sb = new StringBuilder();
        for (Activity activity : ActivityStackManager.getInstance().getActivities()) {
            if (sb.length() > 0) {
                sb.append('>');
            }
            sb.append(activity.getClass().getSimpleName());
        }
        return sb.toString();
    }
}
