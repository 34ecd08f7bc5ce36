/*
 * bindView has to run first: it looks up the views and takes the root as the close target, and
 * until then every setter and bind method skips its view. The bind methods set the item title and
 * a buy click. When the buy button is tapped, the click finds the root's Activity and reads the
 * first pay channel, so a pay list set after binding is still used.
 */
package com.tormelin.bookread.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.ThirdPayInfo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.text.readfile.RechargePayHelper;

import java.util.ArrayList;

/**
 * Binds the bundle offer dialog: its title, the offered card or coin pack, and the buy button,
 * which pays with the first pay channel of the list.
 */
public class BundleViewBinder {

    private View root;

    private TextView titleView;

    private TextView itemView;

    private View buyView;

    private View closeView;

    private ArrayList<ThirdPayInfo> payInfoList;

    /** Where the dialog was opened from, reported with the purchase. */
    private String trackPosition;

    /** Finds the title, item and buy views; a tap elsewhere on the dialog closes it. */
    public void bindView(View view) {
        root = view;
        titleView = view.findViewById(R.id.bundle_title);
        itemView = view.findViewById(R.id.bundle_item);
        buyView = view.findViewById(R.id.bundle_buy);
        // The root itself is the close target, so the close listener covers the whole dialog;
        // children with their own click listener, such as the buy button, take their own taps.
        closeView = view;
    }

    public void setCloseListener(View.OnClickListener listener) {
        // Nothing is set before bindView. The buyView check keeps the close listener from
        // replacing the buy click when both lookups return the same view.
        if (closeView != null && closeView != buyView) {
            closeView.setOnClickListener(listener);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTrackPosition(String trackPosition) {
        this.trackPosition = trackPosition;
    }

    public void setPayInfoList(ArrayList<ThirdPayInfo> payInfoList) {
        this.payInfoList = payInfoList;
    }

    /**
     * Null when no list was set or it is empty; the pay helper then gets a null channel.
     */
    private ThirdPayInfo firstPay() {
        return payInfoList == null || payInfoList.isEmpty() ? null : payInfoList.get(0);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is reached; with no root the result is null.
     */
    private Activity activity() {
        Context c = root == null ? null : root.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (Activity) c;
    }

    public void bindBundleItem(final CardInfo item, final String paySource) {
        if (itemView != null) {
            itemView.setText(item.title);
        }
        if (buyView != null) {
            // activity() and firstPay() run at tap time, not at bind time; the purchase is tagged
            // RECHARGE_POP.
            buyView.setOnClickListener(v -> RechargePayHelper.payWithCard(activity(), item, firstPay(), paySource, AnalyticsSource.RECHARGE_POP));
        }
    }

    /**
     * Same flow as bindBundleItem, for a coin charge item paid through payWithChargeItem.
     */
    public void bindCoinItem(final ChargeItem_3707 item, final String paySource) {
        if (itemView != null) {
            itemView.setText(item.title);
        }
        if (buyView != null) {
            buyView.setOnClickListener(v -> RechargePayHelper.payWithChargeItem(activity(), item, firstPay(), paySource, AnalyticsSource.RECHARGE_POP));
        }
    }
}
