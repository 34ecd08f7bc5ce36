package com.tormelin.share;

import java.util.Map;

/** As AuthListener, for callers that name the outcomes success and failure. */
public interface PlatformCallback {
    void onSuccess(int platform, int action, Map<String, String> rawData);

    void onFailure(int platform, int action, Throwable throwable);

    void onCancel(int platform, int action);
}
