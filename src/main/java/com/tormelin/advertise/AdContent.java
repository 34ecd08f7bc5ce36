package com.tormelin.advertise;

/** A loaded ad of one network and unit, kept until shown, released or expired. */
public abstract class AdContent implements AdResult {
    public AdSdkType adSdkType;
    public AdType adType;
    public String appId;
    public String adUnitId;
    public String mediationAdapterClassName;

    public abstract boolean isExpired();

    /** Frees what the network holds for the ad. */
    public void release() {
    }

    public void destroy() {
        release();
    }

    public String getAdAppId() {
        return appId;
    }

    public String getMediationAdapterName() {
        return mediationAdapterClassName;
    }

    public void setMediationAdapterName(String name) {
        mediationAdapterClassName = name;
    }
}
