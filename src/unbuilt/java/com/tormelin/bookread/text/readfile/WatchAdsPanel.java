package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.tormelin.beandata.response.AdmobAdDto20018;

/** The "watch ads to unlock" offer on a pay page; its countdown ticks go to the listener. */
public class WatchAdsPanel extends BaseChapterPanel<AdmobAdDto20018> {

    protected final WatchMultiAdPartAbsHolder.OnCountdownListener countdownListener;

    public WatchAdsPanel(ViewStub stub, WatchMultiAdPartAbsHolder.OnCountdownListener listener) {
        super(stub);
        this.countdownListener = listener;
    }

    @Override
    protected void bindContent(View view, AdmobAdDto20018 data) {
        view.setTag(data);
        if (countdownListener != null) {
            countdownListener.onCountdownTick();
        }
    }

    @Override
    public void onAttach(ViewGroup parentView) {
        refresh();
    }

    @Override
    public void release() {
        releaseAds();
        super.release();
    }

    /** Drops the loaded ad views. */
    public void releaseAds() {
        if (contentView != null) {
            contentView.setTag(null);
        }
    }
}
