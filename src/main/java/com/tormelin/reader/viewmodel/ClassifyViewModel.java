/*
 * loadData and refresh share load, which fetches the category groups and publishes a copy of them.
 * loadData also fires a one-shot reset-tab event and can record how long the request took.
 * Failures and responses with too few groups change nothing.
 */
package com.tormelin.reader.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.ReportCDData;
import com.tormelin.beandata.classify.ClassifyData;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.viewmodel.SingleLiveEvent;
import com.tormelin.extend.HttpCallback;
import com.tormelin.welfare.data.BaseData;

import java.util.ArrayList;
import java.util.List;

import request.RequestBuilder;

/**
 * The store's category page (143): two groups of categories, one per tab. A new load (not a
 * refresh) sends the page back to its first tab.
 */
public class ClassifyViewModel extends BaseViewModel {
    static final int CLASSIFY = 143;

    private final MutableLiveData<List<ClassifyData>> classifyData = new MutableLiveData<>();
    private final MutableLiveData<ReportCDData> reportData = new MutableLiveData<>();
    private final SingleLiveEvent<Object> resetTabEvent = new SingleLiveEvent<>();

    public MutableLiveData<List<ClassifyData>> getClassifyData() {
        return classifyData;
    }

    /** The load time of the first load, for analytics. */
    public MutableLiveData<ReportCDData> getReportData() {
        return reportData;
    }

    public SingleLiveEvent<Object> getResetTabEvent() {
        return resetTabEvent;
    }

    public void loadData(boolean report) {
        load(report, true);
    }

    public void refresh() {
        load(false, false);
    }

    private void load(boolean report, boolean resetTab) {
        // Taken before the request is sent, so the report covers the full round trip.
        long start = System.currentTimeMillis();
        httpHelper.newRequest().setResponseClass(ClassifyData.class).setUrl(new RequestBuilder().buildUrl(CLASSIFY))
                .requestCode(CLASSIFY)
                .setCallback(new HttpCallback<BaseData<ClassifyData>>() {
                    @Override
                    public void onPulled(BaseData<ClassifyData> ndData) {
                        // The timing is reported whenever a response arrives, even a failed one; a
                        // transport error reports nothing.
                        if (report) {
                            reportData.setValue(new ReportCDData(30000012L, 8, System.currentTimeMillis() - start));
                        }
                        // Requires at least two groups, one per tab. A shorter list keeps the
                        // previous data and does not reset the tab.
                        if (ndData != null && ndData.isSuccess() && ndData.ResponseObject != null && ndData.ResponseObject.size() >= 2) {
                            // Published as a new ArrayList, separate from the list held by the
                            // response.
                            classifyData.setValue(new ArrayList<>(ndData.ResponseObject));
                            if (resetTab) {
                                // Sent after the data, so the page switches to its first tab with
                                // the new groups already in place.
                                resetTabEvent.setValue(Boolean.TRUE);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable e) {
                    }
                }).request();
    }
}
