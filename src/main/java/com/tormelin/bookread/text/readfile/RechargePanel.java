package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewStub;

import com.tormelin.bookread.R;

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
        if (stub != null) {
            stub.setLayoutResource(R.layout.layout_chapter_pay_more_item);
        }
    }

    /** Shown only when there is no shop screen, whose own entries lead to the recharge. */
    @Override
    protected boolean hasResponse(Response_20002_AmountNotEnough data) {
        return data.newShopScreen == null;
    }

    /** Drops the views' listeners when the page is recycled. */
    public void releaseViews() {
        if (contentView != null) {
            contentView.setOnClickListener(null);
        }
    }

    @Override
    protected void bindContent(View view, Response_20002_AmountNotEnough data) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRecharge(listener.getRechargeUrl());
                listener.onStateChanged();
            }
        });
    }
}
