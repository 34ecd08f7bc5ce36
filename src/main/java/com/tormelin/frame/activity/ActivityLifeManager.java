package com.tormelin.frame.activity;

import android.app.Activity;

/** Told about each activity of the app before it is created. */
public interface ActivityLifeManager {
    void onActivityPrepare(Activity activity);
}
