/*
 * Refreshes the Play prices and the Play country kept by LocalPriceHelper, using a BillingClient.
 * searchProductAndUpdateLocal asks Play for every item id LocalPriceHelper knows. For each result
 * that has a one-time offer, it saves the formatted price, the micros and the currency, then tells
 * the step listener. searchCountryCode saves the country from the billing config. Both calls are
 * asynchronous, and both write only when the response code is 0.
 */
package com.fenberen.pay.google.billing.local;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.tormelin.localprice.LocalPriceHelper;

import java.util.ArrayList;
import java.util.List;

/** Refreshes the local Play prices and the Play country for the price texts. */
public class GoodsInfoService {

    /** Looks up the in-app items the app has shown prices for and keeps their Play prices. */
    public static void searchProductAndUpdateLocal(BillingClient client, final FixOrderService.StepCompleteListener listener) {
        List<String> ids = LocalPriceHelper.INSTANCE.getKnownItemIds();
        // With no client or no ids, the listener is still told at once, so a waiting caller is not
        // held up.
        if (client == null || ids.isEmpty()) {
            listener.onComplete();
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
                    .setProductType("inapp").build());
        }
        // All ids go in one query, each of type inapp.
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, details) -> {
                    if (billingResult.getResponseCode() == 0 && details != null) {
                        for (ProductDetails detail : details) {
                            ProductDetails.OneTimePurchaseOfferDetails offer = detail.getOneTimePurchaseOfferDetails();
                            // Details without a one-time offer are skipped.
                            if (offer != null) {
                                LocalPriceHelper.INSTANCE.savePrice(detail.getProductId(), offer.getFormattedPrice(),
                                        offer.getPriceAmountMicros(), offer.getPriceCurrencyCode());
                            }
                        }
                    }
                    // This runs on success and on failure alike, so the listener always gets
                    // onComplete.
                    listener.onComplete();
                });
    }

    /** Keeps the country of the Play account. */
    public static void searchCountryCode(BillingClient client) {
        if (client == null) {
            return;
        }
        // On a failed call or a null config, nothing is saved.
        client.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build(), (billingResult, config) -> {
            if (billingResult.getResponseCode() == 0 && config != null) {
                LocalPriceHelper.INSTANCE.saveCountryCode(config.getCountryCode());
            }
        });
    }
}
