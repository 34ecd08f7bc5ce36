/*
 * Wraps a reward-video listener with bookkeeping for the ad callbacks. It sets
 * RewardAdvertiseHelper's showing flag on exposure and clears it on close or error. It records
 * reward times and sends analytics tagged with the ad position and sensors data taken from an
 * NdAction. Each override calls the superclass as well, so the wrapped listener still gets every
 * callback. The activity is held weakly, so the reporting calls receive null once the activity has
 * been collected.
 */
package com.tormelin.advertise.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.CallSuper;

import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseConfig;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.AbstractRewardedAdvertise;
import com.tormelin.advertise.RewardAdvertiseHelper;
import com.tormelin.advertise.RewardVediolAdvertiseListener;
import com.tormelin.advertise.RewardVideoAdvertiseAdapter;
import com.tormelin.analytics.AdAnalytics;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.AnalyticsRequest;
import com.tormelin.analytics.ElementAnalytics;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.ndaction.NdAction;
import com.tormelin.frame.ThreadHelper;
import app.parse.NumberParser;

import java.lang.ref.WeakReference;

public class ChangduRewardVideoAdvertiseAdapter extends RewardVideoAdvertiseAdapter {

    /**
     * Static and shared by all instances; it is set from elapsedRealtime, so wall-clock changes do
     * not affect it.
     */
    public static long lastRewardTime = 0;
    
    private final int interstitialAdPosition;
    private final int adPositionId;
    private final String sensorsData;
    private final WeakReference<Activity> activityWeakReference;

    public ChangduRewardVideoAdvertiseAdapter(Activity activity, int adPositionId, NdAction.Entity ndAction) {
        this(activity, adPositionId, ndAction, null);
    }

    public ChangduRewardVideoAdvertiseAdapter(Activity activity, int adPositionId, NdAction.Entity ndAction, RewardVediolAdvertiseListener listener) {
        super(listener);
        this.adPositionId = adPositionId;
        int interstitialAdPosition = 0;
        String sensorsData = null;
        // With no action, or with bad parameters, the defaults stay: position override 0 and null
        // sensors data. Parse failures are logged, not thrown.
        if (ndAction != null) {
            String interstitialAdPositionStr = ndAction.getParameter("interstitialadposition");
            if (NumberParser.isNumeric(interstitialAdPositionStr)) {
                try {
                    interstitialAdPosition = Integer.parseInt(interstitialAdPositionStr);
                } catch (Throwable e) {
                    LogHelper.logException(e);
                }
            }

            try {
                String sensors_data = ndAction.getParameter("sensorsdata");
                if (sensors_data != null) {
                    // The raw parameter is URI-encoded, so it is decoded before being passed to
                    // analytics.
                    sensorsData = Uri.decode(sensors_data);
                }
            } catch (Throwable e) {
                LogHelper.logException(e);
            }
        }
        this.sensorsData = sensorsData;
        this.interstitialAdPosition = interstitialAdPosition;
        activityWeakReference = new WeakReference<>(activity);
    }

    /**
     * Set when the adapter is constructed; onAdExposure measures the time to display from this
     * moment.
     */
    long time = System.currentTimeMillis();

    @Override
    @CallSuper
    public void onAdLoad(AbstractRewardedAdvertise advertiseResult) {
        super.onAdLoad(advertiseResult);
    }

    @Override
    @CallSuper
    public void onADClicked(AdvertiseInfo advertiseInfo) {
        // Setting this flag makes AdPreloadManager.canShowAd return false.
        AdvertiseConfig.cacheEnabled = true;
        super.onADClicked(advertiseInfo);
        int adPosition = getAdPosition(advertiseInfo);
        AdAnalytics.reportAdPreload(activityWeakReference.get(), advertiseInfo, adPosition);
    }

    @CallSuper
    @Override
    public void onAdClose(AdvertiseInfo advertiseInfo) {
        RewardAdvertiseHelper.setIsRewardAdShow(false);
        super.onAdClose(advertiseInfo);
    }

    @CallSuper
    @Override
    public void onAdError(AdvertiseError advertiseError) {
        RewardAdvertiseHelper.setIsRewardAdShow(false);
        // Reporter failures are swallowed so that super.onAdError still runs.
        try {
            AnalyticsReporter.reportAdErrorAtPosition(advertiseError, "rewardAdShow");
        } catch (Throwable e) {
            e.getMessage();
        }

        super.onAdError(advertiseError);
    }

    @Override
    @CallSuper
    public void onAdExposure(AdvertiseInfo advertiseInfo) {
        RewardAdvertiseHelper.setIsRewardAdShow(true);
        int adPosition = getAdPosition(advertiseInfo);
        long currentTime = System.currentTimeMillis();
        long showTime = currentTime - time;
        //过滤掉耗时负数
        if (showTime >= 0 && showTime < AdvertiseConfig.timeoutSeconds * 1000L) {
            //上报广告展示耗时
            AnalyticsRequest.send("rewardAdLoadTime", advertiseInfo.adUnitId, "rewardAdLoad", String.valueOf(showTime), String.valueOf(adPosition));
        }
        super.onAdExposure(advertiseInfo);
        AdAnalytics.reportAdShowDetailed(activityWeakReference.get(), advertiseInfo, adPosition, sensorsData, showTime);
    }

    @Override
    @CallSuper
    public void onAdReward(AdvertiseInfo advertiseInfo) {
        super.onAdReward(advertiseInfo);
        // Only rewarded-video rewards update the shared timestamp.
        if (advertiseInfo.adType == AdType.REWARDED_VIDEO) {
            lastRewardTime = SystemClock.elapsedRealtime();
        }
        int adPosition = getAdPosition(advertiseInfo);
        AdAnalytics.reportAdWatchSuccess(activityWeakReference.get(), advertiseInfo, adPosition, sensorsData);
    }

    private int getAdPosition(AdvertiseInfo advertiseInfo) {
        int adPosition = adPositionId;
        AdType adType = advertiseInfo.adType;
        // Example: with adPositionId 10 and override 25, interstitial events report 25 and all
        // other events report 10; an override of 0 always gives 10.
        if (adType == AdType.INTERSTITIAL && interstitialAdPosition > 0) {
            adPosition = interstitialAdPosition;
        }
        return adPosition;
    }

    @Override
    @CallSuper
    public void onEvent(String eventName, Bundle bundle) {
        // Forwards the event to the app's analytics with the application context before the
        // superclass sees it.
        AnalyticsManager.getAnalyticsApi().onEvent(ThreadHelper.appContext, eventName, bundle);
        super.onEvent(eventName, bundle);
    }

    @Override
    @CallSuper
    public void onPayEvent(AdvertiseInfo advertiseInfo) {
        super.onPayEvent(advertiseInfo);
        int adPosition = getAdPosition(advertiseInfo);
        // Revenue goes to two trackers, both tagged with the resolved position and the sensors
        // data.
        ElementAnalytics.trackAdPay(advertiseInfo, advertiseInfo.revenue, adPosition, sensorsData);
        AdAnalytics.reportAdRevenueDetailed(activityWeakReference.get(), advertiseInfo, adPosition, sensorsData);
    }
}
