/*
 * Fetches pending purchase orders and reports them. fetchOrders requests protocol 40062; when the
 * reply has status 10000 and a non-empty item list, it hands that response to reportOrders.
 * reportOrders then sends protocol 40066 carrying the response's LastSendOrderTime. Only after
 * that upload also returns status 10000 does it log one TYPE_PURCHASE analytics event per order
 * item. Either request failing shows the generic connection-error toast, and the class keeps no
 * state between calls.
 */
package com.tormelin.reader.pay;

import androidx.annotation.Nullable;

import com.tormelin.beandata.Response_40062;
import com.tormelin.beandata.Response_40062_OrderItem;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.reader.ApplicationReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import request.RequestBuilder;
import reader.changdu.com.reader.R;

public class OrderReporter {
    /**
     * Entry point for fetchOrders once it knows there is at least one order; it only forwards to
     * the upload step.
     */
    static void reportOrders(Response_40062 response_40062) {
        // 上传订单
        uploadAndLogPurchases(response_40062);
    }

    private static void uploadAndLogPurchases(Response_40062 response_40062) {
        RequestBuilder builder = new RequestBuilder();
        // The timestamp is taken from the 40062 reply, so the server receives the same
        // LastSendOrderTime that came with the order list being reported.
        builder.addParam("LastSendOrderTime", response_40062.lastSendOrderTime);
        String funUrl = builder.buildUrl(40066);
        HttpHelper.Companion.getClient()
                .newBuilder()
                .responseType(Object.class)
                .useNd(Boolean.TRUE)
                .url(funUrl)
                .protocolId(40066)
                .listener(new HttpCallback<BaseData<Object>>() {
                    @Override
                    public void onPulled(BaseData<Object> ndData) {
                        // Events are logged only when the upload reply exists and carries status
                        // 10000; any other status logs nothing and shows no message.
                        if (ndData != null) {
                            if (ndData.StatusCode == 10000) {
                                // response_40062 is the object captured from the enclosing call,
                                // not data from this reply; the reply body itself is never read.
                                if (response_40062 != null) {
                                    List<Response_40062_OrderItem> orders = response_40062.items;
                                    if (orders != null) {
                                        for (Response_40062_OrderItem item : orders) {
                                            //上报购买事件，币种用美元
                                            Map<String, String> purchaseParams = new HashMap<>();
                                            purchaseParams.put("currency", "USD");
                                            // The price sent is the item's itemcount as text, for
                                            // example itemcount 5 gives "5", always paired with
                                            // currency USD.
                                            purchaseParams.put("price", String.valueOf(item.itemcount));
                                            AnalyticsManager.getAnalyticsApi().logEvent(ApplicationReader.appContext, "TYPE_PURCHASE", purchaseParams);
                                        }

                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable throwable) {
                        // Upload failure only shows a toast; the orders are not retried here.
                        ToastUtil.showText(ResourceUtil.getString(R.string.network_failed_connect_error_msg));
                    }
                })
                .request();
    }

    /**
     * 检查订单上传
     */
    public static void fetchOrders() {
        RequestBuilder builder = new RequestBuilder();
        // The 40062 request carries no extra parameters.
        String funUrl = builder.buildUrl(40062);
        HttpHelper.Companion.getClient()
                .newBuilder()
                .responseType(Response_40062.class)
                .useNd(Boolean.TRUE)
                .url(funUrl)
                .protocolId(40062)
                .listener(new HttpCallback<BaseData<Response_40062>>() {
                    @Override
                    public void onPulled(BaseData<Response_40062> ndData) {
                        if(ndData.StatusCode == 10000) {
                            Response_40062 response_40062 = ndData.get();
                            if (response_40062 != null) {
                                List<Response_40062_OrderItem> orders = response_40062.items;
                                // A null or empty item list ends here, so no 40066 upload is sent
                                // and no events are logged.
                                if (orders != null && orders.size() != 0) {
                                    reportOrders(response_40062);
                                }
                            }
                        }
                    }
                    @Override
                    public void onError(int errorCode, @Nullable Throwable throwable) {
                        ToastUtil.showText(ResourceUtil.getString(R.string.network_failed_connect_error_msg));
                    }
                })
                .request();
    }
}
