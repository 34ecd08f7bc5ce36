/*
 * Opens strUrl through the executor passed in, not ActionRouter's process-wide one, and with no
 * result handler.
 */
package com.tormelin.commonlib.common;

import android.app.Activity;

public final class ActionHelper {
    public static void openUrl(ActionRouter.ActionExecutor actionExecutor, Activity activity, String strUrl) {
        actionExecutor.openUrlWithHandler(activity, strUrl, null);
    }
}
