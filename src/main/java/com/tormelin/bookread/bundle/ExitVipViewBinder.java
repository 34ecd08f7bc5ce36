/*
 * Build it with the dialog root and call setupViews before the listener and bind methods, which
 * skip the views until then. bindSvipItem puts the item title on the offer view and makes that
 * view the buy button. A tap unwraps the root's context to its Activity, takes the first pay
 * channel when the list has one, and pays with a null pay source, tagged RETURN_PUSH_RECHARGE.
 */
package com.tormelin.bookread.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.ThirdPayInfo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.text.readfile.RechargePayHelper;

import java.util.ArrayList;

/** Binds the super VIP offer shown when leaving the reader: the offer, a buy and an exit button. */
public class ExitVipViewBinder {

    private final View root;

    private TextView offerView;

    private View exitView;

    private ArrayList<ThirdPayInfo> payInfoList;

    public ExitVipViewBinder(View root) {
        this.root = root;
    }

    public void setupViews() {
        offerView = root.findViewById(R.id.vip_offer);
        exitView = root.findViewById(R.id.vip_exit);
    }

    public void setPayInfoList(ArrayList<ThirdPayInfo> payInfoList) {
        this.payInfoList = payInfoList;
    }

    public void setExitClickListener(View.OnClickListener listener) {
        if (exitView != null) {
            exitView.setOnClickListener(listener);
        }
    }

    public void bindSvipItem(final StoreSvipDto item) {
        // Returns without binding if setupViews has not run, the offer view is missing, or the
        // item is null; any earlier click listener stays in place.
        if (offerView == null || item == null) {
            return;
        }
        offerView.setText(item.title);
        offerView.setOnClickListener(v -> {
            Context c = root.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            ThirdPayInfo pay = payInfoList == null || payInfoList.isEmpty() ? null : payInfoList.get(0);
            RechargePayHelper.payWithSvip((Activity) c, item, pay, null, AnalyticsSource.RETURN_PUSH_RECHARGE);
        });
    }
}
