package com.tormelin.commonlib.ndaction;

import android.app.Activity;

/** NdActionRunner under the name some screens use. */
public class NdActionLauncher extends NdActionRunner {

    protected NdActionLauncher(Activity activity) {
        super(activity, null);
    }
}
