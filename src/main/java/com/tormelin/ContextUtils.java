/*
 * Gives the Activity that a context is or wraps, by way of ActivityResolver.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Context;

public class ContextUtils {

    public static Activity findActivity(Context context) {
        return ActivityResolver.getActivity(context);
    }
}
