/*
 * Runs one background recovery pass over Google Play purchases. It connects a BillingClient,
 * queries current in-app and subscription purchases, and consumes or acknowledges those whose h()
 * is 1 and whose signature verifies. It then uploads purchase history when it has changed, and
 * finally resends unfinished orders from the local order database to the purchase server. The pass
 * is a fixed chain of steps run by goStep: each step starts the next from its billing callback or
 * after a CountDownLatch wait that holds it until every purchase in it is handled. A Handler ends
 * the service on setup errors, after the last step, or after a 60-second timeout. The fixing flag
 * and the start Bundle are shared state: the flag stops a second start from overlapping a running
 * pass, and the Bundle's extras go into every analytics event.
 */
package com.fenberen.pay.google.billing.local;

import com.tormelin.net.Md5Util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fenberen.pay.base.PayManager;
import com.fenberen.pay.google.billing.ConverterUtils;
import com.fenberen.pay.google.billing.PlayBillingManager;
import com.fenberen.pay.google.billing.Security;
import com.tormelin.analytics.AnalyticsReporter;
import app.config.AppConfig;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.PreferenceKeys;
import com.tormelin.commonlib.common.BaseService;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.net.utils.NetExecutor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Started service that runs one recovery pass per start. It is also a GooglePayReporter, so the
 * static commitHistoryData can send its events through this service's report path with the start
 * extras attached.
 */
public class FixOrderService
        extends BaseService
        implements GooglePayReporter {

    private static final String TAG = "FixOrderService";

    /**
     * Retry bound for consume and acknowledge. The attempt counter starts at 0 and a retry happens
     * while it is below 3, so one purchase gets at most four calls, with counters 0, 1, 2 and 3,
     * before its latch count is released.
     */
    private static final int MAX_RETRY_TIME = 3;

    /**
     * Callback passed to GoodsInfoService.searchProductAndUpdateLocal; its onComplete decides
     * whether the pass goes on to the in-app search or ends.
     */
    public interface StepCompleteListener {
        void onComplete();
    }

    /**
     * Ids from 200 upward are step ids dispatched by goStep on a pool thread; the Handler reacts
     * only to 100, 101, 102 and 400, and each of those ends the service.
     */
    public static final int MSG_SEARCH_INAPP = 200;
    private static final int MSG_SET_UP_ERROR = 101;
    private static final int MSG_DISCONNECTED = 102;
    private static final int MSG_TOO_LONG = 100;
    private static final int MSG_CONSUME_INAPP = 201;
    public static final int MSG_SEARCH_SUB = 202;
    private static final int MSG_ACKNOWLEDGE_SUB = 203;
    private static final int MSG_HISTORY_INAPP = 204;
    private static final int MSG_HISTORY_SUB = 205;
    private static final int MSG_CALL_BACK_DB = 206;

    /**
     * Sent by goEnd once the last step has finished; like the error ids, it makes the handler call
     * exitFix.
     */
    private static final int MSG_END_PROCESS = 400;
    /**
     * True from the start of a pass until exitFix; startFix ignores new starts while it is set, so
     * one service instance runs one pass at a time.
     */
    private boolean fixing = false;
    /**
     * Created in onCreate and set to null in onDestroy. The billing calls check it for null first
     * and do nothing when it is null, so billing work requested after onDestroy is skipped.
     */
    private BillingClient mBillingClient;
    /**
     * Created on the thread that runs onCreate. Posting to it from worker threads and billing
     * callbacks moves exitFix onto that thread.
     */
    private FixOrderServiceHandler handler;


    /**
     * Holds the service only weakly, so a queued message such as the delayed timeout does not keep
     * a destroyed service reachable. Each of the four handled ids calls exitFix; any other id is
     * ignored.
     */
    private static class FixOrderServiceHandler extends Handler {
        private final WeakReference<FixOrderService> mService;

        public FixOrderServiceHandler(FixOrderService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_DISCONNECTED:
                case MSG_END_PROCESS:
                case MSG_TOO_LONG:
                case MSG_SET_UP_ERROR:
                    // get() is checked because the service may already have been collected when
                    // the message runs.
                    if (mService.get() != null) {
                        mService.get().exitFix();
                    }
                    break;
            }
        }
    }

    /**
     * Returns no binder, so the service can only be started, not bound.
     */
    @Override
    protected IBinder createBinder() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The purchases-updated listener is empty; this service reads purchases only through the
        // explicit queries below.
        mBillingClient = BillingClient.newBuilder(getApplicationContext())
                .d()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

                    }
                })
                .a();

        handler = new FixOrderServiceHandler(this);
        // Watchdog: if the pass has not ended within 60000 ms, MSG_TOO_LONG reaches the handler
        // and calls exitFix, even while a step is still blocked on a latch.
        handler.sendEmptyMessageDelayed(MSG_TOO_LONG, 60000);
    }

    @Override
    public void onDestroy() {
        handler.removeMessages(MSG_TOO_LONG); //一定要作移除操作。
        try {
            // The client is copied into a local so the pooled task can still reach it after the
            // field is cleared below; e() is called on a pool thread rather than on this one.
            final BillingClient temp = this.mBillingClient;
            if (temp != null) {
                NetExecutor.getThreadPolling().execute(new Runnable() {
                    @Override
                    public void run() {
                        temp.e();
                    }
                });
                this.mBillingClient = null;
                // The end-of-service event is sent only when a client was still held.
                reportPayPathOnFixService(99990099L, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Each start that has an intent passes its extras to startFix; a null intent starts nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            startFix(intent.getExtras());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Guarded by fixing, so a start that arrives during a running pass is dropped along with its
     * extras; the Bundle from the first start stays in use for the whole pass.
     */
    private void startFix(Bundle bundle) {
        if (fixing) {
            return;
        }
        // Stored before the report below, so that event already carries the start extras.
        startFixParams = bundle;
        Map<String, Object> data = new HashMap<>();
        data.put("code", fixing ? 1 : 0);
        reportPayPathOnFixService(99990091L, data);
        this.fixing = true;
        // The pass begins on a NetExecutor pool thread instead of the main thread that delivered
        // onStartCommand.
        NetExecutor.getThreadPolling().execute(new Runnable() {
            @Override
            public void run() {
                FixOrderService.this.doFix();
            }
        });
    }

    /**
     * Extras of the start that began the current pass, or null when the intent had none. They are
     * read for fixStartPosition and copied into every analytics event by
     * reportPayPathOnFixService.
     */
    Bundle startFixParams;

    /**
     * With no extras the position is the empty string; with extras but no such key, getString
     * yields null. The branch after connection reads the key again with "0" as its default.
     */
    private void doFix() {
        String startFixPosition = startFixParams == null ? "" : startFixParams.getString("fixStartPosition");
        instantiateAndConnectToPlayBillingService(startFixPosition);
    }

    private void goStep(final int step) {
        goStep(step, null);
    }

    /**
     * Dispatches one step of the chain: ids 200 to 206 map to the methods below, and any other id
     * does nothing, which halts the chain. data carries the purchase list from a query callback
     * into the matching processing step.
     */
    private void goStep(final int step, final Object data) //调用下一步处理进程。
    {
        // Billing callbacks can arrive on the main thread. The step is re-posted to the pool there
        // because the processing steps block in CountDownLatch.await until all their billing calls
        // have answered.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            NetExecutor.getThreadPolling().execute(new Runnable() {
                @Override
                public void run() {
                    FixOrderService.this.goStep(step, data);
                }
            });
            return;
        }

        // Each case runs its method on the current pool thread; those methods hand the next id
        // back to goStep from their callbacks or after their latch waits.
        switch (step) {
            case MSG_SEARCH_INAPP: //开进程2：获取inapp商品
                searchInAppProduct();
                break;
            case MSG_CONSUME_INAPP: //执行进程3：消耗inapp商品
                List<Purchase> purchasesInApps = null;
                try {
                    purchasesInApps = (List<Purchase>) data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                processInAppPurchases(purchasesInApps);
                break;
            case MSG_SEARCH_SUB: //开进程4：获取sub商品
                searchSubProduct();
                break;
            case MSG_ACKNOWLEDGE_SUB: //执行进程5：消耗sub商品
                List<Purchase> purchasesSubs = null;
                try {
                    purchasesSubs = (List<Purchase>) data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                processSubPurchases(purchasesSubs);
                break;
            case MSG_HISTORY_INAPP: //开进程6：获取inapp记录
                searchHistoryInApp();
                break;
            case MSG_HISTORY_SUB: //开进程7：获取sub记录
                searchHistorySub();
                break;
            case MSG_CALL_BACK_DB: //执行进程8：回调服务器
                handleOnDB();
                break;
        }
    }


    /**
     * MSG_SET_UP_ERROR ends the service whenever connect returns false, which happens when the
     * client is null or when k() already returned true.
     */
    private void instantiateAndConnectToPlayBillingService(String fixStartPosition) {
        if (!connectToPlayBillingService(fixStartPosition)) {
            handler.sendEmptyMessage(MSG_SET_UP_ERROR); //连接不上billingclient，发送连接错误信息到handler退出服务。
        }
    }

    /**
     * Returns true once startConnection has been called. The setup result arrives later in the
     * listener, which either continues the pass or ends it.
     */
    private boolean connectToPlayBillingService(final String fixStartPosition) {
        if (mBillingClient == null) {
            return false;
        }
        if (!mBillingClient.k()) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // A b() of 0 goes on to the post-connection branch. Any other value, or a
                    // later disconnect, sends MSG_SET_UP_ERROR, so the pass never resumes after a
                    // lost connection.
                    if (billingResult.b() == 0) {
                        handleOnBillingServiceConnected();
                    } else {
                        handler.sendEmptyMessage(MSG_SET_UP_ERROR);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    handler.sendEmptyMessage(MSG_SET_UP_ERROR);
                }

            });
            return true;
        }
        return false;
    }

    private void handleOnBillingServiceConnected() //连接上billingclient后，根据参数决定是否先搜索商品，再进入下一步骤或结束
    {
        if (mBillingClient == null) {
            return;
        }
        // Defaults to "0" when the key is missing, so only the values "1", "6" and "8" run the
        // product search before continuing.
        final String fixStartPosition = startFixParams == null ? "" : startFixParams.getString("fixStartPosition", "0");
        // For "1", "6" and "8" the product search runs first and its listener picks the next step:
        // "8" ends the pass after the search, while "1" and "6" continue to MSG_SEARCH_INAPP. "1"
        // also starts a country code query alongside the search. For example, "6" searches
        // products and then queries in-app purchases, while "3" skips the search and queries
        // in-app purchases at once.
        if ("1".equals(fixStartPosition) || "6".equals(fixStartPosition) || "8".equals(fixStartPosition)) {
            // A weak reference, so the search callback does not keep the service alive; if the
            // service is gone, the callback does nothing.
            final WeakReference<FixOrderService> weakReference = new WeakReference<>(this);
            GoodsInfoService.searchProductAndUpdateLocal(mBillingClient, new StepCompleteListener() {
                @Override
                public void onComplete() {
                    FixOrderService fixOrderService = weakReference.get();
                    if (fixOrderService == null) {
                        return;
                    }
                    if ("8".equals(fixStartPosition)) {
                        fixOrderService.goEnd();
                    } else {
                        fixOrderService.goStep(MSG_SEARCH_INAPP);
                    }
                }
            });
            if ("1".equals(fixStartPosition)) {
                GoodsInfoService.searchCountryCode(mBillingClient);
            }
            return;
        }
        goStep(MSG_SEARCH_INAPP);
    }

    /**
     * Ends the pass through the handler instead of calling exitFix directly, so stopSelf runs on
     * the handler's thread even when the last step finishes on a worker.
     */
    private void goEnd() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_END_PROCESS);
        }
    }

    /**
     * Clears fixing and stops the service; onDestroy then cancels the watchdog and releases the
     * client.
     */
    private void exitFix() { //退出服务
        fixing = false;
        stopSelf();
    }

    /**
     * Releases the latch count exactly once on every path. Either commitToBuyServer releases it,
     * or it is released here when no order row exists, even after the purchase is backed up to the
     * database and looked up again.
     */
    private void onConsumeOrAcknowledgeSuccess(Purchase purchase, CountDownLatch countDownLatch) {
        OrderItem item = OrderDBExecutor.getInstance().getOrderByPurchase(purchase);
        if (item != null) {
            commitToBuyServer(item, countDownLatch);
        } else {
            PlayBillingManager.backUpPurchaseDataToDb(purchase);
            item = OrderDBExecutor.getInstance().getOrderByPurchase(purchase);
            if (item != null) {
                commitToBuyServer(item, countDownLatch);
            } else {
                countDownLatch.countDown();
            }
        }
    }

    /**
     * Consumes one purchase and reports the result. On success, the matching order is sent to the
     * purchase server. On failure, it calls itself again with currentTime + 1, and after the last
     * failed retry it releases the latch count so the waiting step can continue.
     */
    public void consume(final Purchase purchase, final int currentTime, final CountDownLatch countDownLatch) //消耗未消耗的订单对象。
    {
        if (mBillingClient == null) {
            return;
        }
        mBillingClient.consumeAsync(ConsumeParams.b()
                .setPurchaseToken(purchase.j())
                .a(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Map<String, Object> data = PlayBillingManager.wrapBillResult(billingResult);
                data.put("purchase", purchase.toString());
                data.put("purchase_token", purchaseToken);
                reportPayPathOnFixService(99990061L, data);
                if (billingResult.b() == 0) {
                    onConsumeOrAcknowledgeSuccess(purchase, countDownLatch);
                } else {
                    // The retry is issued from inside the callback, so attempts run one after
                    // another rather than in parallel.
                    if (currentTime < MAX_RETRY_TIME) {
                        consume(purchase, currentTime + 1, countDownLatch);
                    } else {
                        countDownLatch.countDown();
                    }
                }
            }
        });
    }

    /**
     * Same flow as consume, but for acknowledgement; both share onConsumeOrAcknowledgeSuccess and
     * the same retry bound.
     */
    public void acknowledge(final Purchase purchase, final int currentTime, final CountDownLatch countDownLatch) //确定未确认的订阅对象
    {
        if (mBillingClient == null) {
            return;
        }
        mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.b()
                .setPurchaseToken(purchase.j())
                .a(), new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Map<String, Object> data = PlayBillingManager.wrapBillResult(billingResult);
                data.put("purchase", purchase.toString());
                reportPayPathOnFixService(99990062L, data);
                if (billingResult.b() == 0) {
                    onConsumeOrAcknowledgeSuccess(purchase, countDownLatch);
                } else {
                    if (currentTime < MAX_RETRY_TIME) {
                        acknowledge(purchase, currentTime + 1, countDownLatch);
                    } else {
                        countDownLatch.countDown();
                    }
                }
            }
        });
    }

    private void processInAppPurchases(List<Purchase> purchasesList) { //处理未消耗的订单对象，最后调用下一个步骤，获取sub商品
        if (purchasesList == null || purchasesList.size() == 0) {
            goStep(MSG_SEARCH_SUB);
            return;
        }
        // One count per purchase in the list. Each purchase releases its count either here, when
        // h() is not 1 or its signature fails, or later through consume. Example: with three
        // purchases of which one is valid with h() 1, two counts are released in the loop and the
        // last one by consume's callback.
        CountDownLatch countDownLatch = new CountDownLatch(purchasesList.size());
        for (final Purchase purchase : purchasesList) {
            // Every purchase is backed up first, including those skipped below, so the database
            // holds a row for each queried purchase.
            PlayBillingManager.backUpPurchaseDataToDb(purchase);
            if (purchase.h() == 1) {
                if (isSignatureValid(purchase)) {
                    // State 3 is written before consuming. If the pass ends before the consume
                    // callback, a later handleOnDB finds the order in state 3 and consumes it from
                    // the database.
                    OrderDBExecutor.getInstance().markOrderStateByOrderToken(3, purchase.j());
                    consume(purchase, 0, countDownLatch);
                    continue;
                }
            }
            countDownLatch.countDown();
        }
        try {
            // Blocks this pool thread with no timeout until every purchase has released its count;
            // meanwhile the watchdog message can still end the service.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        goStep(MSG_SEARCH_SUB);
    }

    private void processSubPurchases(List<Purchase> purchasesList) {
        if (purchasesList == null || purchasesList.size() == 0) { //处理未确认的订阅对象，最后调用下一个步骤，获取inapp历史记录
            goStep(MSG_HISTORY_INAPP);
            return;
        }
        // Same latch pattern as the in-app step: one count per purchase, released directly in the
        // loop or by acknowledge.
        CountDownLatch countDownLatch = new CountDownLatch(purchasesList.size());
        Set<Purchase> purchaseSet = new HashSet<>();
        purchaseSet.addAll(purchasesList);
        for (final Purchase purchase : purchasesList) {
            PlayBillingManager.backUpPurchaseDataToDb(purchase);

            if (purchase.h() == 1) {
                if (isSignatureValid(purchase)) {
                    // When n() is false, the order gets state 4 and is acknowledged. When n() is
                    // true, the order is marked complete at once and its count is released in the
                    // loop.
                    if (!purchase.n()) {
                        OrderDBExecutor.getInstance().markOrderStateByOrderToken(4, purchase.j());
                        acknowledge(purchase, 0, countDownLatch);
                        continue;
                    } else {
                        OrderDBExecutor.getInstance().markOrderCompleteByOrderToken(purchase.j());
                    }
                }
            }
            countDownLatch.countDown();
        }

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        goStep(MSG_HISTORY_INAPP);
    }


    private void searchInAppProduct() //获取未消耗的订单对象（inapp），
    {
        if (mBillingClient == null) {
            return;
        }
        // The callback reports the result and always moves on to MSG_CONSUME_INAPP with the
        // returned list, whatever b() returned.
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.a().setProductType("inapp")
                .a(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
                Map<String, Object> data = PlayBillingManager.wrapBillResult(billingResult);
                data.put("purchases_inapp", ConverterUtils.toPurchaseJson(purchasesList));
                reportPayPathOnFixService(99990090L, data);
                if (billingResult.b() != 0) {
                }
                goStep(MSG_CONSUME_INAPP, purchasesList);
            }
        });
    }

    /**
     * True only when isFeatureSupported for subscriptions returns a b() of 0; a null client counts
     * as unsupported.
     */
    private boolean isSubscriptionSupported() {
        if (mBillingClient == null) {
            return false;
        }
        int responseCode = mBillingClient.isFeatureSupported("subscriptions")
                .b();
        return responseCode == 0;
    }

    private void searchSubProduct() //获取未确认的订阅对象
    {
        if (mBillingClient == null) {
            return;
        }
        if (isSubscriptionSupported()) {
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.a().setProductType("subs")
                    .a(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
                    Map<String, Object> data = PlayBillingManager.wrapBillResult(billingResult);
                    data.put("purchases_sub", ConverterUtils.toPurchaseJson(purchasesList));
                    reportPayPathOnFixService(99990090L, data);
                    if (billingResult.b() != 0) {
                    }
                    goStep(MSG_ACKNOWLEDGE_SUB, purchasesList);
                }
            });
        } else {
            // Without subscription support, the acknowledgement step is skipped and the pass goes
            // straight to the in-app history query.
            goStep(MSG_HISTORY_INAPP);
        }
    }

    /**
     * The finally block in the callback moves on to the subscription history step even if handling
     * the records throws, so a failed upload does not stop the chain.
     */
    private void searchHistoryInApp() {
        if (mBillingClient == null) {
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("skuType", "inapp");
        reportPayPathOnFixService(99990094L, data);

        mBillingClient.queryPurchaseHistoryAsync(
                QueryPurchaseHistoryParams.a()
                        .setProductType("inapp")
                        .a(), new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                        try {
                            handleOnPurchaseHistory(billingResult, list, "inapp");
                        } finally {
                            goStep(MSG_HISTORY_SUB);
                        }
                    }
                });
    }

    /**
     * Reports the start event, then queries subscription history when a client is held; the
     * callback's finally block moves on to MSG_CALL_BACK_DB whatever happens while handling the
     * records.
     */
    private void searchHistorySub() {

        Map<String, Object> data = new HashMap<>();
        data.put("skuType", "subs");
        reportPayPathOnFixService(99990094L, data);

        QueryPurchaseHistoryParams.Builder queryBuilder =
                QueryPurchaseHistoryParams.a()
                        .setProductType("subs");
        if (mBillingClient != null) {
            mBillingClient.queryPurchaseHistoryAsync(queryBuilder.a(), new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                    try {
                        handleOnPurchaseHistory(billingResult, list, "subs");
                    } finally {
                        goStep(MSG_CALL_BACK_DB);
                    }
                }
            });
        }
    }

    /**
     * Passes the start position, or "" when there were no extras, as the log position id, and this
     * service as the reporter.
     */
    private void handleOnPurchaseHistory(@NonNull BillingResult t, List<PurchaseHistoryRecord> records, String skuType) {
        commitHistoryData(t, records, skuType, startFixParams == null ? "" : startFixParams.getString("fixStartPosition"), this);
    }


    /**
     * Uploads a purchase history list only when it differs from the last known one. When a
     * reporter is given, it always reports the raw result first, then stops if b() is not 0 or the
     * list is null or empty. Otherwise it hashes the records' JSON with MD5 and compares the hash,
     * ignoring case, with the one stored in preferences for that type; a match skips the upload
     * except in debug builds.
     */
    public static void commitHistoryData(@NonNull BillingResult t, List<PurchaseHistoryRecord> records, String skuType, String logPositionId, GooglePayReporter googlePayReporter) {
        if (googlePayReporter != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("skuType", skuType);
            data.put("code", t.b());
            data.put("msg", t.a());
            // The records are turned into JSON here for the event and again below for the hash;
            // "null or empty" marks a missing list.
            data.put("result", (records == null || records.isEmpty()) ? "null or empty" : ConverterUtils.toPurchaseHistoryJson(records));
            googlePayReporter.reportPayPath(99990095L, data);
        }
        if (t.b() != 0) return;
        if (records == null || records.isEmpty()) return;
        String jsonStr = ConverterUtils.toPurchaseHistoryJson(records);
        String newHistoryMd5 = new Md5Util().md5(jsonStr);
        // The comparison ignores case, so the "inapp" passed by searchHistoryInApp selects the
        // in-app key, and any other type, such as "subs", selects the subscription key.
        boolean isInApp = "InApp".equalsIgnoreCase(skuType);
        String oldHistoryMd5 = "";
        // Preferences are read only once they are initialized; before that, the stored hash stays
        // "".
        if (PreferenceHelper.initialized) {
            oldHistoryMd5 = PreferenceHelper.getPreferences().getString(isInApp ? PreferenceKeys.KEY_INAPP_HISTORY_MD5 : PreferenceKeys.KEY_SUBS_HISTORY_MD5, "");
        }
        if (googlePayReporter != null) {
            try {
                Map<String, Object> data = new HashMap<>();
                data.put("skuType", skuType);
                data.put("newMd5", newHistoryMd5);
                data.put("oldMd5", oldHistoryMd5);
                googlePayReporter.reportPayPath(99990093L, data);
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            }
        }
        // Example: equal new and stored hashes in a release build return here; in a debug build,
        // or when the hashes differ, the history is sent with the new hash and the position id.
        if (!AppConfig.debug && oldHistoryMd5.equalsIgnoreCase(newHistoryMd5)) {
            return;
        }
        // The new hash is handed on with the upload; this method does not store it itself.
        PayManager.commitHistoryData(jsonStr, skuType, AppConfig.getUserId(), newHistoryMd5, logPositionId);
    }

    /**
     * Final step; it runs on a pool thread and blocks. First it retries consume or acknowledge for
     * orders the database lists as not completed, waiting at most 10 seconds. Then it sends every
     * order in status 2 to the purchase server and waits for all of them. Any throwable from the
     * second part is logged, and goEnd still runs.
     */
    @WorkerThread
    private void handleOnDB() {
        List<OrderItem> calledOrderItems = OrderDBExecutor.getInstance().getOrdersNotCompleted();
        handleOnCalledOrders(calledOrderItems);
        List<OrderItem> notCalledOrderItems = OrderDBExecutor.getInstance().getOrdersByStatus(2);

        try {
            if (notCalledOrderItems != null && !notCalledOrderItems.isEmpty()) {
                CountDownLatch countDownLatch = new CountDownLatch(notCalledOrderItems.size());
                for (OrderItem datum : notCalledOrderItems) {
                    commitToBuyServer(datum, countDownLatch);
                }

                // Each commitToBuyServer call releases its count before returning, so this wait
                // ends once the loop has finished.
                countDownLatch.await();
            }
        } catch (Throwable e) {
            LogUtils.logThrowable(e);
        }


        goEnd();
    }

    private void handleOnCalledOrders(List<OrderItem> calledOrders) { //处理数据库中未完成的订单对象（消耗或确认）
        if (calledOrders != null && calledOrders.size() > 0) {
            int size = calledOrders.size();
            // Sized to the whole list, including null entries and unreadable rows, which release
            // their count at once.
            CountDownLatch countDownLatch = new CountDownLatch(size);
            Purchase purchase = null;
            for (OrderItem calledOrder : calledOrders) {
                if (calledOrder == null) {
                    countDownLatch.countDown();
                    continue;
                }
                try {
                    // Rebuilds the Purchase from the stored JSON and signature; a JSONException
                    // skips the order.
                    purchase = new Purchase(calledOrder.purchaseInfo, calledOrder.signature);
                } catch (JSONException e) {
                    e.printStackTrace();
                    purchase = null;
                }
                if (purchase == null) {
                    countDownLatch.countDown();
                    continue;
                }
                // Orders are routed by their stored state: 3 goes to consume, 4 goes to
                // acknowledge, and any other state gets both calls without the latch. Entries
                // whose h() is not 1 only release their count.
                if (purchase.h() == 1) {
                    if (calledOrder.state == 3) {
                        consumeFromDB(purchase, calledOrder, countDownLatch);
                    } else if (calledOrder.state == 4) {
                        acknowledgeFromDB(purchase, calledOrder, countDownLatch);
                    } else {
                        consumeFromDB(purchase, calledOrder, null);
                        acknowledgeFromDB(purchase, calledOrder, null);
                    }

                } else {
                    countDownLatch.countDown();
                }
            }

            try {
                // The wait is capped at 10 seconds, so slow or unanswered billing calls, and
                // entries whose count is never released here, cannot hold the final step forever.
                countDownLatch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one order to the purchase server synchronously and deletes its row when the result is
     * 0. Orders without a cdOrderId are not sent and keep their row. The latch count is released
     * on every path, whether or not the order was sent.
     */
    private void commitToBuyServer(OrderItem datum, CountDownLatch countDownLatch) {

        // Purchase JSON and signature are Base64-encoded without line breaks for both the request
        // and the event; getBytes() uses the platform default charset, which is UTF-8 on Android.
        String purchaseInfo = Base64.encodeToString(datum.purchaseInfo.getBytes(), Base64.NO_WRAP);
        String signature = Base64.encodeToString(datum.signature.getBytes(), Base64.NO_WRAP);
        if (!TextUtils.isEmpty(datum.cdOrderId)) {
            int result = PayManager.commitToBuyServerSync(datum.jumpUrl, datum.orderId, datum.cdOrderId, purchaseInfo, signature);
            if (result == 0) {
                OrderDBExecutor.getInstance().deleteOrderSync(datum);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("cdOrderId", datum.cdOrderId);
            data.put("jumpUrl", datum.jumpUrl);
            data.put("originData", purchaseInfo);
            data.put("signature", signature);
            data.put("result", result);

            reportPayPathOnFixService(99990070L, data);

        }
        countDownLatch.countDown();
    }

    /**
     * Checks the purchase's d() and l() against the app's public key through
     * Security.verifyPurchase. Any Throwable is logged and counted as invalid, so that purchase is
     * skipped rather than consumed or acknowledged.
     */
    private boolean isSignatureValid(Purchase purchase) {
        try {
            boolean result = Security.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.d(), purchase.l());
            return result;
        } catch (Throwable t) {
            LogUtils.logThrowable(t);
            return false;
        }
    }

    /**
     * Consume path for orders loaded from the database. A result of 0 or 8 marks the order
     * complete by the token from the callback. A result of 5 switches the stored state to 4, so a
     * later pass tries acknowledging instead. Other results leave the row as it is. When a latch
     * is given, its count is released even if the result is null.
     */
    @WorkerThread
    private void consumeFromDB(final Purchase purchase, final OrderItem orderItem, final CountDownLatch countDownLatch) {
        if (mBillingClient == null) {
            return;
        }
        mBillingClient.consumeAsync(ConsumeParams.b()
                .setPurchaseToken(purchase.j())
                .a(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult != null) {
                    final Map<String, Object> data = PlayBillingManager.wrapBillResult(billingResult);
                    data.put("purchase", purchase.toString());
                    data.put("purchase_token", purchaseToken);
                    data.put("order_item", JSON.toJSONString(orderItem));
                    reportPayPathOnFixService(999900611L, data);
                    int code = billingResult.b();
                    if (code == 0 || code == 8) {
                        OrderDBExecutor.getInstance().markOrderCompleteByOrderToken(purchaseToken);
                    } else if (code == 5) {
                        OrderDBExecutor.getInstance().markOrderStateByOrderToken(4, purchase.j());
                    }
                }
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    /**
     * Acknowledgement counterpart of consumeFromDB. If n() is already true, nothing is sent and
     * the order is marked complete at once. Otherwise, a result of 0 or 8 marks it complete, and a
     * result of 5 switches the stored state to 3, so a later pass tries consuming instead.
     */
    private void acknowledgeFromDB(final Purchase purchase, final OrderItem orderItem, final CountDownLatch countDownLatch) {
        if (mBillingClient == null) {
            return;
        }
        if (!purchase.n()) {
            mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.b()
                    .setPurchaseToken(purchase.j())
                    .a(), new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult != null) {
                        Map<String, Object> data = PlayBillingManager.wrapBillResult(billingResult);
                        data.put("purchase", purchase.toString());
                        data.put("order_item", JSON.toJSONString(orderItem));
                        reportPayPathOnFixService(999900621L, data);

                        int responseCode = billingResult.b();
                        if (responseCode == 0 || responseCode == 8) {
                            OrderDBExecutor.getInstance().markOrderCompleteByOrderToken(purchase.j());
                        } else if (responseCode == 5) {
                            OrderDBExecutor.getInstance().markOrderStateByOrderToken(3, purchase.j());
                        }
                    }
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                }
            });
        } else {
            OrderDBExecutor.getInstance().markOrderCompleteByOrderToken(purchase.j());
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }

    /**
     * Builds the event map in a fixed order: position, then the caller's data, then fixOrder 1,
     * then every start extra. Later puts win, so a start extra with the same name as a data key,
     * or as "position", replaces it. Every event is tracked under the name "CdGooglePayPath".
     */
    private void reportPayPathOnFixService(long position, Map<String, Object> data) {
        Map<String, Object> target = new HashMap<>();
        target.put("position", position);
        if (data != null) {
            target.putAll(data);
        }
        target.put("fixOrder", 1);
        if (startFixParams != null) {
            Set<String> keys = startFixParams.keySet();
            for (String key : keys) {
                target.put(key, startFixParams.get(key));
            }
        }
        AnalyticsReporter.trackEvent("CdGooglePayPath", target);
    }

    /**
     * Lets shared code such as commitHistoryData report through this service, which adds the
     * fixOrder flag and the start extras.
     */
    @Override
    public void reportPayPath(long position, Map<String, Object> data) {
        reportPayPathOnFixService(position, data);
    }
}
