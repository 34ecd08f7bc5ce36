package com.tormelin.analytics;

/** A page that reports its exposure again when shown anew. */
public interface PageRefreshable {
    void trackPageExposure();
}
