package com.tormelin.commonlib.ndaction;

import android.app.Activity;

/** NdActionRunner under the name some screens use. */
public class NdActionHandler extends NdActionRunner {

    protected NdActionHandler(Activity activity) {
        super(activity, null);
    }
}
