package com.android.billingclient.api;

/** Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served: a response code and its message; b() and a() are the shrunk callers' names. */
public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int b() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public String a() {
        return debugMessage;
    }
}
