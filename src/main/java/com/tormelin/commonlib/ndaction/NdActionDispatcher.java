package com.tormelin.commonlib.ndaction;

import android.app.Activity;

/** NdActionRunner under the name some screens use. */
public class NdActionDispatcher extends NdActionRunner {

    protected NdActionDispatcher(Activity activity) {
        super(activity, null);
    }
}
