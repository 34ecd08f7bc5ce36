package com.tormelin.resource.dynamic.auto_size;

import org.json.JSONObject;

/** Receives the errors of the dynamic resources, with details when there are any. */
public interface AutoSizeListener {
    void onError(Throwable error, JSONObject info);
}
