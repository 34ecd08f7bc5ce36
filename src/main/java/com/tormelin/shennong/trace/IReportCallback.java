package com.tormelin.shennong.trace;

import java.util.Map;

/** Implemented by the app: the ad type in use, whether analytics is ready, and where events go. */
public interface IReportCallback {
    int getAdType();

    boolean isSaReady();

    void onReport(String msgId, Map<String, Object> map);
}
