package com.tormelin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Finds the Activity behind a context or a view by unwrapping ContextWrappers.
 */
public class ActivityResolver {

    /** The activity the context is or wraps, or null (for example for the application). */
    public static Activity getActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivity(View view) {
        return view == null ? null : getActivity(view.getContext());
    }

    public static Activity findActivity(Context context) {
        return getActivity(context);
    }

    public static Activity findActivity(View view) {
        return getActivity(view);
    }

    public static Activity fromContext(Context context) {
        return getActivity(context);
    }

    public static Activity fromView(View view) {
        return getActivity(view);
    }

    public static Activity getActivityFromView(View view) {
        return getActivity(view);
    }

    public static Activity resolveActivity(View view) {
        return getActivity(view);
    }

    public static Activity resolveActivity(Context context) {
        return getActivity(context);
    }

    /** True for null, finishing or destroyed activities. */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityDestroyed(Context context) {
        return isActivityDestroyed(getActivity(context));
    }

    /** True when the view's activity is gone (or the view has none). */
    public static boolean isActivityDestroyed(View view) {
        return isActivityDestroyed(getActivity(view));
    }

    /** True when the view's activity is gone (or the view has none). */
    public static boolean isDestroyed(View view) {
        return isActivityDestroyed(getActivity(view));
    }

    public static boolean isDestroyed(Context context) {
        return isActivityDestroyed(getActivity(context));
    }
}
