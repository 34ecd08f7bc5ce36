/*
 * Callback for a lookup that returns a result code and SkuDetails.
 */
package com.fenberen.pay.google.billing.local;

import com.android.billingclient.api.SkuDetails;

public interface IProductSearchV3Result {
    void onSearchComplete(int resultCode, SkuDetails details);
}
