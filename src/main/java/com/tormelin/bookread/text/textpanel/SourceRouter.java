package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.text.TextUtils;

import com.tormelin.commonlib.common.ActionRouter;

/** Opens the place the reader was started from, given as an action url. */
public class SourceRouter {

    public static void openSource(Activity activity, String source) {
        if (activity != null && !TextUtils.isEmpty(source) && source.contains(":")) {
            ActionRouter.openUrl(activity, source);
        }
    }
}
