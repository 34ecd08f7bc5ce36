/*
 * Sends an email bind or change request for the user and exposes the server's reply text through
 * LiveData; changeEmail issues request 50056 and the view observes getMessageLiveData for the
 * outcome.
 */
package com.tormelin.reader.user;

import request.RequestBuilder;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.reader.viewmodel.BindCallback;

import reader.changdu.com.reader.R;

public class EmailViewModel extends ViewModel {

    private MutableLiveData<String> messageLiveData;

    public void changeEmail(String newEmail, boolean hasBind, BindCallback callback) {

        RequestBuilder builder = new RequestBuilder();
        // DoType is 1 when an email is already bound, otherwise 0; EMail carries the new address.
        builder.addParam("DoType", hasBind ? 1 : 0);
        builder.addParam("EMail", newEmail);
        String url = builder.buildUrl(50056);
        HttpHelper.Companion.getInstance()
                .create()
                .responseClass(Void.class)
                .setOption(true)
                .url(url)
                .requestCode(50056)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        // Every reply reaching onPulled posts its Description whatever the
                        // StatusCode, so observers receive the text for both outcomes; postValue
                        // lets this run off the main thread.
                        getMessageLiveData().postValue(ndData.Description);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable e) {
                        // Only the error path uses the callback, passing an empty message; a null
                        // callback is allowed.
                        ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error_unknown));
                        if (callback != null) {
                            callback.onError("");
                        }
                    }
                }).execute();
    }

    public MutableLiveData<String> getMessageLiveData() {
        // Created lazily on first access, so the request callback and all observers share one
        // instance.
        if (messageLiveData == null) {
            messageLiveData = new MutableLiveData<>();
        }
        return messageLiveData;
    }
}
