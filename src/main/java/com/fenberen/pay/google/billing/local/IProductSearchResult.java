package com.fenberen.pay.google.billing.local;

import com.android.billingclient.api.ProductDetails;

public interface IProductSearchResult {
    /** details is null when the product was not found. */
    void onSearchComplete(int resultCode, ProductDetails details);
}
