/*
 * Reports a view's track-position string through AnalyticsReporter once TrackingUtils counts the
 * view as shown. That happens at once, or on the first pre-draw pass in which the view is shown.
 */
package com.tormelin.analytics;

import android.view.View;
import android.view.ViewTreeObserver;

import com.tormelin.tracking.TrackingUtils;

/** Reports a view's exposure once, when it is first seen on screen. */
public class ExposureTracker {

    public static void trackExposure(final View view, final String trackPosition) {
        if (view == null) {
            return;
        }
        if (TrackingUtils.isViewShown(view)) {
            AnalyticsReporter.reportExposureJson(trackPosition, null);
            return;
        }
        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (TrackingUtils.isViewShown(view)) {
                    // Removed before reporting, so later draws report nothing. The observer is
                    // fetched again because a stored one may no longer be alive.
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    AnalyticsReporter.reportExposureJson(trackPosition, null);
                }
                // Returning true lets every draw go ahead; until the view is shown, the listener
                // stays attached and reports nothing.
                return true;
            }
        });
    }

    public static void trackExpose(View view, String trackPosition) {
        trackExposure(view, trackPosition);
    }
}
