/*
 * Converts density-independent pixels to device pixels by scaling with the display density of the
 * context's resources.
 */
package com.changu.android.compat;

import android.content.Context;

public class DensityUtil {
    /** dp to pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
