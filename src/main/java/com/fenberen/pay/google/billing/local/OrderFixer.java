package com.fenberen.pay.google.billing.local;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.tormelin.commonlib.db.execute.DbCallback;
import com.tormelin.net.utils.NetExecutor;

/** Keeps the local record of a purchase in step with the purchase flow. */
public class OrderFixer {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static OrderItem toItem(Purchase purchase, String couponId, String configId, String cdOrderId, String jumpUrl) {
        OrderItem item = new OrderItem();
        item.purchaseToken = purchase.getPurchaseToken();
        item.orderId = purchase.getOrderId();
        item.cdOrderId = cdOrderId;
        item.jumpUrl = jumpUrl;
        item.purchaseInfo = purchase.getOriginalJson();
        item.signature = purchase.getSignature();
        item.couponId = couponId;
        item.configId = configId;
        item.state = 0;
        item.time = System.currentTimeMillis();
        return item;
    }

    /** Saves the purchase at once (caller is on a worker thread). */
    @WorkerThread
    public static void backUpOrderItem(Purchase purchase, String couponId, String configId, String cdOrderId, String jumpUrl) {
        OrderDBExecutor.getInstance().saveOrder(toItem(purchase, couponId, configId, cdOrderId, jumpUrl));
    }

    /** Saves the purchase with its app order before it is consumed or acknowledged. */
    public static void saveOrderInfo(final Purchase purchase, final String couponId, final String configId,
            final String cdOrderId, final String jumpUrl) {
        NetExecutor.getExecutor().execute(() -> backUpOrderItem(purchase, couponId, configId, cdOrderId, jumpUrl));
    }

    /** The purchase was consumed / acknowledged. */
    public static void updateOrderInfo(final Purchase purchase) {
        NetExecutor.getExecutor().execute(() -> OrderDBExecutor.getInstance().markOrderCompleteByOrderToken(purchase.getPurchaseToken()));
    }

    /** The pay server has the purchase; the record is no longer needed. */
    public static void deleteOrderInfo(final Purchase purchase) {
        NetExecutor.getExecutor().execute(() -> OrderDBExecutor.getInstance().deleteByToken(purchase.getPurchaseToken()));
    }

    /** Gives the record of the purchase (or null) to the callback on the main thread. */
    public static void findOrderByPurchase(final Purchase purchase, final DbCallback callback) {
        NetExecutor.getExecutor().execute(() -> {
            final OrderItem item = OrderDBExecutor.getInstance().getOrderByPurchase(purchase);
            mainHandler.post(() -> callback.onComplete(item));
        });
    }
}
