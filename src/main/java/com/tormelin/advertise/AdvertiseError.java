/*
 * Describes a failed ad request: it keeps the ad's sdk type, ad type, app id and unit id from
 * AdvertiseInfo and adds a numeric code, a message and an optional cause.
 */
package com.tormelin.advertise;

import android.util.Log;

public class AdvertiseError extends AdvertiseInfo {

    public final static int ERROR_NO_FILL = 9997;
    public final static int ERROR_INTERNAL = 9996;

    // 不支持
    public final static int ERROR_NOT_SUPPORTED = 9999;
    public final static int ERROR_TIMEOUT = 9998;

    public int errorCode;
    public String errorMessage;
    /**
     * Any object; getDetailMessage prints a stack trace only when it is a Throwable.
     */
    public Object cause;


    public AdvertiseError() {
    }

    /**
     * Gives the stack trace for a Throwable cause, toString for any other cause, and this error's
     * own summary when there is no cause.
     */
    public String getDetailMessage() {
        if (cause == null) {
            return toString();
        }

        if (cause instanceof Throwable) {
            return Log.getStackTraceString((Throwable) cause);
        } else {
            return cause.toString();
        }
    }

    @Override
    public String toString() {
        return "AdvertiseError{" +
                "adSdkType=" + adSdkType +
                ", adType=" + adType +
                ", adAppId='" + adAppId + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                ", errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }

    /**
     * Delegates with a null cause.
     */
    public AdvertiseError(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId, int errorCode, String errorMessage) {
        this(adSdkType, adType, adAppId, adUnitId, errorCode, errorMessage, null);
    }

    public AdvertiseError(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId, int errorCode, String errorMessage, Object cause) {
        this.adSdkType = adSdkType;
        this.adType = adType;
        this.adAppId = adAppId;
        this.adUnitId = adUnitId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.cause = cause;
    }
}
