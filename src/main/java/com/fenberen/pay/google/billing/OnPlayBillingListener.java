package com.fenberen.pay.google.billing;

import com.android.billingclient.api.Purchase;
import com.fenberen.pay.google.billing.local.GooglePayReporter;

import java.util.List;
import java.util.Map;

/** The steps of a Play purchase as PlayBillingManager reports them. */
public interface OnPlayBillingListener extends GooglePayReporter {
    void onBillingServiceDisconnected();

    void onBillingSetupSuccess();

    void onPurchasesUpdated();

    void onPurchaseSuccess(List<Purchase> purchases);

    /** The item is already owned (bought before but not consumed). */
    void onPurchaseItemOwned(List<Purchase> purchases);

    /** A step of the pay path, for the "CdGooglePayPath" report. */
    void onReport(long action, Map<String, Object> extra);

    /** The Play purchase screen is about to open. */
    void onPayStart();

    void onConsumeOrAcknowledgeSuccess(Purchase purchase);

    void onError(int billingResponseCode, int providerResponseCode, String message, Throwable throwable);
}
