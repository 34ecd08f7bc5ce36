package com.tormelin.share;

import java.util.Map;

/** The outcome of a sign-in with another platform; data holds "uid" and "accessToken". */
public interface AuthListener {
    void onComplete(int platform, int action, Map<String, String> data);

    void onError(int platform, int action, Throwable error);

    void onCancel(int platform, int action);
}
