package com.tormelin.bookread.text.readfile;

import android.view.ViewStub;

import com.tormelin.beandata.response.AdmobAdDto20018;

/** The watch-ads offer while no ad may be watched now (limit reached or cooling down). */
public class WatchAdsUnEnablePanel extends WatchAdsPanel {

    public WatchAdsUnEnablePanel(ViewStub stub, WatchMultiAdPartAbsHolder.OnCountdownListener listener) {
        super(stub, listener);
    }

    /** Shown only while the offer exists but no ad may be watched. */
    @Override
    protected boolean isDataValid(AdmobAdDto20018 data) {
        return data != null && !data.watchable && data.showType != 0;
    }

    /** New ad data; null hides the panel. */
    public void updateData(AdmobAdDto20018 data) {
        bind(data);
    }
}
