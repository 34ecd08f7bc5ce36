/*
 * Each call returns a new, empty AnalyticsParams.Builder.
 */
package com.tormelin.commonlib.analytics;

/** See AnalyticsParams. */
public class AnalyticsParamBuilder {

    public static AnalyticsParams.Builder create() {
        return AnalyticsParams.builder();
    }
}
