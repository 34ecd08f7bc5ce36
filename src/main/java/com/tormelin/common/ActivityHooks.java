package com.tormelin.common;

import android.app.Application;

/** Hooks the app into activity lifecycles at start. */
public class ActivityHooks {
    public static final ActivityHooks INSTANCE = new ActivityHooks();

    /** Starts tracking the live activities (see ActivityStackManager). */
    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(ActivityStackManager.getInstance());
    }
}
