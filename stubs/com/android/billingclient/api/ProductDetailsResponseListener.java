package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> details);
}
