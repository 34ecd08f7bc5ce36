package com.android.billingclient.api;

/** Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served: the token of the purchase to settle; b() and a() are the shrunk callers' names. */
public class AcknowledgePurchaseParams {
    final String purchaseToken;

    AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder b() {
        return newBuilder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }

        public AcknowledgePurchaseParams a() {
            return build();
        }
    }
}
