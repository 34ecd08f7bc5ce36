/*
 * Runs one Google Play purchase as a short-lived activity and returns the outcome to its caller
 * through setResult. onCreate reads the item and pay parameters, checks that there is a user and a
 * pay channel, and asks PayManager to create a server order. The result comes back through the
 * OrderObservable observer in update, which stores orderId and jumpUrl and opens the billing
 * connection. The listener then starts an in-app or subscription purchase, consumes or
 * acknowledges matching purchases, and commits them to the server. Success finishes with
 * RESULT_OK; every failure path goes through onError, which echoes the request parameters back to
 * the caller.
 */
package com.fenberen.pay.google.billing;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.IPayCallback;
import com.fenberen.pay.base.OrderObservable;
import com.fenberen.pay.base.PayConfigs;
import com.fenberen.pay.base.PayManager;
import com.fenberen.pay.base.data.PayCreateOrderResult;
import com.fenberen.pay.base.data.PayParameterData;
import com.fenberen.pay.google.LayoutRes2;
import com.fenberen.pay.google.billing.local.OrderDBExecutor;
import com.fenberen.pay.google.billing.local.OrderFixer;
import com.fenberen.pay.google.billing.local.OrderItem;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.common.record.RecordHelper;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.PayBaseActivity;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.db.execute.DbCallback;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.user.UserManager;
import app.config.AppConfig;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.resource.dynamic.ErrorReporter;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.tracking.TrackingUtils;
import payment.PayConstants2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements Observer only to receive the order-creation result: createOrder registers this
 * instance with OrderObservable, and update unregisters it once its own result arrives.
 */
public class GooglePlayBillingPayActivity extends PayBaseActivity implements Observer {
    /**
     * These keys store the server order id and jump URL in the saved instance state, so a
     * recreated activity can tell whether an order already exists.
     */
    public static final String KEY_ORDER_ID = "KEY_ORDER_ID";
    public static final String KEY_JUMP_URL = "KEY_JUMP_URL";
    /**
     * Set by onPayStart while the billing flow is showing, and cleared 5 seconds after
     * onPurchasesUpdated by delayEnableBackPress; while it is true, onBackPressed does nothing.
     */
    boolean disableBackPress = false;
    private PlayBillingManager mPlayBillingManager;
    private String mItemId = "";
    /**
     * An empty value selects an in-app purchase that is consumed; any other value selects a
     * subscription that is acknowledged.
     */
    private String mShopItemId = "";
    /**
     * A free-form money string that is only turned into a number by getPriceFromString for
     * analytics.
     */
    private String mPayMoney = "0";
    private String mConfigId = "";
    private String mCouponId = "";
    /**
     * mLastItemId and mLastToken are passed unchanged to purchaseSubs, together with the new
     * subscription item.
     */
    private String mLastItemId = "";
    private String mLastToken = "";
    private String mPaySource = "";
    private String mPageSource = "";
    private String customData = "";
    /**
     * Server order id set in update; onPurchaseItemOwned may replace it with the id from the
     * purchase's account identifiers before consuming.
     */
    private String orderId;
    private String jumpUrl;
    /**
     * True when onCreate received a saved bundle; together with an empty orderId it stops a new
     * order and a new purchase from starting.
     */
    private boolean fromRecreate = false;

    public boolean checkNecessaryParam() {
        // Passes when either a logged-in user or a pay user id exists, and pay code type 12
        // resolves to a channel; createOrder relies on the same channel lookup.
        if (UserManager.getInstance().getUserInfo() != null || !TextUtils.isEmpty(PayManager.getInstance().getPayUserId())) {
            PayConfigs.Channel channel = PayManager.getInstance().getPayChannelItemByPayCodeType(12, -1);
            if (channel != null) {
                return true;
            }
        }
        return false; // no user or no pay channel
    }

    @Override
    public void onBackPressed() {
        if (disableBackPress) {
            return;
        }
        super.onBackPressed();
    }

    // region 生命周期
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // Calls are throttled through ClickUtils, so a repeated launch finishes at once without
        // setting any result.
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent == null) {
            onError();
            return;
        }
        if (!ClickUtils.isClickAllowed(1024011, 2000)) {
            finish();
            return;
        }
        // A recreated activity restores every field from the bundle written by
        // onSaveInstanceState; a fresh one reads the intent extras under the same key names.
        fromRecreate = (bundle != null);
        if (bundle != null) {
            mItemId = bundle.getString("itemId");
            mShopItemId = bundle.getString("shopItemId");
            mPayMoney = bundle.getString("money");
            mConfigId = bundle.getString("configId");
            mCouponId = bundle.getString("couponId");
            mLastItemId = bundle.getString("last_item_id");
            mLastToken = bundle.getString("last_token");
            mPaySource = bundle.getString("pay_source");
            mPageSource = bundle.getString("page_source");
            customData = bundle.getString("custom_data");

            orderId = bundle.getString(KEY_ORDER_ID);
            jumpUrl = bundle.getString(KEY_JUMP_URL);
        } else {
            mItemId = intent.getStringExtra("itemId");
            mShopItemId = intent.getStringExtra("shopItemId");
            // A missing shop id or "0" becomes "", so both mean an in-app purchase from here on.
            if (TextUtils.isEmpty(mShopItemId) || mShopItemId.equalsIgnoreCase("0")) {
                mShopItemId = "";
            }
            mPayMoney = intent.getStringExtra("money");
            mConfigId = intent.getStringExtra("configId");
            mCouponId = intent.getStringExtra("couponId");
            mLastItemId = intent.getStringExtra("last_item_id");
            mLastToken = intent.getStringExtra("last_token");
            mPaySource = intent.getStringExtra("pay_source");
            mPageSource = intent.getStringExtra("page_source");
            customData = intent.getStringExtra("custom_data");
        }

        // Without an item id, user or channel, nothing is connected and the caller gets
        // RESULT_CANCELED.
        if (TextUtils.isEmpty(mItemId) || !checkNecessaryParam()) {
            onError();
            return;
        }

        mPlayBillingManager = PlayBillingManager.create(GooglePlayBillingPayActivity.this);
        // Assigns a static field on Security, so the key is shared by everything that reads it,
        // not only by this activity.
        Security.BASE_64_ENCODED_PUBLIC_KEY = getString(LayoutRes2.string.google_base64EncodedPublicKey);
        mPlayBillingManager.registerOnPlayBillingListener(mOnPlayBillingListener);
        if (AppConfig.getInstance().isTestOrderAbnormalExit()) {
            ToastUtil.showDebugToast("测试情况，订单强制异常退出。由补单完成订单流程");
        }
        // When recreated without an order id, only the billing connection is reopened;
        // handleStartPurchase then returns early, so no new order or purchase begins. When
        // recreated with an order id, createOrder runs again.
        if (fromRecreate && !StringUtil.isNotEmpty(orderId)) {
            mPlayBillingManager.startDataSourceConnections();
        } else {
            createOrder();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the observer here covers an activity that is closing before update has arrived.
        OrderObservable.getInstance().deleteObserver(this);
        if (mPlayBillingManager != null) {
            mPlayBillingManager.unregisterOnPlayBillingListener();
            mPlayBillingManager.endDataSourceConnections();
        }
        reportPayPathOnActivity(99990099L, null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in onCreate's bundle branch; renaming one on only one
        // side loses that value on recreation.
        outState.putString("itemId", mItemId);
        outState.putString("shopItemId", mShopItemId);
        outState.putString("money", mPayMoney);
        outState.putString("configId", mConfigId);
        outState.putString("couponId", mCouponId);
        outState.putString("last_item_id", mLastItemId);
        outState.putString("last_token", mLastToken);
        outState.putString("pay_source", mPaySource);
        outState.putString("page_source", mPageSource);
        outState.putString("custom_data", customData);

        outState.putString(KEY_ORDER_ID, orderId);
        outState.putString(KEY_JUMP_URL, jumpUrl);
    }
    // endregion

    private void createOrder() {
        // The observer is added before the order request, so a result published for this caller
        // reaches update. hashCode() is passed as the caller id that update compares with
        // callerHashCode. For item coins_100 the business info is "<package name>|coins_100".
        reportRequest();
        showWait();
        OrderObservable.getInstance().addObserver(this);
        PayConfigs.Channel channel = PayManager.getInstance().getPayChannelItemByPayCodeType(12, -1);
        String businessInfo = getPackageName() + "|" + mItemId;
        if (channel != null) {
            PayParameterData payParameterData = new PayParameterData(mItemId, mShopItemId, mPayMoney, "", mCouponId);
            payParameterData.paySource = mPaySource;
            payParameterData.customData = customData;
            PayManager.getInstance().createOrder(12, channel.PayType, channel.PayId, businessInfo, payParameterData, hashCode());
        }
    }

    private void delayEnableBackPress() {
        // A weak reference lets the delayed task skip an activity that has already been destroyed,
        // instead of keeping it alive for 5 seconds.
        final WeakReference weakReference = new WeakReference(this);
        ThreadHelper.postDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                GooglePlayBillingPayActivity activity = (GooglePlayBillingPayActivity) weakReference.get();
                if (ActivityUtils.isDestroyed(activity)) return;
                activity.disableBackPress = false;
            }
        }, 5000);

    }

    private void handleStartPurchase() {
        // Same guard as in onCreate: a recreated activity with no order id does not start a
        // purchase when billing setup succeeds.
        if (fromRecreate && !StringUtil.isNotEmpty(orderId)) {
            return;
        }
        // Both values come from update; without them the purchase can't be tied to a server order.
        if (TextUtils.isEmpty(jumpUrl) || TextUtils.isEmpty(orderId)) {
            onError();
            return;
        }
        if (TextUtils.isEmpty(mShopItemId)) {
            mPlayBillingManager.purchaseInApp(GooglePlayBillingPayActivity.this, mItemId, orderId);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("subscriber_id", PayManager.getInstance().getPayUserId());
            AnalyticsManager.getAnalyticsApi().logEvent("IDENTITY_SUBSCRIBE", map);
            mPlayBillingManager.purchaseSubs(GooglePlayBillingPayActivity.this, mItemId, orderId, mLastItemId, mLastToken);
        }
    }

    /**
     * Called from the listener after consume or acknowledge succeeds, or straight from
     * consumePurchaseItem for a subscription that is already acknowledged. The local orderId
     * declared below shadows the field, so from that point the name means the account-identifier
     * id and not the server order id.
     */
    public void onConsumeOrAcknowledgeSuccess(final Purchase purchase) {
        if (AppConfig.getInstance().isTestOrderAbnormalExitOnConsume()) {
            ToastUtil.showDebugToast("测试情况，订单强制异常退出。由补单完成订单流程");
            onError();
            return;
        }
        OrderFixer.updateOrderInfo(purchase);
        String cdOrderId = "";
        String googlePurchaseInfo = "";
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            // The record id is the account-identifier value when it is non-empty; otherwise it is
            // purchase.getOrderId(). Either way the record is Base64 of
            // "originalJson|signature|id" with NO_WRAP, so it contains no line breaks.
            cdOrderId = accountIdentifiers.a();
            if (!TextUtils.isEmpty(cdOrderId)) {
                googlePurchaseInfo = Base64.encodeToString((purchase.getOriginalJson() + "|" + purchase.getSignature() + "|" + cdOrderId).getBytes(), Base64.NO_WRAP);
            }
        }
        if (TextUtils.isEmpty(googlePurchaseInfo)) {
            googlePurchaseInfo = Base64.encodeToString((purchase.getOriginalJson() + "|" + purchase.getSignature() + "|" + purchase.getOrderId()).getBytes(), Base64.NO_WRAP);
        }
        PayManager.commitGoogleOrderRecord(googlePurchaseInfo, mCouponId);
        // Purchase JSON and signature are each Base64-encoded on their own for commitToBuyServer,
        // apart from the combined record above.
        final String purchaseInfo = Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP);
        final String signature = Base64.encodeToString(purchase.getSignature().getBytes(), Base64.NO_WRAP);
        final String orderId = cdOrderId;

        // Only a confirmed server commit deletes the local order record and reports success;
        // failure and cancel both end in onError and leave the record in place.
        IPayCallback payCallback = new IPayCallback() {
            @Override
            public void success() {
                OrderFixer.deleteOrderInfo(purchase);
                rechargeSuccess();
            }

            @Override
            public void failed(int errorCode, String errorReason) {
                onError();
            }

            @Override
            public void cancel() {
                onError();
            }
        };
        // With no account-identifier id, the jump URL and server order id come from the OrderItem
        // saved earlier by consumePurchaseItem; if no item is found, the activity ends in onError.
        if (TextUtils.isEmpty(orderId)) {
            OrderFixer.findOrderByPurchase(purchase, new DbCallback() {
                @Override
                public void onComplete(Object data) {
                    if (data instanceof OrderItem) {
                        OrderItem item = (OrderItem) data;
                        PayManager.commitToBuyServer(item.jumpUrl
                                , purchase.getOrderId(), item.cdOrderId, purchaseInfo, signature, payCallback);
                    } else {
                        onError();
                    }
                }
            });
        } else {
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("purchase", purchase.toString());
            extra.put("signature", signature);
            reportPayPathOnActivity(99990065L, extra);
            PayManager.commitToBuyServer(jumpUrl, purchase.getOrderId(), orderId, purchaseInfo, signature, payCallback);
        }
    }

    private void facebookLog(Purchase purchase) {
        Map<String, String> map = new HashMap<>();
        // The price comes from mPayMoney, and the currency is always reported as USD whatever the
        // money string holds.
        map.put("price", String.valueOf(getPriceFromString()));
        map.put("currency", "USD");
        AnalyticsManager.getAnalyticsApi().logEvent(this, "TYPE_PURCHASE", map);

        if (AppConfig.getInstance().isDebugLogEnabled()) {
            ErrorReporter.logDebug("========================facebook 订单统计结束=");
        }
    }

    // region utilis
    private void consumePurchaseItem(final Purchase purchase) {
        // The id saved with the order is the account-identifier value when it is present,
        // otherwise the field orderId. It is stored, together with jumpUrl, before consume or
        // acknowledge, so that onConsumeOrAcknowledgeSuccess can find it with findOrderByPurchase.
        facebookLog(purchase);
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        String id = orderId;
        if (accountIdentifiers != null) {
            String cdOrderId = accountIdentifiers.a();
            if (!TextUtils.isEmpty(cdOrderId)) {
                id = cdOrderId;
            }
        }
        OrderFixer.saveOrderInfo(purchase
                , mCouponId
                , mConfigId
                , id
                , jumpUrl);
        Map<String, Object> extra = new HashMap<>();
        if (TextUtils.isEmpty(mShopItemId)) { // consume the purchase
            logPurchaseEvent(purchase, "inapp");
            extra.put("skuType", "inapp");
            extra.put("isAcknowledged", false);
            if (mPlayBillingManager != null) {
                // The order-state update runs on a background executor while consume is called
                // right away on this thread, so the two are not ordered against each other.
                NetExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        OrderDBExecutor.getInstance().markOrderStateByOrderToken(3, purchase.getPurchaseToken());
                    }
                });
                mPlayBillingManager.consume(purchase, 0);
            }
        } else {
            logPurchaseEvent(purchase, "subs");
            extra.put("skuType", "subs");
            extra.put("isAcknowledged", purchase.isAcknowledged());
            extra.put("purchaseState", purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);

            // Only purchases in the PURCHASED state move on; a subscription in any other state is
            // reported below and nothing else happens.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Subscriptions purchase acknowledgement
                if (!purchase.isAcknowledged()) {
                    if (mPlayBillingManager != null) {
                        NetExecutor.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                OrderDBExecutor.getInstance().markOrderStateByOrderToken(4, purchase.getPurchaseToken());
                            }
                        });
                        mPlayBillingManager.acknowledge(purchase, 0);
                    }
                } else {
                    // An already acknowledged subscription skips the billing call and goes
                    // straight to the server commit.
                    onConsumeOrAcknowledgeSuccess(purchase);
                }
            }
        }
        reportPayPathOnActivity(99990060L, extra);
    }

    private void logPurchaseEvent(Purchase purchase, String sku) {
        String userId = "";
        // A failing user-id lookup is ignored, and an empty user id is sent instead.
        try {
            userId = PayManager.getInstance().getPayUserId();
        } catch (Throwable e) {
        }
        String price = String.valueOf(getPriceFromString());
        String purchaseInfo = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        Map<String, String> map = new HashMap<>();
        map.put("name", "");
        map.put("userId", userId);
        map.put("price", price);
        map.put("currency", "USD");
        map.put("purchaseOriginJson", purchaseInfo);
        map.put("signature", signature);
        map.put("gpOrderId", purchase.getOrderId());
        map.put("purchaseToken", purchase.getPurchaseToken());
        // "inapp" selects the in-app event; "subs", or any other value, selects the subscription
        // event.
        if (sku == "inapp") {
            AnalyticsManager.getAnalyticsApi().logEvent(this, "TYPE_PURCHASE_INAPP", map);
        } else {
            AnalyticsManager.getAnalyticsApi().logEvent(this, "TYPE_PURCHASE_SUBSCRIBE", map);
        }
    }

    private double getPriceFromString() {
        double price = 0;
        try {
            // "4.99" parses directly to 4.99. "US$5" fails, every non-digit is stripped to leave
            // "5", and the result is 5.0. If both parses fail, the price stays 0.
            price = Double.valueOf(mPayMoney);
        } catch (Throwable e) {
            Matcher matcher = Pattern.compile("[^0-9]").matcher(mPayMoney);
            try {
                price = Float.valueOf(matcher.replaceAll("").trim());
            } catch (Throwable t) {
            }
        }
        return price;
    }

    private void onError() {
        // Failures with no specific code return RESULT_CANCELED to the caller.
        onError(RESULT_CANCELED);
    }

    private void onError(int resultCode) {
        // The result intent echoes the request parameters and pay code "12", so the caller can
        // tell which purchase failed.
        hideWait();
        ToastUtil.showToast(LayoutRes2.string.pay_failed);
        Intent data = new Intent();
        data.putExtra("configId", mConfigId);
        data.putExtra("itemId", mItemId);
        data.putExtra("couponId", mCouponId);
        data.putExtra("shopItemId", mShopItemId);
        data.putExtra("money", mPayMoney);
        data.putExtra("pay_code", "12");
        data.putExtra("pay_source", mPaySource);
        data.putExtra("page_source", mPageSource);
        data.putExtra("custom_data", customData);
        setResult(resultCode, data);
        finish();
    }

    private void rechargeSuccess() {
        hideWait();
        // Observers get customData before the activity finishes. The success result carries no
        // data intent, unlike onError.
        GoogleRechargeObservable.getInstance().notifyGoogleRechargeSuccess(customData);
        setResult(RESULT_OK);
        ToastUtil.showToast(LayoutRes2.string.pay_success);
        finish();
    }

    private void reportPayPathOnActivity(long type, Map<String, Object> para) {
        // The base map always carries the order identity and the step number under "position";
        // entries in para are added last, so they override base keys that share a name.
        Map<String, Object> map = new HashMap<>();
        map.put("cdOrderId", orderId);
        map.put("itemId", mItemId);
        map.put("shopItemId", mShopItemId);
        map.put("couponId", mCouponId);
        map.put("position", type);
        map.put("jumpUrl", jumpUrl);
        if (para != null) {
            map.putAll(para);
        }
        AnalyticsReporter.reportEvent("CdGooglePayPath", map);
    }
    // endregion

    private void reportRequest() {
        // The request JSON is parsed, reported, and then released to ObjectPoolCenter, so reqObj
        // must not be used after release. A parse failure is printed and ignored and does not stop
        // order creation.
        try {
            Intent intent = getIntent();
            String reqJson = intent.getStringExtra("order_create_json");
            if (!TextUtils.isEmpty(reqJson)) {
                JSONObject reqObj = JSON.parseObject(reqJson);
                AnalyticsReporter.reportEvent("orderCreateAction", reqObj);
                ObjectPoolCenter.getInstance(JSONObject.class).release(reqObj);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // region observe
    @Override
    public void update(Observable o, Object arg) {
        // Only a successful result whose callerHashCode equals this activity's hash code is
        // accepted. Any other result, an exception such as a null entity, or a notification from
        // another Observable ends the activity through onError.
        if (o instanceof OrderObservable) {
            try {
                OrderObservable orderObservable = (OrderObservable) o;
                PayCreateOrderResult entity = orderObservable.getOrderData();
                if (entity.callerHashCode == hashCode() && entity.clientResult) {
                    orderObservable.deleteObserver(this);
                    orderId = entity.Parameter;
                    jumpUrl = entity.JumpUrl;
                    if (TextUtils.isEmpty(jumpUrl) || TextUtils.isEmpty(orderId)) {
                        AnalyticsReporter.reportBizEvent("PayBizError", "请求订单失败", "", RecordHelper.getInstance().getCurrentRecord(), "", null);
                        onError();
                        hideWait();
                        return;
                    }
                    // The jump URL is also kept in preferences under FIELD_JUMP_URL_GOOGLE,
                    // outside this activity's lifetime.
                    PreferenceHelper.getPreferences().putString("FIELD_JUMP_URL_GOOGLE", jumpUrl);
                    reportPayPathOnActivity(99990010L, null);

                    // Opening the connection leads to onBillingSetupSuccess, which calls
                    // handleStartPurchase with the orderId and jumpUrl set just above.
                    mPlayBillingManager.startDataSourceConnections();
                } else {
                    PayCreateOrderResult.Error error = entity.errorData;
                    if (error != null) {
                        reportOnOrderFail(error.errorCode, error.message);
                    }
                    onError();
                }
            } catch (Throwable e) {
                onError();
            }
        } else {
            onError();
        }
    }

    protected void reportOnOrderFail(int code, String msg) {
        String source = mPaySource;
        // Balances stay 0 when no user info is loaded, and the request JSON is "" when there is no
        // intent.
        long cdMoney = 0;
        long giftMoney = 0;
        UserInfoData userInfoData = UserManager.getInstance().getUserInfo();
        if (userInfoData != null) {
            cdMoney = userInfoData.money;
            giftMoney = userInfoData.giftMoney;
        }
        Intent intent = getIntent();
        TrackingUtils.trackOrderFail(source, "谷歌支付", cdMoney, giftMoney, intent == null ? "" : intent.getStringExtra("order_create_json"), code, msg);
    }

    private OnPlayBillingListener mOnPlayBillingListener = new OnPlayBillingListener() {
        // Callbacks from PlayBillingManager drive the whole purchase after order creation;
        // registered in onCreate and unregistered in onDestroy.
        @Override
        public void onBillingServiceDisconnected() {
            GooglePlayBillingPayActivity.this.onError();
        }

        @Override
        public void onBillingSetupSuccess() {
            handleStartPurchase();
        }

        // Starts the 5-second timer that re-enables the back press disabled in onPayStart.
        @Override
        public void onPurchasesUpdated() {
            delayEnableBackPress();
        }

        // Every purchase with a product id equal to mItemId, ignoring case, is consumed or
        // acknowledged. If none matches, the activity finishes without calling setResult, so the
        // caller gets Android's default RESULT_CANCELED.
        @Override
        public void onPurchaseSuccess(List<Purchase> purchases) {
            if (AppConfig.getInstance().isTestOrderAbnormalExit()) {
                ToastUtil.showDebugToast("测试情况，订单强制异常退出。由补单完成订单流程");
                GooglePlayBillingPayActivity.this.onError();
                return;
            }
            showWait();
            delayHideWait(5000);
            boolean isOrderMatched = false;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    List<String> productIds = purchase.getProducts();
                    for (String itemId : productIds) {
                        if (mItemId.equalsIgnoreCase(itemId)) {
                            isOrderMatched = true;
                            consumePurchaseItem(purchase);
                        }
                    }
                }
            }
            if (!isOrderMatched) {
                hideWait();
                finish();
            }
        }

        // Handles an item that is already owned. It matches products the same way as
        // onPurchaseSuccess, but first replaces the field orderId with the purchase's
        // account-identifier id when present, so the saved record and the reports use the id of
        // that earlier purchase.
        @Override
        public void onPurchaseItemOwned(List<Purchase> purchases) {
            if (mPlayBillingManager == null) {
                return;
            }
            showWait();
            delayHideWait(5000);
            boolean isOrderMatched = false;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    List<String> productIds = purchase.getProducts();
                    for (String itemId : productIds) {
                        if (mItemId.equalsIgnoreCase(itemId)) {

                            isOrderMatched = true;

                            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                            String fixOrderId = "";
                            if (accountIdentifiers != null) {
                                fixOrderId = accountIdentifiers.a();
                            }
                            if (!TextUtils.isEmpty(fixOrderId)) {
                                orderId = fixOrderId;
                            }
                            consumePurchaseItem(purchase);
                        }
                    }
                }
            }
            if (!isOrderMatched) {
                hideWait();
                finish();
            }
        }

        @Override
        public void onReport(long action, Map<String, Object> extra) {
            reportPayPathOnActivity(action, extra);
        }

        // Once the purchase flow is showing, back press is blocked and the wait indicator is
        // hidden.
        @Override
        public void onPayStart() {
            disableBackPress = true;
            hideWait();
        }

        @Override
        public void onConsumeOrAcknowledgeSuccess(Purchase purchase) {
            GooglePlayBillingPayActivity.this.onConsumeOrAcknowledgeSuccess(purchase);
        }

        @Override
        public void reportPayPath(long step, Map<String, Object> extra) {
            PayPathReporter.reportPath(this, step, extra);
        }

        // The failure is always tracked. A non-empty message adds a business error report, with
        // the Google Play services package version when that package is installed; a failed lookup
        // is ignored.
        @Override
        public void onError(int billingResponseCode, int providerResponseCode, String message, Throwable throwable) {
            reportOnOrderFail(providerResponseCode, message);
            if (!TextUtils.isEmpty(message)) {
                HashMap<String, Object> extra = new HashMap<>();
                extra.put("bizPayErrCode", providerResponseCode);
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo("com.google.android.gms", 0);
                    Map<String, Object> servicesData = new HashMap<>();
                    servicesData.put("versionName", packageInfo.versionName);
                    servicesData.put("versionCode", packageInfo.versionCode);
                    extra.put("bizGooglePayServiceInfo", JSON.toJSONString(servicesData));
                } catch (Throwable e) {
                }
                AnalyticsReporter.reportBizEvent("PayBizError", message, Log.getStackTraceString(throwable), RecordHelper.getInstance().getCurrentRecord(), "", extra);
            }
            // Only billing response code 5 maps to PayConstants2.RESULT_ERROR_CODE; every other
            // code returns RESULT_CANCELED (-1 would read as RESULT_OK).
            GooglePlayBillingPayActivity.this.onError(billingResponseCode == 5 ? PayConstants2.RESULT_ERROR_CODE : RESULT_CANCELED);
        }
    };
}
