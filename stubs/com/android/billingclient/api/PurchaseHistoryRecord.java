package com.android.billingclient.api;

/** Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served: a past purchase as Play signed it (the stand-in client has no history to give). */
public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;

    public PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
