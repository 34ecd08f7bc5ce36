/*
 * Loads one page of a book list module on each call. A call advances a page counter and builds a
 * signed BOOK_LIST URL from the id and type, plus pos, channel and a raw filter when they are
 * given, then requests a ListModuleWrapper. A success publishes the module's item list to the
 * LiveData and hands the wrapper to the callback. A failure steps the counter back and passes a
 * message to the callback. Only the first request to end reports its duration to analytics.
 */
package com.tormelin.reader.viewmodel;

import app.net.response.ProgressListener;

import protocol.ProtocolCodes;
import request.RequestBuilder;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.list.ListBookData;
import com.tormelin.beandata.list.ListModuleData;
import com.tormelin.beandata.list.ListModuleWrapper;
import com.tormelin.commonlib.analytics.ReportParamsBuilder;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.R;

import java.util.List;

public class BookListViewModel extends BaseViewModel {
    private MutableLiveData<List<ListBookData>> bookListLiveData;
    /**
     * Set by the first onRequestEnd and not cleared anywhere in this class, so at most one
     * duration is reported per view model.
     */
    private boolean loading;
    /**
     * Last page number sent to the server; 0 until the first call.
     */
    private int pageIndex = 0;

    public MutableLiveData<List<ListBookData>> getBookListLiveData() {
        if(bookListLiveData == null){
            bookListLiveData = new MutableLiveData<>();
        }
        return bookListLiveData;
    }

    /**
     * callback may be null. Each call ends in exactly one of onSuccess or onError, or in neither
     * when callback is null.
     */
    public void loadBookList(String id,String type,int channel,long pos,String filter,final VerifyCallback<ListModuleWrapper> callback){
        // The counter is incremented before the URL is built, so the first call sends pageIndex 1
        // and the second sends 2. A page that fails steps it back, so the next call asks again.
        pageIndex++;
        RequestBuilder builder = new RequestBuilder();
        builder.put("id",id);
        builder.put("type",type);
        // A value of 0 leaves the parameter out: pos is sent only when positive, and channel only
        // when non-zero.
        if(pos > 0){
            builder.put("pos",pos);
        }
        builder.put("pageIndex",pageIndex);
        if(channel != 0){
            builder.put("channel", channel);
        }
        // filter is added through appendRaw rather than as a key and value, and is skipped when it
        // is null or empty.
        if (!TextUtils.isEmpty(filter)){
            builder.appendRaw(filter);
        }
        String url = builder.buildUrl(ProtocolCodes.BOOK_LIST);
        httpHelper.newRequest()
                .setResponseClass(ListModuleWrapper.class)
                .setUrl(url)
                .setProtocol(ProtocolCodes.BOOK_LIST)
                .setSigned(Boolean.TRUE)
                .setProgressListener(new ProgressListener() {
                    @Override
                    public void onRequestStart(long total) {}

                    @Override
                    public void onRequestEnd(long duration) {
                        if(!loading){
                            loading = true;
                            AnalyticsReporter.reportPlayDurationWithMap(30000013L, 8, duration, ReportParamsBuilder.create().setProtocol(ProtocolCodes.BOOK_LIST).build());
                        }
                    }
                })
                .setCallback(new HttpCallback<BaseData<ListModuleWrapper>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<ListModuleWrapper> ndData) {
                        // 10000 is the success status. The first wrapper's module item list
                        // replaces the current LiveData value.
                        if(ndData.StatusCode == 10000){
                            ListModuleWrapper wrapper = ndData.ResponseObject.get(0);
                            ListModuleData moduleData = wrapper.module;
                            getBookListLiveData().setValue(moduleData.itemList);
                            if(callback != null){
                                callback.onSuccess(wrapper);
                            }
                        }else {
                            pageIndex--;
                            if(callback != null){
                                callback.onError(ndData.Description);
                            }
                        }
                        // The server Description is toasted whether the status was a success or
                        // not.
                        ToastUtil.show(ndData.Description);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        // Transport failures use the app's net_error string for both the toast and
                        // the callback, and step the counter back just as a failed status does.
                        String message = ApplicationReader.sApplication.getString(R.string.net_error);
                        ToastUtil.show(message);
                        pageIndex--;
                        if(callback != null){
                            callback.onError(message);
                        }
                    }
                })
                .request();
    }

}
