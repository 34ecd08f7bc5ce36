/*
 * Receiver for AnalyticsHooks error reports, with or without an error code.
 */
package com.tormelin.analytics;

public interface ErrorListener {
    void onException(Throwable throwable);

    void onErrorCode(Throwable t, int errorCode, String cls);
}
