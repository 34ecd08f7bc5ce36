/*
 * Fetches the user's gift-coin detail on each call to loadGiftMoneyDetail and publishes the result
 * through giftMoneyData, which the screen observes via getGiftMoneyData.
 */
package com.tormelin.reader.viewmodel;

import request.RequestBuilder;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.sign.Response_10005;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.welfare.data.BaseData;

import reader.changdu.com.reader.R;

/** The user's gift coins (10005). A failed load publishes null so the screen stops waiting. */
public class GiftMoneyDetailViewModel extends BaseViewModel {
    private final MutableLiveData<Response_10005> giftMoneyData = new MutableLiveData<>();

    public MutableLiveData<Response_10005> getGiftMoneyData() {
        return giftMoneyData;
    }

    public void loadGiftMoneyDetail() {
        httpHelper.newRequest().responseType(Response_10005.class).url(new RequestBuilder().buildUrl(10005)).requestCode(10005)
                .callback(new HttpCallback<BaseData<Response_10005>>() {
                    @Override
                    public void onPulled(BaseData<Response_10005> ndData) {
                        // A null envelope or any status other than 10000 publishes null, the same
                        // as a network error, so observers must handle null; unlike onError, no
                        // message is shown on this path.
                        giftMoneyData.setValue(ndData != null && ndData.StatusCode == 10000 ? ndData.get() : null);
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
                        // setValue requires the main thread, so this relies on the callback being
                        // delivered there.
                        giftMoneyData.setValue(null);
                    }
                }).execute();
    }
}
