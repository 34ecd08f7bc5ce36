package com.tormelin.analytics;

/** Told the attributes a bound view or page reported. */
public interface ReportCallBack {
    void onReport(String attributes);
}
