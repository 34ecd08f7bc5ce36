/*
 * Fetches the splash-screen ad with AdType 4 under request code 1035 and publishes it to one
 * LiveData. Null is published when the is_magic flag is set or the server reports a non-success
 * status, so the observer can go on without an ad. On a network error nothing is published and
 * only a toast is shown.
 */
package com.tormelin.reader.viewmodel;

import request.RequestBuilder;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.reader.R;
import com.tormelin.reader.net.json.Response_1035;

public class SplashViewModel extends BaseViewModel {
    private MutableLiveData<Response_1035> adData;

    public MutableLiveData<Response_1035> getAdLiveData() {
        if (adData == null) {
            adData = new MutableLiveData<>();
        }
        return adData;
    }

    public void loadSplashAd() {
        // With is_magic set, no request is made and null is published at once.
        if (ResourceUtil.getBoolean(R.bool.is_magic)) {
            getAdLiveData().setValue(null);
            return;
        }

        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.addParam("AdType", 4);
        String url = requestBuilder.buildUrl(1035);

        httpHelper.newRequest().dataClass(Response_1035.class)
                .url(url)
                .requestCode(1035)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Response_1035>>() {
                    @Override
                    public void onPulled(BaseData<Response_1035> ndData) {
                        // Only status 10000 publishes the response data.
                        if (ndData.StatusCode == 10000) {
                            getAdLiveData().setValue(ndData.get());
                        } else {
                            getAdLiveData().setValue(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable ex) {
                        ToastUtil.show(ResourceUtil.getString(R.string.NetWorkError));
                    }
                })
                .execute();
    }
}
