package com.android.billingclient.api;

/** Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served. */
public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
