package com.tormelin.advertise;

import java.util.Map;

/**
 * What the callbacks report about one ad: network, type, app and unit ids, and the paid-event
 * values once known (also kept on the rewarded ad it came from).
 */
public class AdvertiseInfo {
    public AdSdkType adSdkType;
    public AdType adType;
    public String adAppId;
    public String adUnitId;
    /** The mediation network that filled the ad. */
    public String adSource;
    /** Where the ad came from (e.g. a test reward). */
    public String source;
    public String mediationAdapterClassName;
    public Map<String, Object> extraInfo;
    public Map<String, Object> revenueInfo;
    public Map<String, Object> revenue;
    public Map<String, Object> payValue;
    private Map<String, Object> paidEventParams;
    private AdContent content;

    public AdvertiseInfo() {
    }

    public AdvertiseInfo(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId) {
        this.adSdkType = adSdkType;
        this.adType = adType;
        this.adAppId = adAppId;
        this.adUnitId = adUnitId;
    }

    public AdvertiseInfo(AdContent ad) {
        this(ad.adSdkType, ad.adType, ad.appId, ad.adUnitId);
        this.content = ad;
        this.mediationAdapterClassName = ad.mediationAdapterClassName;
        this.adSource = ad.mediationAdapterClassName;
        if (ad instanceof AbstractRewardedAdvertise) {
            this.extraInfo = ((AbstractRewardedAdvertise) ad).extraInfo;
        }
    }

    public Map<String, Object> getPaidEventParams() {
        return paidEventParams;
    }

    /** Stores the paid-event values under every name the reports read. */
    public void setPaidEventParams(Map<String, Object> map) {
        paidEventParams = map;
        revenueInfo = map;
        revenue = map;
        payValue = map;
        if (content instanceof AbstractRewardedAdvertise) {
            ((AbstractRewardedAdvertise) content).extras = map;
        }
    }

    public Map<String, Object> getExtras() {
        return paidEventParams;
    }

    public void setExtras(Map<String, Object> params) {
        setPaidEventParams(params);
    }
}
