/*
 * Holds the read-end data handed in by the screen; nothing is fetched here.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.readend.Response145;
import com.tormelin.commonlib.common.BaseViewModel;

/** Read-end page data: the 145 answer that ReadEndActivity.fetchAndOpen already loaded. */
public class ReadEndViewModel extends BaseViewModel {
    private final MutableLiveData<Response145> responseData = new MutableLiveData<>();

    public MutableLiveData<Response145> getResponseData() {
        return responseData;
    }

    public void setCacheData(Response145 data) {
        // A null argument is ignored, so an earlier value stays published.
        if (data != null) {
            responseData.setValue(data);
        }
    }
}
