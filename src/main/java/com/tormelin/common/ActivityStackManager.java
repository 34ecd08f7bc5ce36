/*
 * Tracks live activities through the lifecycle callbacks: creation appends a weak reference,
 * resume records the current one, and destruction removes it along with any references already
 * cleared. Lookups walk the list from newest to oldest and skip collected activities, so callers
 * get null rather than a stale activity. Every method that touches the list or the resumed
 * reference is synchronized on the instance.
 */
package com.tormelin.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in creation order; registered on the application by
 * ActivityHooks. Activities are held weakly.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    /**
     * Kept in creation order, oldest first; entries may point to collected activities until the
     * next destroy pass prunes them.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private WeakReference<Activity> resumed;

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    /** The activity most recently resumed, or the newest live one. */
    public synchronized Activity getCurrentActivity() {
        Activity activity = resumed == null ? null : resumed.get();
        // Falls back when nothing has been resumed yet, or when the resumed activity was destroyed
        // or collected.
        return activity != null ? activity : getTopActivity();
    }

    /** The live activities, oldest first. */
    public synchronized List<Activity> getActivities() {
        List<Activity> result = new ArrayList<>();
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null) {
                result.add(activity);
            }
        }
        return result;
    }

    /** The newest live activity, or null. */
    public synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    /** The newest live activity of the given class, or null. */
    public synchronized Activity findActivity(Class<? extends Activity> clazz) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            // Exact class match, so subclasses of clazz are not returned.
            if (activity != null && activity.getClass() == clazz) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Walks backwards so that removing index i does not shift entries still to be visited;
        // cleared references are dropped too.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
        // Clears resumed only when it is this activity, so a newer resumed one stays.
        if (resumed != null && resumed.get() == activity) {
            resumed = null;
        }
    }
}
