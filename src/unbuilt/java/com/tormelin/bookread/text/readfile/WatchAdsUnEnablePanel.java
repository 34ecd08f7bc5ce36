package com.tormelin.bookread.text.readfile;

import android.view.ViewStub;

import com.tormelin.beandata.response.AdmobAdDto20018;

/** The watch-ads offer while no ad may be watched now (limit reached or cooling down). */
public class WatchAdsUnEnablePanel extends WatchAdsPanel {

    public WatchAdsUnEnablePanel(ViewStub stub, WatchMultiAdPartAbsHolder.OnCountdownListener listener) {
        super(stub, listener);
    }

    /** New ad data; null hides the panel. */
    public void updateData(AdmobAdDto20018 data) {
        bind(data);
    }
}
