package com.tormelin.bookread.text.readfile;

import android.view.ViewStub;

/** The "watch ads to unlock" offer on a pay page; its countdown ticks go to the listener. */
public class WatchAdsPanel extends WatchMultiAdPartHolder {

    public WatchAdsPanel(ViewStub stub, WatchMultiAdPartAbsHolder.OnCountdownListener listener) {
        super(stub, listener);
    }

    /** Stops the freeze countdown and the watch listener when the page goes away. */
    public void releaseAds() {
        onStop();
    }
}
