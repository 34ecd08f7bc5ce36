package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served. There is no Play Store here:
 * the client connects, owns no purchases and no history, knows the queried products by id only,
 * and every purchase flow ends as cancelled by the user. Callbacks come on the main thread.
 * Some members also carry the short names (a, d, e, k) that the shrunk callers use.
 */
public class BillingClient {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int SERVICE_DISCONNECTED = -1;
    static final int ITEM_NOT_OWNED = 8;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Marks the client ready at once and reports OK on the next main-loop turn, with no service to
     * bind; onBillingServiceDisconnected is never called here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public boolean k() {
        return isReady();
    }

    public void endConnection() {
        ready = false;
    }

    public void e() {
        endConnection();
    }

    /**
     * The feature name is ignored, so any feature counts as supported once connected, whereas the
     * library answers FEATURE_NOT_SUPPORTED for ones the device lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return ready ? new BillingResult(OK, "") : new BillingResult(SERVICE_DISCONNECTED, "not connected");
    }

    /**
     * Unlike the library, these query methods and launchBillingFlow never check the connection, so
     * they answer OK even before startConnection or after endConnection.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        main.post(() -> l.onQueryPurchasesResponse(new BillingResult(OK, ""), new ArrayList<>()));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        main.post(() -> l.onPurchaseHistoryResponse(new BillingResult(OK, ""), new ArrayList<>()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            list.add(new ProductDetails(p.productId, p.productType));
        }
        main.post(() -> l.onProductDetailsResponse(new BillingResult(OK, ""), list));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku, params.type));
        }
        main.post(() -> l.onSkuDetailsResponse(new BillingResult(OK, ""), list));
    }

    /** The country is the one of the device locale. */
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) {
        BillingConfig config = new BillingConfig(java.util.Locale.getDefault().getCountry());
        main.post(() -> l.onBillingConfigResponse(new BillingResult(OK, ""), config));
    }

    /** The flow starts, and the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "cancelled by the user"), Collections.emptyList()));
        return new BillingResult(OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        main.post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(ITEM_NOT_OWNED, "item not owned")));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        main.post(() -> l.onConsumeResponse(new BillingResult(ITEM_NOT_OWNED, "item not owned"), params.purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder d() {
            return enablePendingPurchases();
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }

        public BillingClient a() {
            return build();
        }
    }
}
