package com.tormelin.reader;

import android.app.Activity;

import com.cd.ads.AdCallback;
import com.cd.ads.AdsControl;

/**
 * Starts the ad-status request of the launch; AdsControl tells the callback once. A status
 * already at hand is told at once as a success.
 */
public class ApmStarter {

    public static void requestApmResult(Activity activity, AdCallback callback) {
        if (AdsControl.INSTANCE.isReady()) {
            callback.onResult(true);
            return;
        }
        AdsControl.INSTANCE.setCallback(callback);
        AdsControl.INSTANCE.start();
    }
}
