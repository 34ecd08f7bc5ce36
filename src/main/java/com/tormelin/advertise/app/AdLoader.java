package com.tormelin.advertise.app;

import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseResult;

/** The callback type of a screen's view-ad load. */
public class AdLoader {
    public interface LoadListener {
        void onLoaded(AdvertiseResult result);

        void onFailed(AdvertiseError error);
    }
}
