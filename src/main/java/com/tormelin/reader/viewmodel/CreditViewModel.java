/*
 * Every request here goes out signed (needSign) through httpHelper, most of them via send.
 * loadData publishes the centre to creditData and to an optional listener. On success, signIn
 * chains loadData and loadLottery, and receiveReward chains loadData. Ad reports wrap each outcome
 * into a BaseResponse, so the caller always receives one object. loadAddress always answers, with
 * null on any failure. Apart from the two LiveData fields, the listener is the only state kept
 * between calls.
 */
package com.tormelin.reader.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.credit.AddressInfo;
import com.tormelin.beandata.credit.JiFenTaskItem;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.reader.R;
import com.tormelin.reader.livedata.CreditCenterLiveData;
import com.tormelin.reader.net.response.BaseResponse;
import com.tormelin.reader.net.response.Response_3503;
import com.tormelin.reader.net.response.Response_40048;
import com.tormelin.welfare.data.BaseData;

import request.RequestBuilder;

/**
 * The points centre: its data (3503), sign-in (6001, after which the lottery of 40048 is
 * offered), task rewards (3505), reports of watched reward ads (1033, or 5205 for a task ad) and
 * the user's delivery address for exchanges.
 */
public class CreditViewModel extends BaseViewModel {
    /**
     * Request codes, each used both to build the URL and as the request code.
     */
    static final int CREDIT_DATA = 3503;
    static final int SIGN_IN = 6001;
    static final int LOTTERY = 40048;
    static final int TASK_REWARD = 3505;
    static final int AD_WATCHED = 1033;
    static final int TASK_AD_WATCHED = 5205;
    static final int ADDRESS = 3509;

    public interface CreditDataListener {
        void onCreditChanged(int credit);

        void onDataLoaded(Response_3503 response);
    }

    public interface AddressCallback {
        void onAddressLoaded(AddressInfo info);
    }

    public interface TaskRewardCallback {
        void onResponse(BaseResponse response);
    }

    /**
     * Latest centre data; being public, it is observed by the page directly.
     */
    public final CreditCenterLiveData creditData = new CreditCenterLiveData();
    /**
     * Holds the sign-in lottery; it is set only when the lottery's item list is non-empty.
     */
    public final MutableLiveData<Response_40048> popupData = new MutableLiveData<>();
    /**
     * Optional. When set, it hears each successful loadData, first the new points total and then
     * the full response.
     */
    private CreditDataListener creditDataListener;

    public void setCreditDataListener(CreditDataListener listener) {
        this.creditDataListener = listener;
    }

    private static String message(BaseData<?> data) {
        // A missing body gives an empty string; otherwise the server Description is returned as it
        // is.
        return data == null ? "" : data.Description;
    }

    /** Loads the centre; callback (may be null) hears the outcome. */
    public void loadData(@Nullable ResultCallback callback) {
        httpHelper.newRequest().setResponseClass(Response_3503.class).setUrl(new RequestBuilder().buildUrl(CREDIT_DATA))
                .requestCode(CREDIT_DATA).needSign(true)
                .setCallback(new HttpCallback<BaseData<Response_3503>>() {
                    @Override
                    public void onPulled(BaseData<Response_3503> ndData) {
                        if (ndData != null && ndData.isSuccess() && ndData.get() != null) {
                            Response_3503 data = ndData.get();
                            creditData.setValue(data);
                            // The listener is told before the callback: first the credit, then the
                            // data.
                            if (creditDataListener != null) {
                                creditDataListener.onCreditChanged(data.myJiFen);
                                creditDataListener.onDataLoaded(data);
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else if (callback != null) {
                            // Only a failed response reaches here. With a null callback, as in the
                            // reloads after sign-in and rewards, the failure is dropped.
                            callback.onError(message(ndData));
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable e) {
                        if (callback != null) {
                            callback.onError(ResourceUtil.getString(R.string.network_anomaly));
                        }
                    }
                }).request();
    }

    /** Signs today in; on success the centre reloads and the sign-in lottery is fetched. */
    public void signIn(ResultCallback callback) {
        send(SIGN_IN, new RequestBuilder(), new HttpCallback<BaseData<Void>>() {
            @Override
            public void onPulled(BaseData<Void> ndData) {
                if (ndData != null && ndData.isSuccess()) {
                    // Success is reported first. The reload and the lottery fetch then run side by
                    // side and arrive later through creditData and popupData.
                    callback.onSuccess();
                    loadData(null);
                    loadLottery();
                } else {
                    callback.onError(message(ndData));
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                callback.onError(ResourceUtil.getString(R.string.network_anomaly));
            }
        });
    }

    private void loadLottery() {
        httpHelper.newRequest().setResponseClass(Response_40048.class).setUrl(new RequestBuilder().buildUrl(LOTTERY))
                .requestCode(LOTTERY).needSign(true)
                .setCallback(new HttpCallback<BaseData<Response_40048>>() {
                    @Override
                    public void onPulled(BaseData<Response_40048> ndData) {
                        if (ndData != null && ndData.isSuccess() && ndData.get() != null && !ndData.get().items.isEmpty()) {
                            popupData.setValue(ndData.get());
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable e) {
                    }
                }).request();
    }

    /** Claims the reward of a finished task, then reloads the centre. */
    public void receiveReward(JiFenTaskItem item) {
        send(TASK_REWARD, new RequestBuilder().addParam("taskId", item.id), new HttpCallback<BaseData<Void>>() {
            @Override
            public void onPulled(BaseData<Void> ndData) {
                // The server's message is shown whatever the outcome; a missing body shows an
                // empty toast.
                ToastUtil.show(message(ndData));
                // Only a successful claim reloads; failures and transport errors leave the centre
                // as it was.
                if (ndData != null && ndData.isSuccess()) {
                    loadData(null);
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
            }
        });
    }

    public void reportAdWatched(TaskRewardCallback callback) {
        report(AD_WATCHED, callback);
    }

    public void reportTaskAdWatched(TaskRewardCallback callback) {
        report(TASK_AD_WATCHED, callback);
    }

    private void report(int protocol, TaskRewardCallback callback) {
        send(protocol, new RequestBuilder(), new HttpCallback<BaseData<Void>>() {
            @Override
            public void onPulled(BaseData<Void> ndData) {
                // A null body leaves StatusCode and Description at BaseResponse's defaults.
                BaseResponse response = new BaseResponse();
                if (ndData != null) {
                    response.StatusCode = ndData.StatusCode;
                    response.Description = ndData.Description;
                }
                callback.onResponse(response);
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                // A transport error sets only Description, to the network_anomaly text.
                BaseResponse response = new BaseResponse();
                response.Description = ResourceUtil.getString(R.string.network_anomaly);
                callback.onResponse(response);
            }
        });
    }

    /** Fetches the delivery address; callback gets null when the user has none. */
    public void loadAddress(AddressCallback callback) {
        httpHelper.newRequest().setResponseClass(AddressInfo.class).setUrl(new RequestBuilder().buildUrl(ADDRESS))
                .requestCode(ADDRESS).needSign(true)
                .setCallback(new HttpCallback<BaseData<AddressInfo>>() {
                    @Override
                    public void onPulled(BaseData<AddressInfo> ndData) {
                        // A failed status or a null body becomes null, the same answer as having
                        // no address.
                        callback.onAddressLoaded(ndData != null && ndData.isSuccess() ? ndData.get() : null);
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable e) {
                        callback.onAddressLoaded(null);
                    }
                }).request();
    }

    /**
     * Shared by sign-in, task rewards and ad reports. It builds the URL from params for the given
     * code and sends the request signed, with Void as the response type.
     */
    private void send(int protocol, RequestBuilder params, HttpCallback<BaseData<Void>> callback) {
        httpHelper.newRequest().setResponseClass(Void.class).setUrl(params.buildUrl(protocol))
                .requestCode(protocol).needSign(true).setCallback(callback).request();
    }
}
