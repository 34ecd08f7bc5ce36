/*
 * Fetches the request-1201 payload and exposes it through two lazily created LiveData holders, one
 * for the result and one for a single progress report. loadAction builds the URL and derives a
 * cache file from it. It then sends one signed request whose progress listener and callback
 * publish into those holders.
 */
package com.tormelin.reader.viewmodel;

import app.net.response.ProgressListener;

import request.RequestBuilder;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.ReportCDData;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.user.Action_1201;
import com.tormelin.commonlib.AppGlobal;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.extend.HttpCallback;
import com.tormelin.net.Md5Util;
import com.tormelin.reader.R;

public class MyViewModel extends BaseViewModel {

    private MutableLiveData<Action_1201> actionLiveData;
    private MutableLiveData<ReportCDData> reportLiveData;
    /**
     * Set on the first progress callback and never cleared, so the report LiveData gets at most
     * one value per ViewModel instance, however many times loadAction runs.
     */
    private boolean reported = false;

    public MutableLiveData<Action_1201> getActionLiveData() {
        if (actionLiveData == null) {
            actionLiveData = new MutableLiveData<>();
        }
        return actionLiveData;
    }

    public MutableLiveData<ReportCDData> getReportLiveData() {
        if (reportLiveData == null) {
            reportLiveData = new MutableLiveData<>();
        }
        return reportLiveData;
    }

    public void loadAction() {
        // Returns without sending anything when ClickUtils.canRequest refuses request code 1201
        // with the 1500 argument, so observers get no update for that call.
        if (!ClickUtils.canRequest(1201, 1500))
            return;
        RequestBuilder builder = new RequestBuilder();
        String url = builder.buildUrl(1201);
        // Naming the cache file after the MD5 of the URL makes the same URL always map to the same
        // file under /temp.
        String fileName = Md5Util.md5(url) ;
        // no cache file in debug mode
        String tempFileName = AppGlobal.debug ? null : StorageUtil.getFilePath(FormatUtil.format("/temp/%1$s.dat", fileName));
        httpHelper.newRequest().responseType(Action_1201.class).url(url).cacheFile(tempFileName).needSign(true).requestCode(1201).progressListener(new ProgressListener() {
            @Override
            public void onStart(long total) {

            }

            @Override
            public void onProgress(long read) {
                if (!reported) {
                    reported = true;
                    getReportLiveData().setValue(new ReportCDData(40000010L, 8, read));
                }
            }
        }).callback(new HttpCallback<BaseData<Action_1201>>() {
            @Override
            public void onPulled(@Nullable BaseData<Action_1201> ndData) {
                if (ndData.StatusCode == 10000) {
                    Action_1201 action = ndData.get();
                    // postValue may be called from any thread, and the value reaches observers
                    // later on the main thread; the progress listener uses setValue instead.
                    // Statuses other than 10000 publish nothing.
                    getActionLiveData().postValue(action);
                }

            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                ToastUtil.show(ResourceUtil.getString(R.string.data_exception));
            }
        }).execute();
    }

}
