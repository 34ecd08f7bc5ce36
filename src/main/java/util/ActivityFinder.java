/*
 * Walks a context's chain of ContextWrapper base contexts until an Activity turns up, and gives
 * null if the chain ends first. The view and from variants all lead to that same walk.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/** Finds the activity behind a context or view. */
public final class ActivityFinder {
    private ActivityFinder() {
    }

    /** The activity context is or wraps, or null. */
    public static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // A context that is not a wrapper ends the walk. For example, the application
            // context's chain gives null.
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    public static Activity findActivity(View view) {
        // A null view gives null, as does a view whose context leads to no activity.
        return view == null ? null : findActivity(view.getContext());
    }

    public static Activity fromContext(Context context) {
        return findActivity(context);
    }

    public static Activity fromView(View view) {
        return findActivity(view);
    }
}
