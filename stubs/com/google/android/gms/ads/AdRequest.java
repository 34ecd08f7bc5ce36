package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not rebuilt here: an ad request and its error codes. */
public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /** No test device is registered with the stand-in SDK. */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder extends AbstractAdRequestBuilder<Builder> {
        @Override
        protected Builder self() {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
