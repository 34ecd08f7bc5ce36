/*
 * Static checks that report whether an Activity, Context, View or Fragment belongs to a finishing
 * or destroyed screen, each funnelling into isActivityGone, plus a pass-through to AppScope's
 * enabled flag.
 */
package com.tormelin.unit;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tormelin.ActivityResolver;
import com.tormelin.AppScope;

public class UnitUtils {
    private static final String TAG = "UnitUtils";

    public static void handleThrowable(Throwable t) {
    }

    public static boolean isActivityGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isContextGone(Context context) {
        // Non-Activity contexts, such as the application context, are never reported gone.
        if (!(context instanceof Activity)) return false;
        Activity activity = (Activity) context;
        return isActivityGone(activity);
    }

    public static boolean isViewGone(View view) {
        if (view == null) return false;
        // A null view is not gone, but if no Activity is resolved the null result makes
        // isActivityGone return true.
        Activity activity = ActivityResolver.findActivity(view);
        return isActivityGone(activity);
    }

    public static boolean isFragmentGone(Fragment fragment) {
        if (fragment == null) return true;
        // Unlike the view check, a null or detached fragment counts as gone.
        if (!fragment.isAdded()) return true;
        Activity activity = fragment.getActivity();
        return isActivityGone(activity);
    }

    public static boolean isEnabled() {
        return AppScope.isEnabled();
    }
}
