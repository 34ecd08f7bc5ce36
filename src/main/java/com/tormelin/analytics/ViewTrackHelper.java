/*
 * Forwards reportExposure to ExposureTracker.trackExposure unchanged.
 */
package com.tormelin.analytics;

import android.view.View;

public class ViewTrackHelper {
    public static void reportExposure(View view, String trackPosition) {
        ExposureTracker.trackExposure(view, trackPosition);
    }
}
