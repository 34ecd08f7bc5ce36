/*
 * Shortcut that returns a new, empty AnalyticsParams.Builder.
 */
package com.tormelin.commonlib.analytics;

/** See AnalyticsParams. */
public class ReportParams {

    public static AnalyticsParams.Builder create() {
        return AnalyticsParams.builder();
    }
}
