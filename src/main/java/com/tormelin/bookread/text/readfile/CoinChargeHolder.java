package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.bookread.setting.ReadSettings;

/** The coin pack offered at a chapter end; a tap goes to the click listener. */
public class CoinChargeHolder {

    private final ViewStub stub;

    private final Object owner;

    private final View.OnClickListener clickListener;

    private View view;

    private ChargeItem_3707 item;

    private long showTime;

    public CoinChargeHolder(ViewStub stub, Object owner, View.OnClickListener clickListener) {
        this.stub = stub;
        this.owner = owner;
        this.clickListener = clickListener;
    }

    public void bindChargeItem(ChargeItem_3707 item) {
        this.item = item;
        if (item == null) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }
        if (view == null && stub != null && stub.getParent() != null) {
            view = stub.inflate();
            view.setOnClickListener(clickListener);
        }
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setTag(item);
            if (view instanceof TextView) {
                ((TextView) view).setText(item.title);
            }
            showTime = System.currentTimeMillis();
        }
        updateSkin();
    }

    public ChargeItem_3707 getChargeItem() {
        return item;
    }

    public boolean isShown() {
        return view != null && view.isShown();
    }

    /** Seconds since the pack was shown. */
    public int getRemainTime() {
        return showTime == 0 ? 0 : (int) ((System.currentTimeMillis() - showTime) / 1000);
    }

    /** Marks the pack as seen for the exposure report. */
    public void reportShown() {
        showTime = System.currentTimeMillis();
    }

    public void updateSkin() {
        if (view != null) {
            view.setAlpha(ReadSettings.getInstance().isDayMode() ? 1f : 0.8f);
        }
    }
}
