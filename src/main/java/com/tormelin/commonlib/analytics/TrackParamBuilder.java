/*
 * Creates a new AnalyticsParams.Builder for each report.
 */
package com.tormelin.commonlib.analytics;

/** See AnalyticsParams. */
public class TrackParamBuilder {

    public static AnalyticsParams.Builder create() {
        return AnalyticsParams.builder();
    }
}
