package com.android.billingclient.api;

/** Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served: the (empty) parameters of a billing config query. */
public final class GetBillingConfigParams {
    private GetBillingConfigParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
