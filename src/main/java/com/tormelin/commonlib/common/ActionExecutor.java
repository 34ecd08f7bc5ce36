package com.tormelin.commonlib.common;

import android.view.View;

public class ActionExecutor {

    /** Runs the action url for the screen the view is on (see ActionRouter). */
    public static void execute(View view, String url) {
        ActionRouter.openUrlFromView(view, url);
    }
}
