package com.tormelin.commonlib.ndaction;

import android.app.Activity;

/** NdActionRunner under the name some screens use. */
public class NdActionExecutor extends NdActionRunner {

    protected NdActionExecutor(Activity activity) {
        super(activity, null);
    }
}
