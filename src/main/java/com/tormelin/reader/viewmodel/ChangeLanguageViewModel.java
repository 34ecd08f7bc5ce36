/*
 * Fetches the language list (protocol 1301) with a signed request and publishes the parsed
 * Response_1301 to a LiveData that exists from construction. Every request end reports its
 * duration to analytics. Only a success status sets the value, and network errors only show a
 * toast.
 */
package com.tormelin.reader.viewmodel;

import app.net.response.ProgressListener;

import request.RequestBuilder;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.language.Response_1301;
import com.tormelin.commonlib.analytics.ReportParamsBuilder;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.reader.R;

public class ChangeLanguageViewModel extends BaseViewModel {
    /**
     * Created eagerly and never reassigned, so getLanguageData does not return null and observers
     * can attach before loadLanguages runs.
     */
    private MutableLiveData<Response_1301> languageData = new MutableLiveData<>();

    public MutableLiveData<Response_1301> getLanguageData() {
        return languageData;
    }

    public void loadLanguages() {
        RequestBuilder builder = new RequestBuilder();
        String url = builder.buildUrl(1301);
        httpHelper.newRequest().setResponseClass(Response_1301.class)
                .setUrl(url)
                .setProtocol(1301)
                .setSigned(Boolean.TRUE)
                .setProgressListener(new ProgressListener() {
                    @Override
                    public void onRequestStart(long total) {}

                    @Override
                    public void onRequestEnd(long duration) {
                        // No flag limits this report, so each call of loadLanguages reports its
                        // duration, unlike the first-only reports in the shelf and book list view
                        // models.
                        AnalyticsReporter.reportPlayDurationWithMap(20000011L, 8, duration, ReportParamsBuilder.create().setProtocol(1301).build());
                    }
                })
                .setCallback(new HttpCallback<BaseData<Response_1301>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<Response_1301> ndData) {
                        // Any status other than 10000 leaves the current value unchanged and shows
                        // nothing.
                        if (ndData.StatusCode == 10000) {
                            getLanguageData().setValue(ndData.get());
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                    }
                })
                .request();
    }

}
