package com.tormelin.analytics;

import java.util.Map;

/** Receives the remote configuration an analytics SDK fetched. */
public interface AnalyticsUserEvent {
    void onRemoteConfig(Map<String, String> config);
}
