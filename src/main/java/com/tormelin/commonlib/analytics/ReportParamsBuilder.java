/*
 * Gives a fresh AnalyticsParams.Builder on every call.
 */
package com.tormelin.commonlib.analytics;

/** See AnalyticsParams. */
public class ReportParamsBuilder {

    public static AnalyticsParams.Builder create() {
        return AnalyticsParams.builder();
    }
}
