/*
 * Serves three payment lists, each published to its own LiveData: the auto-buy items (20006), a
 * paged buy list (1004) and paged orders (40017). The two paged loaders share pageSize and keep
 * separate counters. Each raises its counter before sending, so every call fetches the next page,
 * and only the buy list can be rewound, by reloadBuyList. Both paged loaders also report their
 * first progress event once per instance.
 */
package com.tormelin.reader.viewmodel;

import app.net.response.ProgressListener;

import request.RequestBuilder;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.pay.AutoBuyItem;
import com.tormelin.beandata.pay.Response_20006;
import com.tormelin.beandata.pay.Response_40017;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.reader.R;
import com.tormelin.reader.net.response.GetBuyListResponse;

import java.util.List;

public class PaymentViewModel extends BaseViewModel {
    /**
     * loadBuyList increments before sending, so the first call sends pi=1. After reloadBuyList
     * resets it to 0, the next request sends pi=1 again.
     */
    private int pageIndex = 0;
    /**
     * Sent as ps by both loadBuyList and loadOrder.
     */
    private int pageSize = 20;
    /**
     * Raised before each loadOrder request, so successive calls send pi=1, 2, 3 and so on; nothing
     * here resets it.
     */
    private int orderPageIndex = 0;
    private MutableLiveData<List<AutoBuyItem>> autoBuyLiveData;
    private MutableLiveData<GetBuyListResponse> buyListLiveData;
    /**
     * Created eagerly, unlike the other two holders, so getOrderLiveData needs no null check.
     */
    private MutableLiveData<Response_40017> orderLiveData = new MutableLiveData<>();
    /**
     * Each flag is set on its request's first progress event and never cleared, so each analytics
     * report fires at most once per instance.
     */
    private boolean buyListReported = false,orderReported=false;

    public MutableLiveData<List<AutoBuyItem>> getAutoBuyLiveData() {
        if (autoBuyLiveData == null) {
            autoBuyLiveData = new MutableLiveData<>();
        }
        return autoBuyLiveData;
    }

    public MutableLiveData<GetBuyListResponse> getBuyListLiveData() {
        if (buyListLiveData == null) {
            buyListLiveData = new MutableLiveData<>();
        }
        return buyListLiveData;
    }

    public MutableLiveData<Response_40017> getOrderLiveData() {
        return orderLiveData;
    }

    public void loadAutoBuyList() {
        RequestBuilder builder = new RequestBuilder();
        String url = builder.buildUrl(20006);

        httpHelper.newRequest().responseType(Response_20006.class).url(url).requestCode(20006).needSign(true).callback(new HttpCallback<BaseData<Response_20006>>() {
            @Override
            public void onPulled(BaseData<Response_20006> ndData) {
                if (ndData.StatusCode == 10000) {
                    // Status 10000 publishes the item list. Any other status, and a transport
                    // error below, publishes null, so observers cannot tell the two failures apart
                    // by value.
                    getAutoBuyLiveData().setValue(ndData.get().items);
                } else {
                    getAutoBuyLiveData().setValue(null);
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                ToastUtil.show(ResourceUtil.getString(R.string.data_exception));

                getAutoBuyLiveData().setValue(null);
            }
        }).execute();
    }

    public void reloadBuyList() {
        this.pageIndex = 0;
        loadBuyList();
    }

    public void loadBuyList() {
        pageIndex++;
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("pi", pageIndex);
        builder.addParam("ps", pageSize);
        String url = builder.buildUrl(1004);
        httpHelper.newRequest().responseType(GetBuyListResponse.class).url(url).requestCode(1004).needSign(true).progressListener(new ProgressListener() {
            @Override
            public void onStart(long total) {

            }

            @Override
            public void onProgress(long read) {
                if (!buyListReported) {
                    buyListReported = true;
                    // The byte count read at that first event is reported together with request
                    // code 1004.
                    AnalyticsReporter.report(40000013L, 8, read, com.tormelin.commonlib.analytics.ReportParams.create().withCode(1004).build());
                }
            }
        }).callback(new HttpCallback<BaseData<GetBuyListResponse>>() {
            @Override
            public void onPulled(BaseData<GetBuyListResponse> ndData) {
                if (ndData == null || !ndData.isSuccess()) {
                    return;
                }
                // Each page replaces the held value rather than adding to it, so observers get
                // only the latest page. A null or unsuccessful response leaves the previous value
                // in place.
                getBuyListLiveData().setValue(ndData.get());
            }

            // Transport errors give no toast and no LiveData update, and pageIndex stays advanced.
            @Override
            public void onError(int code, @Nullable Throwable e) {
            }
        }).execute();
    }

    public void loadOrder() {
        orderPageIndex++;
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("pi", orderPageIndex);
        builder.addParam("ps", pageSize);
        String url = builder.buildUrl(40017);
        httpHelper.newRequest().responseType(Response_40017.class).url(url).requestCode(40017).needSign(true).progressListener(new ProgressListener() {
            @Override
            public void onStart(long total) {

            }

            @Override
            public void onProgress(long read) {
                if (!orderReported) {
                    orderReported = true;
                    AnalyticsReporter.report(40000014L, 8, read, com.tormelin.commonlib.analytics.ReportParams.create().withCode(40017).build());
                }
            }
        }).callback(new HttpCallback<BaseData<Response_40017>>() {
            @Override
            public void onPulled(@Nullable BaseData<Response_40017> ndData) {
                // Status 10000 publishes the page and other statuses publish null, while transport
                // errors only toast and leave the last value.
                if (ndData.StatusCode == 10000) {
                    getOrderLiveData().setValue(ndData.get());
                }else {
                    getOrderLiveData().setValue(null);
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
            }
        }).execute();

    }

}
