/*
 * Connects the pay screens to the servers. Channel configuration is fetched into categoryList and
 * read by the lookup methods. Order creation and record uploads run on the NetExecutor pool, and
 * every result that has a listener or callback is posted back through a main-thread Handler.
 * createOrder reports through OrderObservable instead of a callback and tags the result with the
 * caller's hashCode. A Play purchase is committed by a plain form POST to the order's jump URL,
 * and the code field of the JSON answer decides success. The repair step only starts
 * FixOrderService and needs the context that PayInstanceManager stores when initialised.
 */
package com.fenberen.pay.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenberen.pay.base.data.PayCreateOrderResult;
import com.fenberen.pay.base.data.PayParameterData;
import com.fenberen.pay.google.billing.local.FixOrderService;
import com.tormelin.extend.HttpHelper;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.welfare.data.BaseData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import request.RequestBuilder;

/**
 * The pay flow's link to the servers: the pay channels, order creation, committing Play
 * purchases to the pay server (the order's jump URL), and starting the order repair service.
 */
public class PayManager {
    /**
     * The single shared instance holds categoryList and the user fields; the commit, record and
     * repair methods are static and use none of them.
     */
    private static final PayManager INSTANCE = new PayManager();
    /**
     * Bound to the main looper, so every listener, callback and observable notification posted
     * through it runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The status that config and order answers must carry before their body is used.
     */
    private static final int STATUS_OK = 10000;

    /** The pay channels of the last loaded configuration; null until loaded. */
    public volatile List<PayConfigs.Channel> categoryList;
    private String userAccount;
    private String userId;

    public static PayManager getInstance() {
        return INSTANCE;
    }

    /** Loads the pay channels when they are not loaded yet. */
    public void init() {
        // Only null is checked, so a failed load, which leaves the list null, is retried on a
        // later call. A load still in flight can also be started a second time.
        if (categoryList == null) {
            requestGetDynamicKey(PayConstants.MERCHANT_ID, null);
        }
    }

    public void setUserAccount(String account) {
        this.userAccount = account;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPayUserId() {
        // Gives an empty string rather than null while no id has been set.
        return userId == null ? "" : userId;
    }

    /** The channel of the pay code; a payType of 0 or less matches any type. */
    public PayConfigs.Channel getPayChannelItemByPayCodeType(int payCode, int payType) {
        // The volatile field is read once, so a reload that replaces the list cannot switch lists
        // in the middle of the loop.
        List<PayConfigs.Channel> channels = categoryList;
        if (channels == null) {
            return null;
        }
        for (PayConfigs.Channel channel : channels) {
            // The first match in server order wins. For example, payCode 12 with payType -1
            // returns the first Google Play channel of any type, while payType 2 needs an exact
            // type match.
            if (channel != null && channel.PayCode == payCode && (payType <= 0 || channel.PayType == payType)) {
                return channel;
            }
        }
        return null;
    }

    /** Huawei pay needs its channel and a Huawei pay implementation in the app. */
    public boolean canUseHuaWeiPay() {
        // Both conditions must hold; before the configuration loads the lookup returns null, so
        // this is false.
        return PayInstanceManager.INSTANCE.hasPayInstance(PayConstants.PAY_CODE_HUAWEI)
                && getPayChannelItemByPayCodeType(PayConstants.PAY_CODE_HUAWEI, -1) != null;
    }

    /** Loads the pay configuration of the merchant; the listener is told on the main thread. */
    public void requestGetDynamicKey(final String merchantId, final IDynamicListener listener) {
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Stays false unless the answer has status 10000, a body and a non-null channel
                // list. A partial answer therefore never replaces the cached list.
                boolean ok = false;
                try {
                    String url = new RequestBuilder().addParam("merchantId", merchantId).buildUrl(PayConstants.ACTION_PAY_CONFIG);
                    BaseData<PayConfigs> data = HttpHelper.Companion.getClient().newBuilder()
                            .responseType(PayConfigs.class).url(url).protocolId(PayConstants.ACTION_PAY_CONFIG).setSync(true).execute();
                    if (data != null && data.StatusCode == STATUS_OK && data.get() != null && data.get().Channels != null) {
                        categoryList = data.get().Channels;
                        ok = true;
                    }
                } catch (Throwable e) {
                    // Any network or parsing error falls through with ok still false and ends in
                    // onFail.
                    e.printStackTrace();
                }
                // Copied into a final local so the main-thread Runnable can read it.
                final boolean success = ok;
                // With a null listener, as when called from init, the load only updates
                // categoryList.
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                listener.onSuccess();
                            } else {
                                listener.onFail();
                            }
                        }
                    });
                }
            }
        });
    }

    /** Creates an order on the server; the result goes to OrderObservable on the main thread. */
    public void createOrder(final int payCode, final int payType, final int payId, final String businessInfo,
            final PayParameterData params, final int callerHashCode) {
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PayCreateOrderResult result = null;
                // The defaults report error code -1 with this message when no answer arrives.
                String error = "no answer";
                int errorCode = -1;
                try {
                    RequestBuilder builder = new RequestBuilder()
                            .addParam("payCode", payCode).addParam("payType", payType).addParam("payId", payId)
                            .addParam("businessInfo", businessInfo).addParam("userId", getPayUserId());
                    if (params != null) {
                        builder.addParam("itemId", params.itemId).addParam("shopItemId", params.shopItemId)
                                .addParam("money", params.payMoney).addParam("configId", params.payConfigId)
                                .addParam("couponId", params.couponId).addParam("paySource", params.paySource)
                                .addParam("customData", params.customData);
                    }
                    String url = builder.buildUrl(PayConstants.ACTION_CREATE_ORDER);
                    BaseData<PayCreateOrderResult> data = HttpHelper.Companion.getClient().newBuilder()
                            .responseType(PayCreateOrderResult.class).url(url).protocolId(PayConstants.ACTION_CREATE_ORDER).setSync(true).execute();
                    if (data != null) {
                        errorCode = data.StatusCode;
                        error = data.Description;
                        // Status 10000 with an empty body leaves result null, so the error object
                        // then carries code 10000 and the server's Description.
                        if (data.StatusCode == STATUS_OK) {
                            result = data.get();
                        }
                    }
                } catch (Throwable e) {
                    // The exception replaces the message but keeps any status code already read.
                    error = String.valueOf(e.getMessage());
                }
                // Observers always receive an object. A failure carries errorData and has
                // clientResult false, while a success has clientResult set to true.
                if (result == null) {
                    result = new PayCreateOrderResult();
                    result.errorData = new PayCreateOrderResult.Error(errorCode, error);
                } else {
                    result.clientResult = true;
                }
                // Set on both paths, because every OrderObservable observer sees every order and
                // only this value tells which screen asked for it.
                result.callerHashCode = callerHashCode;
                // Request values are copied onto the result and overwrite any same-named values
                // from the server.
                if (params != null) {
                    result.itemId = params.itemId;
                    result.shopItemId = params.shopItemId;
                    result.payMoney = params.payMoney;
                    result.couponId = params.couponId;
                    result.paySource = params.paySource;
                    result.customData = params.customData;
                }
                final PayCreateOrderResult finalResult = result;
                // Observers are notified on the UI thread after the background request has
                // finished.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OrderObservable.getInstance().notifyOrder(finalResult);
                    }
                });
            }
        });
    }

    /** Sends the record of a paid Play purchase (Base64 of json|signature|order) to the backend. */
    public static void commitGoogleOrderRecord(final String googlePurchaseInfo, final String couponId) {
        // A LinkedHashMap keeps the parameters in the order they were put when iterated.
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("type", "purchase");
        params.put("purchaseInfo", googlePurchaseInfo);
        params.put("couponId", couponId);
        sendRecord(params);
    }

    /** Sends the Play purchase history of a product type to the backend. */
    public static void commitHistoryData(String json, String skuType, String userId, String md5, String logPositionId) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type", "history");
        params.put("history", json);
        params.put("skuType", skuType);
        params.put("userId", userId);
        params.put("md5", md5);
        params.put("position", logPositionId);
        sendRecord(params);
    }

    /**
     * The answer is not read and errors are only printed, so callers learn nothing about whether
     * the record arrived.
     */
    private static void sendRecord(final Map<String, Object> params) {
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = new RequestBuilder().addParams(params).buildUrl(PayConstants.ACTION_GOOGLE_ORDER_RECORD);
                    HttpHelper.Companion.getClient().newBuilder().responseType(Object.class).url(url)
                            .protocolId(PayConstants.ACTION_GOOGLE_ORDER_RECORD).setSync(true).execute();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Commits a purchase in the background; the callback is told on the main thread. */
    public static void commitToBuyServer(final String jumpUrl, final String gpOrderId, final String cdOrderId,
            final String purchaseInfo, final String signature, final IPayCallback callback) {
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The blocking POST runs on the pool thread; only the callback dispatch goes to
                // the main thread.
                final int result = commitToBuyServerSync(jumpUrl, gpOrderId, cdOrderId, purchaseInfo, signature);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is checked only after the request, so the purchase is
                        // committed even when there is no callback.
                        if (callback == null) {
                            return;
                        }
                        // Only code 0 counts as success. The -1 for no answer and any other server
                        // code are passed on as the error code; for example, code 3 gives
                        // failed(3, "commit failed").
                        if (result == 0) {
                            callback.success();
                        } else {
                            callback.failed(result, "commit failed");
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the purchase (Base64 data and signature, Play and app order ids) to the order's jump
     * URL. Returns the server's "code": 0 means the pay server took the purchase; -1 means no
     * answer.
     */
    public static int commitToBuyServerSync(String jumpUrl, String gpOrderId, String cdOrderId, String purchaseInfo,
            String signature) {
        // A null or empty jump URL is treated as no answer.
        if (TextUtils.isEmpty(jumpUrl)) {
            return -1;
        }
        HttpURLConnection conn = null;
        try {
            // Each value is URL-encoded as UTF-8 and null becomes empty, so a null signature is
            // sent as "signature=" with nothing after it.
            String body = "orderId=" + enc(cdOrderId) + "&gpOrderId=" + enc(gpOrderId)
                    + "&purchaseData=" + enc(purchaseInfo) + "&signature=" + enc(signature);
            conn = (HttpURLConnection) new URL(jumpUrl).openConnection();
            // Connecting and reading each wait at most 15 seconds; a timeout throws and is
            // returned as -1.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the output stream finishes the request body before the response code is
            // read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 gives -1, even when the body holds a code.
            if (conn.getResponseCode() != 200) {
                return -1;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                int n;
                // The whole body is collected, 4096 bytes at a time, before it is parsed.
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
            }
            // A body that is not a JSON object throws and gives -1, and an object without "code"
            // also gives -1. Only an answer such as {"code":0} counts as success.
            return new JSONObject(buf.toString("UTF-8")).optInt("code", -1);
        } catch (Throwable e) {
            return -1;
        } finally {
            // Runs on every exit after the connection opens, including the -1 returns and thrown
            // errors.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String enc(String s) throws Exception {
        // Maps null to an empty string so no field carries the text "null".
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /** Starts the repair of unfinished Play orders; position says which screen asked for it. */
    public static void orderFixService(String position) {
        // Null until PayInstanceManager.initPayInstance has run; in that case no repair starts and
        // nothing reports it.
        Context context = PayInstanceManager.INSTANCE.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FixOrderService.class);
        // googleOrderResume passes "0" here.
        intent.putExtra("fixStartPosition", position);
        try {
            // startService can throw, for example when Android does not let the app start a
            // service from the background. The exception is printed and that repair is skipped.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
