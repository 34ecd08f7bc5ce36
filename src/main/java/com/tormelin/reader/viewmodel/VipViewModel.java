/*
 * Both loads share the generic load, which publishes into the given LiveData only for status 10000
 * with a body. The two requests are independent and may finish in either order.
 */
package com.tormelin.reader.viewmodel;

import request.RequestBuilder;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.beandata.vip.Response_33001;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.welfare.data.BaseData;

import reader.changdu.com.reader.R;

/** The VIP card page: the user's VIP state and offers (33001) and the VIP pay items (10301). */
public class VipViewModel extends BaseViewModel {
    private final MutableLiveData<Response_33001> vipData = new MutableLiveData<>();
    private final MutableLiveData<Response_10301> payData = new MutableLiveData<>();

    public MutableLiveData<Response_33001> getVipData() {
        return vipData;
    }

    public MutableLiveData<Response_10301> getPayData() {
        return payData;
    }

    public void loadVipData() {
        load(33001, Response_33001.class, vipData);
    }

    public void loadPayData() {
        load(10301, Response_10301.class, payData);
    }

    /**
     * Generic over T, so one callback serves both endpoints: type sets the parsed body class and
     * target receives the body. Example: loadPayData calls load(10301, Response_10301.class,
     * payData).
     */
    private <T> void load(int code, Class<T> type, MutableLiveData<T> target) {
        httpHelper.newRequest().responseType(type).url(new RequestBuilder().buildUrl(code)).requestCode(code)
                .callback(new HttpCallback<BaseData<T>>() {
                    @Override
                    public void onPulled(BaseData<T> ndData) {
                        if (ndData != null && ndData.StatusCode == 10000 && ndData.get() != null) {
                            target.setValue(ndData.get());
                        } else if (ndData != null) {
                            ToastUtil.show(ndData.Description);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        // Errors leave the target unchanged.
                        ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
                    }
                }).execute();
    }
}
