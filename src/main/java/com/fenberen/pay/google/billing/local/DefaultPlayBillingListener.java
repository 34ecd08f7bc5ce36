/*
 * Commits purchases to the pay server once they are consumed or acknowledged, for the order-repair
 * path where no screen follows. On a network worker thread it marks the local record complete,
 * reads it back and, if it carries an app order id, commits it to the pay server. The record is
 * deleted only when the server returns 0. Report and error callbacks both end in reportPayPath,
 * which tags each event with fixOrder 1. The other purchase-flow callbacks do nothing.
 */
package com.fenberen.pay.google.billing.local;

import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.fenberen.pay.base.PayManager;
import com.fenberen.pay.google.billing.OnPlayBillingListener;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.net.utils.NetExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used when no screen follows a purchase (order repair): a consumed or acknowledged purchase is
 * committed to the pay server from its local record, which is deleted once the server has it.
 * Steps and errors are reported.
 */
public class DefaultPlayBillingListener implements OnPlayBillingListener {

    @Override
    public void onConsumeOrAcknowledgeSuccess(final Purchase purchase) {
        // The database writes and the server commit block, so the whole step runs on the network
        // executor.
        NetExecutor.getExecutor().execute(() -> {
            OrderDBExecutor db = OrderDBExecutor.getInstance();
            db.markOrderCompleteByOrderToken(purchase.getPurchaseToken());
            OrderItem item = db.getOrderByPurchase(purchase);
            // A record without an app order id can't be committed, so it stays in the table,
            // marked 2.
            if (item == null || item.cdOrderId == null || item.cdOrderId.isEmpty()) {
                return;
            }
            // The stored JSON and signature are Base64-encoded again without line breaks before
            // the commit; getBytes here uses the platform charset.
            String purchaseInfo = Base64.encodeToString(item.purchaseInfo.getBytes(), Base64.NO_WRAP);
            String signature = Base64.encodeToString(item.signature.getBytes(), Base64.NO_WRAP);
            int result = PayManager.commitToBuyServerSync(item.jumpUrl, item.orderId, item.cdOrderId, purchaseInfo, signature);
            // Any nonzero result leaves the record in the table, still marked 2.
            if (result == 0) {
                db.deleteOrderSync(item);
            }
        });
    }

    @Override
    public void onReport(long action, Map<String, Object> extra) {
        reportPayPath(action, extra);
    }

    @Override
    public void reportPayPath(long step, Map<String, Object> extra) {
        Map<String, Object> map = new HashMap<>();
        if (extra != null) {
            map.putAll(extra);
        }
        // position and fixOrder are put after the extra entries, so they override keys of the same
        // name in extra.
        map.put("position", step);
        map.put("fixOrder", 1);
        AnalyticsReporter.reportEvent("CdGooglePayPath", map);
    }

    @Override
    public void onError(int billingResponseCode, int providerResponseCode, String message, Throwable throwable) {
        Map<String, Object> map = new HashMap<>();
        map.put("billingResponseCode", billingResponseCode);
        map.put("providerResponseCode", providerResponseCode);
        map.put("message", message);
        reportPayPath(99990098L, map);
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onBillingSetupSuccess() {
    }

    @Override
    public void onPurchasesUpdated() {
    }

    @Override
    public void onPurchaseSuccess(List<Purchase> purchases) {
    }

    @Override
    public void onPurchaseItemOwned(List<Purchase> purchases) {
    }

    @Override
    public void onPayStart() {
    }
}
