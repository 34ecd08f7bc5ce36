package com.tormelin.advertise;

import android.view.View;
import android.view.ViewGroup;

public class AdvertiseUtils {
    /** Frees the ad views in the container and removes them. */
    public static void clearChildViews(ViewGroup container) {
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof AdDisposable) {
                ((AdDisposable) child).dispose();
            }
        }
        container.removeAllViews();
    }

    /** Empties the container and makes it visible for a new ad. */
    public static void prepareContainer(ViewGroup container) {
        clearChildViews(container);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }
}
