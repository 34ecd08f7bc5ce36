/*
 * Static shortcut that passes action urls on to ActionExecutor.
 */
package com.tormelin.commonlib.common;

import android.view.View;

public class ActionUtils {

    /** See ActionExecutor.execute. */
    public static void execute(View view, String url) {
        ActionExecutor.execute(view, url);
    }
}
