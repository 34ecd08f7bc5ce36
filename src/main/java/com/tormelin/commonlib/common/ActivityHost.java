/*
 * Adapts a plain Activity to the WaitView interface: results are requested through the activity
 * itself, and the wait indicator is shown and hidden through WaitDialogHelper for that activity.
 */
package com.tormelin.commonlib.common;

import android.app.Activity;
import android.content.Intent;

/** Wraps a plain activity as a WaitView. */
public class ActivityHost implements WaitView {
    private final Activity activity;

    public ActivityHost(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void showWait() {
        WaitDialogHelper.show(activity);
    }

    @Override
    public void hideWait() {
        WaitDialogHelper.hide(activity);
    }
}
