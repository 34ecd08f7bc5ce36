/*
 * Passes a dialog's exposure to AnalyticsReporter, either as a JSON track-position string or as a
 * numeric position, with its values. A dismissal is reported as a click on the dialog's position.
 */
package com.tormelin.analytics;

import java.util.ArrayList;

/** Exposure and close reports of dialogs. */
public class AnalyticsTracker {
    public static void reportTrackPosition(String trackPosition, ArrayList<String> values) {
        AnalyticsReporter.reportExposureJson(trackPosition, values);
    }

    public static void trackShow(long position, ArrayList<String> values) {
        AnalyticsReporter.reportExposure(position, values);
    }

    public static void trackDismiss(long position) {
        AnalyticsReporter.reportClickPositionId(position);
    }
}
