/*
 * Routes a failed ad-position request to the shared default handling, which reports the error code
 * to analytics.
 */
package com.tormelin.advertise.app;

import com.tormelin.beandata.shelf.Response_40037;

public class PositionAdvertiseHelper {
    public static void handlePositionError(AdAppTracker.PositionAdvertiseCallback callback, int errorCode, Response_40037 response) {
        PositionAdvertiseCallbackDefaults.onFailed(callback, errorCode, response);
    }
}
