/*
 * requestData fetches the task list and publishes it only on success. receiveBook sends the chosen
 * config and book ids and, on success, calls requestData again, so data reflects the book just
 * taken.
 */
package com.tormelin.reader.viewmodel;

import request.RequestBuilder;
import request.RequestCodes;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.vip.Response_33002;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.welfare.data.BaseData;

import reader.changdu.com.reader.R;

/** VIP task books (33002) and taking one of them (VIP_RECEIVE_BOOK), after which the list reloads. */
public class VipTaskViewModel extends BaseViewModel {
    private final MutableLiveData<Response_33002> data = new MutableLiveData<>();

    public MutableLiveData<Response_33002> getData() {
        return data;
    }

    public void requestData() {
        httpHelper.newRequest().responseType(Response_33002.class).url(new RequestBuilder().buildUrl(33002)).requestCode(33002)
                .callback(new HttpCallback<BaseData<Response_33002>>() {
                    @Override
                    public void onPulled(BaseData<Response_33002> ndData) {
                        // Non-success answers and null bodies are dropped without a message, so
                        // data keeps its last value; only onError shows a toast.
                        if (ndData != null && ndData.StatusCode == 10000 && ndData.get() != null) {
                            data.setValue(ndData.get());
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
                    }
                }).execute();
    }

    public void receiveBook(long cfgId, long bookId) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("CfgId", cfgId);
        builder.addParam("BookId", bookId);
        // Void as the response type means only the envelope's status and description are used.
        httpHelper.newRequest().responseType(Void.class).url(builder.buildUrl(RequestCodes.VIP_RECEIVE_BOOK))
                .requestCode(RequestCodes.VIP_RECEIVE_BOOK)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        if (ndData == null) {
                            // A null envelope shows nothing and does not reload.
                            return;
                        }
                        // The server's description is shown on success and on failure alike; only
                        // status 10000 triggers the reload.
                        ToastUtil.show(ndData.Description);
                        if (ndData.StatusCode == 10000) {
                            requestData();
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                        // A network error shows a generic message and does not reload the list.
                        ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
                    }
                }).execute();
    }
}
