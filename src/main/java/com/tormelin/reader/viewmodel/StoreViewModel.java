/*
 * Requests the channel list with caching on and publishes only answers with status 10000 and a
 * body; anything else, errors included, leaves storeData unchanged.
 */
package com.tormelin.reader.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.bookstore.Response140;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.extend.HttpCallback;
import com.tormelin.welfare.data.BaseData;

import request.RequestBuilder;

/** The store's channels (140): one tab per channel. Cached answers are used too. */
public class StoreViewModel extends BaseViewModel {
    public final MutableLiveData<Response140> storeData = new MutableLiveData<>();

    public void requestStoreData() {
        String url = new RequestBuilder().buildUrl(140);
        httpHelper.newRequest().setResponseClass(Response140.class).setUrl(url).requestCode(140).useCache(true)
                .setCallback(new HttpCallback<BaseData<Response140>>() {
                    @Override
                    public void onPulled(BaseData<Response140> ndData) {
                        if (ndData != null && ndData.StatusCode == 10000 && ndData.get() != null) {
                            // setValue requires the main thread, so this relies on the callback
                            // being delivered there.
                            storeData.setValue(ndData.get());
                        }
                    }

                    // Failures are silent: no toast is shown and no null value is published.
                    @Override
                    public void onError(int code, @Nullable Throwable e) {
                    }
                }).request();
    }
}
