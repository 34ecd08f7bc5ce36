/*
 * Keeps one process-wide copy of the 12041 config response and serves its fields through getters.
 * The private constructor first loads the copy cached in a temp .dat file, so getters return data
 * from the last run before any request is made. fetchConfig then requests a fresh copy with the
 * same file path and swaps the held object when the reply has StatusCode 10000. Otherwise it falls
 * back to re-reading that file. Each getter reads whatever object is held at call time.
 */
package com.tormelin.common;

import androidx.annotation.Nullable;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.response.Response_12041;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.extend.HttpCacheHelper;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;

import java.io.File;

import request.RequestBuilder;

public class AppConfigHolder {

    private String cacheName = "res_12041";
    private String cachePath = "";
    /**
     * Starts as an empty response and is only ever replaced by a non-null one, so getters never
     * dereference null.
     */
    private Response_12041 config = new Response_12041();
    /**
     * volatile so that a thread seeing a non-null instance outside the lock also sees it fully
     * constructed.
     */
    private static volatile AppConfigHolder instance;

    private HttpHelper httpHelper;


    private AppConfigHolder() {
        // Resolves to the absolute form of temp/res_12041.dat; fetchConfig passes this same path
        // as its file path.
        cachePath = StorageUtil.toAbsolutePath(String.format("temp" + File.separator + "%1$s.dat", cacheName));
        httpHelper = HttpHelper.Companion.getClient();
        BaseData<Response_12041> cacheDownload = HttpCacheHelper.Companion.getINSTANCE()
                .setDataClass(Response_12041.class)
                .setFilePath(cachePath)
                .setUseCache(true)
                .get();
        // Unlike the fallbacks in fetchConfig, no StatusCode check is made here, so any cached
        // payload replaces the default.
        if (cacheDownload != null && cacheDownload.get() != null) {
            config = cacheDownload.get();
        }
    }

    public static AppConfigHolder getInstance() {
        // Double-checked: the unlocked test skips the lock once the instance exists, and the
        // locked test stops two racing threads from each constructing one.
        if (instance == null) {
            synchronized (AppConfigHolder.class) {
                if (instance == null) {
                    instance = new AppConfigHolder();
                }
            }
        }
        return instance;
    }

    public Response_12041.ApiNetworkTrace getApiNetworkTrace() {
        return config.apiNetworkTrace;
    }

    public Response_12041 getConfig() {
        return config;
    }

    public Response_12041.OrderFixObject getGoogleOrderReport(){
        return config.googleOrderReport;
    }

    public int getPreloadVideoMemoryLimit() {
        return config.preloadVideoMemoryLimit;
    }

    public int getAppOpenAdIntervalAndroid() {
        //开屏广告最小展示间隔
        return config.appOpenAdIntervalAndroid;
    }

    public Response_12041.WebCache getWebViewCache() {
        return config.webViewCache;
    }

    public void fetchConfig(){
        String url = new RequestBuilder().build(12041);
        String path = cachePath;
        httpHelper.newBuilder()
                .setDataClass(Response_12041.class)
                .setTag(12041)
                .setUrl(url)
                .setFilePath(path)
                .setForcePull(true)
                .setCallback(new HttpCallback<BaseData<Response_12041>>() {
                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                        // The no-network toast is shown on every error, even when the cache below
                        // then supplies a config.
                        ToastUtil.show(ResourceUtil.getString(R.string.no_net_toast));

                        //读取缓存
                        BaseData<Response_12041> cacheDownload = HttpCacheHelper.Companion.getINSTANCE().setDataClass(Response_12041.class).setFilePath(path).setUseCache(true).get();
                        // Only a cached reply with StatusCode 10000 and a body replaces the
                        // config; otherwise the current one stays.
                        if (cacheDownload != null && cacheDownload.StatusCode == 10000 && cacheDownload.get() != null) {
                            setConfig(cacheDownload.get());
                        }
                    }

                    @Override
                    public void onPulled(@Nullable BaseData<Response_12041> ndData) {
                        if (ndData != null && ndData.StatusCode == 10000) {
                            if (ndData.get() != null) {
                                setConfig(ndData.get());
                            }
                        } else {//读取缓存
                            // Reached for a null reply or any status other than 10000, and uses
                            // the same cache fallback as onError.
                            BaseData<Response_12041> cacheDownload = HttpCacheHelper.Companion.getINSTANCE().setDataClass(Response_12041.class).setFilePath(path).setUseCache(true).get();
                            if (cacheDownload != null && cacheDownload.StatusCode == 10000 && cacheDownload.get() != null) {
                                setConfig(cacheDownload.get());
                            }
                        }
                    }
                })
                .get();
    }

    /**
     * Only swaps the reference; objects returned earlier by getConfig keep the old values.
     */
    private void setConfig(Response_12041 config) {
        this.config = config;
    }
}
