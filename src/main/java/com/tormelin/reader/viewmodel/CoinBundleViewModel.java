/*
 * loadData fetches the page, publishes it and then reconciles the selected pay way against the new
 * list. selectPayInfo lets the page change the choice directly. Failures only show a toast and
 * keep the old data.
 */
package com.tormelin.reader.viewmodel;

import request.RequestBuilder;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.response.Response_3708;
import com.tormelin.beandata.response.ThirdPayInfo;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.welfare.data.BaseData;

import reader.changdu.com.reader.R;

/**
 * Coin bundle page: the bundles, cards and pay ways (3708) and the chosen pay way. After each load
 * the first pay way is chosen unless the current choice is still offered.
 */
public class CoinBundleViewModel extends BaseViewModel {
    private final MutableLiveData<Response_3708> bundleData = new MutableLiveData<>();
    private final MutableLiveData<ThirdPayInfo> payInfoData = new MutableLiveData<>();

    public MutableLiveData<Response_3708> getBundleData() {
        return bundleData;
    }

    public MutableLiveData<ThirdPayInfo> getPayInfoData() {
        return payInfoData;
    }

    public void selectPayInfo(ThirdPayInfo info) {
        payInfoData.setValue(info);
    }

    public void loadData() {
        httpHelper.newRequest().responseType(Response_3708.class).url(new RequestBuilder().buildUrl(3708)).requestCode(3708)
                .callback(new HttpCallback<BaseData<Response_3708>>() {
                    @Override
                    public void onPulled(BaseData<Response_3708> ndData) {
                        if (ndData == null || ndData.StatusCode != 10000 || ndData.get() == null) {
                            // Shows the server Description for a bad response, or the
                            // data_exception text when there is no body.
                            ToastUtil.show(ndData == null ? ResourceUtil.getString(R.string.data_exception) : ndData.Description);
                            return;
                        }
                        Response_3708 data = ndData.get();
                        bundleData.setValue(data);
                        // Read before the loop so that the old choice can be matched by code
                        // rather than by object.
                        ThirdPayInfo current = payInfoData.getValue();
                        // An empty or missing list keeps the current choice as it is.
                        if (data.payInfoList != null && !data.payInfoList.isEmpty()) {
                            for (ThirdPayInfo info : data.payInfoList) {
                                // A match by code republishes the fresh object. For example, an
                                // old choice with code 2 and a new list with codes 1 and 2 selects
                                // the new code-2 entry. If code 2 is gone, the first entry, code
                                // 1, is chosen.
                                if (current != null && info.code == current.code) {
                                    payInfoData.setValue(info);
                                    // Returns from the callback so the first-entry default below
                                    // is skipped.
                                    return;
                                }
                            }
                            payInfoData.setValue(data.payInfoList.get(0));
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
                    }
                }).execute();
    }
}
