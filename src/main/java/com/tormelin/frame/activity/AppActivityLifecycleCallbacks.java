package com.tormelin.frame.activity;

import android.app.Application;

/** Activity lifecycle callbacks that also hear onActivityPrepare. */
public interface AppActivityLifecycleCallbacks extends Application.ActivityLifecycleCallbacks, ActivityLifeManager {
}
