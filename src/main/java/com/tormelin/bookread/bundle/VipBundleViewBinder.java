package com.tormelin.bookread.bundle;

import android.view.View;

import com.tormelin.beandata.response.charge.ChargeAlertVipData;

/** Binds the VIP bundle dialog: the same layout as the exit VIP offer, with a close button. */
public class VipBundleViewBinder {

    private final ExitVipViewBinder binder;

    private String trackPosition;

    public VipBundleViewBinder(View root) {
        binder = new ExitVipViewBinder(root);
        binder.setupViews();
    }

    public void setCloseListener(View.OnClickListener listener) {
        binder.setExitClickListener(listener);
    }

    public void setTrackPosition(String trackPosition) {
        this.trackPosition = trackPosition;
    }

    public void bindData(ChargeAlertVipData data) {
        if (data == null) {
            return;
        }
        binder.setPayInfoList(data.payInfoList);
        binder.bindSvipItem(data.item);
    }
}
