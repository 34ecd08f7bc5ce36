package com.tormelin.reader;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.resource.dynamic.auto_size.AutoSizeListener;

import org.json.JSONObject;

/** Receives the errors of the dynamic resources (language packs, screen adaptation). */
public class ResourceConfig implements AutoSizeListener {

    @Override
    public void onError(Throwable error, JSONObject info) {
        AnalyticsReporter.reportExceptionWithType(error, info, "dynamic_resource");
    }
}
