package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewStub;

import com.tormelin.beandata.response.Response_20002_AmountNotEnough;

/** Shown when the balance is too low: a tap starts a recharge through the listener. */
public class RechargePanel extends BaseChapterPanel<Response_20002_AmountNotEnough> {

    /** Told what the recharge panel does. */
    public interface PanelListener {
        void onStateChanged();

        void onRecharge(String action);

        String getRechargeUrl();
    }

    private final PanelListener listener;

    public RechargePanel(ViewStub stub, PanelListener listener) {
        super(stub);
        this.listener = listener;
    }

    /** Drops the views' listeners when the page is recycled. */
    public void releaseViews() {
        if (contentView != null) {
            contentView.setOnClickListener(null);
        }
    }

    @Override
    protected void bindContent(View view, Response_20002_AmountNotEnough data) {
        view.setTag(data);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRecharge(listener.getRechargeUrl());
                listener.onStateChanged();
            }
        });
    }
}
