/*
 * Holds the state of a payment screen: charge info and its item list, the pay configuration, the
 * VIP configuration, coupon data, and the charge and VIP items the user selected. The pay config,
 * VIP config and coupon loaders send a request only while their LiveData is still empty. A
 * successful result therefore acts as a cache for the life of the view model, and a failed one
 * lets a later call try again. loadChargeInfo has no such check and requests every time.
 * loadByType first obtains a dynamic key from PayManager. Only after that succeeds does it run one
 * loader chosen by type and then try to resume unfinished Google orders.
 */
package com.tormelin.reader.pay.viewmodel;

import request.RequestBuilder;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.fenberen.pay.base.IDynamicListener;
import com.fenberen.pay.base.PayConstants;
import com.fenberen.pay.base.PayInstanceManager;
import com.fenberen.pay.base.PayManager;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.coupon.Action_500371;
import com.tormelin.beandata.pay.Response_1030;
import com.tormelin.beandata.pay.Response_3703;
import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.extend.HttpCallback;
import com.tormelin.reader.R;

import java.util.ArrayList;

public class PayViewModel extends BaseViewModel {

    private MutableLiveData<Response_1030> payConfig; // 充值配置
    private MutableLiveData<Action_500371> couponData; // 优惠券配置
    private MutableLiveData<ArrayList<Response_3703.ChargeItem_3703>> chargeItems; // 充值列表

    /**
     * Filled by loadVipConfig; once it holds a value, later loadVipConfig calls send no request.
     */
    private MutableLiveData<Response_10301> vipConfig;
    private Response_10301.Response_10301_ChargeItem selectedVipItem;

    // 剩余时间
    private MutableLiveData<Long> remainingTime = new MutableLiveData<>();
    // 充值信息
    private MutableLiveData<Response_3703> chargeInfo = new MutableLiveData<>();

    /**
     * Stored and returned as given by the setter; nothing in this class derives or clears it.
     */
    private Response_1030.Response_1030_ChargeItem selectedChargeItem;

    public boolean resumePending = false;
    public boolean vipResumePending = false;

    /**
     * Unlike the coupon loader in CouponViewModel, this request carries no parameters. A
     * non-success status leaves couponData empty, so calling again retries.
     */
    public void loadCoupons() {
        Action_500371 action_500371 = getCouponData().getValue();
        if (action_500371 == null) {
            final String url = new RequestBuilder().buildUrl(500371);
            httpHelper.newRequest()
                    .setResponseClass(Action_500371.class)
                    .setFlag(true)
                    .setUrl(url)
                    .setRequestCode(500371)
                    .setCallback(new HttpCallback<BaseData<Action_500371>>() {
                        @Override
                        public void onPulled(BaseData<Action_500371> ndData) {
                            if (ndData.StatusCode == 10000) {
                                getCouponData().postValue(ndData.get());
                            }
                        }

                        @Override
                        public void onError(int code, @Nullable Throwable err) {
                            ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        }
                    })
                    .execute();
        }
    }

    public MutableLiveData<Response_1030> getPayConfig() {
        if (payConfig == null) {
            payConfig = new MutableLiveData<>();
        }
        return payConfig;
    }

    public MutableLiveData<Action_500371> getCouponData() {
        if (couponData == null) {
            couponData = new MutableLiveData<>();
        }
        return couponData;
    }

    public MutableLiveData<ArrayList<Response_3703.ChargeItem_3703>> getChargeItems() {
        if (chargeItems == null) {
            chargeItems = new MutableLiveData<>();
        }
        return chargeItems;
    }

    public MutableLiveData<Long> getRemainingTime() {
        return remainingTime;
    }

    public MutableLiveData<Response_3703> getChargeInfo() {
        return chargeInfo;
    }

    public Response_1030.Response_1030_ChargeItem getSelectedChargeItem() {
        return selectedChargeItem;
    }

    public MutableLiveData<Response_10301> getVipConfig() {
        if (vipConfig == null) {
            vipConfig = new MutableLiveData<>();
        }
        return vipConfig;
    }

    public Response_10301.Response_10301_ChargeItem getSelectedVipItem() {
        return selectedVipItem;
    }

    /**
     * True only when PayManager's category list exists and has at least one entry.
     */
    public boolean hasCategories() {
        return PayManager.getInstance().categoryList != null
                && !PayManager.getInstance().categoryList.isEmpty();
    }

    /**
     * Skipped entirely once payConfig holds a value, so a later call with a different bookId
     * returns the earlier config without a request.
     */
    public void loadPayConfig(String bookId, String pageSource) {
        Response_1030 response1030 = getPayConfig().getValue();
        if (response1030 == null) {
            RequestBuilder requestBuilder = new RequestBuilder();
            if (!TextUtils.isEmpty(bookId)) {
                // pageSource falls back to "half" only when a bookId is present. Without a bookId,
                // neither parameter is sent.
                if (TextUtils.isEmpty(pageSource)) {
                    pageSource = "half";
                }
                requestBuilder.put("pageSource", pageSource);
                requestBuilder.put("bookId", bookId);
            }
            final String url = requestBuilder.buildUrl(1030);
            httpHelper.newRequest()
                    .setResponseClass(Response_1030.class)
                    .setFlag(true)
                    .setUrl(url)
                    .setRequestCode(1030)
                    .setCallback(new HttpCallback<BaseData<Response_1030>>() {
                        @Override
                        public void onPulled(BaseData<Response_1030> ndData) {
                            if (ndData.StatusCode == 10000) {
                                // Only the first element of ResponseObject is used.
                                Response_1030 response_1030 = ndData.ResponseObject.get(0);
                                getPayConfig().postValue(response_1030);
                            }
                        }

                        // Errors are ignored without a toast, and payConfig stays empty so a later
                        // call retries.
                        @Override
                        public void onError(int code, @Nullable Throwable err) {
                        }
                    })
                    .execute();
        }
    }

    public void loadChargeInfo(String bookId, String pageSource) {
        RequestBuilder requestBuilder = new RequestBuilder();
        // payType is added only when the use_google boolean resource is true. productId comes from
        // an integer resource, and paymt is always 4.
        if (ResourceUtil.getBoolean(R.bool.use_google)) {
            requestBuilder.put("payType", 2);
        }
        requestBuilder.put("productId", ResourceUtil.getInteger(R.integer.merchandise_id));
        requestBuilder.put("paymt", 4);
        if (!TextUtils.isEmpty(bookId)) {
            if (TextUtils.isEmpty(pageSource)) {
                pageSource = "half";
            }
            requestBuilder.put("pageSource", pageSource);
            requestBuilder.put("bookId", bookId);
        }
        final String url = requestBuilder.buildUrl(3703);
        httpHelper.newRequest()
                .setResponseClass(Response_3703.class)
                .setFlag(true)
                .setUrl(url)
                .setRequestCode(3703)
                .setCallback(new HttpCallback<BaseData<Response_3703>>() {
                    @Override
                    public void onPulled(BaseData<Response_3703> ndData) {
                        // No status code is checked here. Success is judged only by whether the
                        // response object is present.
                        Response_3703 response3703 = ndData.get();
                        if (response3703 != null) {
                            // Multiplying by 1000L makes the arithmetic long, so large values do
                            // not overflow int; for example, 90 is posted as 90000.
                            getRemainingTime().postValue(response3703.remainingTime * 1000L);
                            getChargeItems().postValue(response3703.items);
                            getChargeInfo().postValue(response3703);
                        } else {
                            // remainingTime is not posted on this path, so observers keep the
                            // previous countdown.
                            getChargeItems().postValue(null);
                            getChargeInfo().postValue(null);
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable err) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        // Only the item list is cleared; chargeInfo and remainingTime keep their
                        // previous values.
                        getChargeItems().postValue(null);
                    }
                })
                .execute();
    }

    /**
     * Follows the same caching and pageSource defaulting as loadPayConfig.
     */
    public void loadVipConfig(String bookId, String pageSource) {
        Response_10301 response10301 = getVipConfig().getValue();
        if (response10301 == null) {
            RequestBuilder requestBuilder = new RequestBuilder();
            if (!TextUtils.isEmpty(bookId)) {
                if (TextUtils.isEmpty(pageSource)) {
                    pageSource = "half";
                }
                requestBuilder.put("pageSource", pageSource);
                requestBuilder.put("bookId", bookId);
            }
            final String url = requestBuilder.buildUrl(10301);
            httpHelper.newRequest()
                    .setResponseClass(Response_10301.class)
                    .setFlag(true)
                    .setUrl(url)
                    .setRequestCode(10301)
                    .setCallback(new HttpCallback<BaseData<Response_10301>>() {
                        @Override
                        public void onPulled(BaseData<Response_10301> ndData) {
                            if (ndData.StatusCode == 10000) {
                                // setValue, unlike the postValue used by the other loaders,
                                // updates the value immediately and must run on the main thread.
                                getVipConfig().setValue(ndData.get());
                            }
                        }

                        @Override
                        public void onError(int code, @Nullable Throwable err) {
                            ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        }
                    })
                    .execute();
        }
    }

    // type：0 充值列表，1 充值配置，2 会员配置
    public void loadByType(int type, String bookId, String pageSource) {
        // The requested loader runs only inside the dynamic-key success callback, so no request of
        // any type is made until that key request succeeds.
        PayManager.getInstance()
                .requestGetDynamicKey(
                        PayConstants.MERCHANT_ID,
                        new IDynamicListener() {
                            @Override
                            public void onSuccess() {
                                // Types outside 0 to 2 load nothing, but the Google order resume
                                // below still runs.
                                if (type == 0) {
                                    loadChargeInfo(bookId, pageSource);
                                } else if (type == 1) {
                                    loadPayConfig(bookId, pageSource);
                                } else if (type == 2) {
                                    loadVipConfig(bookId, pageSource);
                                }

                                // 恢复未完成的 Google 订单
                                try {
                                    // Failures are caught and logged here, so they cannot affect
                                    // the loader already started above or reach the key callback's
                                    // caller.
                                    PayInstanceManager.INSTANCE.googleOrderResume();
                                } catch (Throwable e) {
                                    LogUtils.printStackTrace(e);
                                }
                            }

                            // When the key request fails, nothing is loaded and no toast or null
                            // value reaches observers.
                            @Override
                            public void onFail() {}
                        });
    }

    /**
     * Because loadChargeInfo has no cache check, every call here issues a fresh request once the
     * key succeeds.
     */
    public void startChargeLoad(String bookId, String pageSource) {
        loadByType(0, bookId, pageSource);
    }

    public void setSelectedChargeItem(
            Response_1030.Response_1030_ChargeItem selectedChargeItem) {
        this.selectedChargeItem = selectedChargeItem;
    }

    public void setSelectedVipItem(
            Response_10301.Response_10301_ChargeItem selectedVipItem) {
        this.selectedVipItem = selectedVipItem;
    }

}
