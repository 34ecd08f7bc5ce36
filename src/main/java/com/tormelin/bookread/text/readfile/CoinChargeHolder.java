/*
 * Inflates a coin pack view from a ViewStub the first time a non-null item is bound, fills it and
 * tags it with the item, and hides it when the item is null. bindChargeItem, isShown and
 * getRemainTime share the view, the item and the show time. The static bindTopCountdown is also
 * used by the card holders to show an activity's remaining time in a corner stub of their content.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.tormelin.beandata.response.AbsMoneyPrice;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.active.ActiveData;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.LayoutChargeTopCornerBinding;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.frame.inflate.AsyncViewStub;

/** The coin pack offered at a chapter end; a tap goes to the click listener. */
public class CoinChargeHolder {

    private final ViewStub stub;

    private final Object owner;

    private final View.OnClickListener clickListener;

    /**
     * Null until the stub is inflated; from then on this view takes the stub's place in the
     * layout.
     */
    private View view;

    private ChargeItem_3707 item;

    private long showTime;

    private CountdownView.CountdownCallback<CustomCountDowView> countdownListener;

    public CoinChargeHolder(ViewStub stub, Object owner, View.OnClickListener clickListener) {
        this.stub = stub;
        this.owner = owner;
        this.clickListener = clickListener;
    }

    public CoinChargeHolder(ViewStub stub, Object owner, View.OnClickListener clickListener,
                            CountdownView.CountdownCallback<CustomCountDowView> countdownListener) {
        this(stub, owner, clickListener);
        this.countdownListener = countdownListener;
    }

    /**
     * Shows the time left of the offer's activity in the top corner of its view (the top_group
     * stub), ticking through listener; hides the corner when no time is left.
     */
    static void bindTopCountdown(View content, AbsMoneyPrice item, final CountdownView.CountdownCallback<CustomCountDowView> listener) {
        // Null content, or content without a top_group stub, leaves everything unchanged.
        AsyncViewStub corner = content == null ? null : (AsyncViewStub) content.findViewById(R.id.top_group);
        if (corner == null) {
            return;
        }
        ActiveData active = item == null ? null : item.getActiveData();
        final long left = active == null ? 0 : active.getActLeftTime();
        // With no activity or no time left, a corner already inflated is hidden, and one not yet
        // inflated stays uninflated.
        if (left <= 0) {
            if (corner.getInflatedView() != null) {
                corner.getInflatedView().setVisibility(View.GONE);
            }
            return;
        }
        // Inflation is asynchronous, so the corner shows and starts counting only when onInflated
        // runs, with left and listener as captured at this call. The value is scaled by 1000 for
        // startCountdown: a left time of 90 starts the countdown at 90 000, with ticks every 1000.
        corner.inflateAsync(new AsyncViewStub.OnInflateListener() {
            @Override
            public void onInflated(View view) {
                LayoutChargeTopCornerBinding binding = LayoutChargeTopCornerBinding.bind(view);
                view.setVisibility(View.VISIBLE);
                binding.countDown.setVisibility(View.VISIBLE);
                binding.countDown.setTickListener(1000, listener);
                binding.countDown.startCountdown(left * 1000L);
            }
        });
    }

    public void bindChargeItem(ChargeItem_3707 item) {
        this.item = item;
        // The null item is still stored, so getChargeItem returns null afterwards.
        if (item == null) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }
        // A ViewStub loses its parent once inflated, so this check keeps inflate from running a
        // second time.
        if (view == null && stub != null && stub.getParent() != null) {
            view = stub.inflate();
            view.setOnClickListener(clickListener);
        }
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setTag(item);
            // Only a root view that is a TextView gets the title as its text.
            if (view instanceof TextView) {
                ((TextView) view).setText(item.title);
            }
            // The show time is reset only when a view exists; without one it keeps its old value.
            showTime = System.currentTimeMillis();
            bindTopCountdown(view, item, countdownListener);
        }
        // Runs even when no view could be inflated, and then changes nothing.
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
        // Example: shown at 4 000 ms and read at 9 900 ms gives 5; before any show it gives 0.
        return showTime == 0 ? 0 : (int) ((System.currentTimeMillis() - showTime) / 1000);
    }

    /** Marks the pack as seen for the exposure report. */
    public void reportShown() {
        // Restarts the same clock as bindChargeItem, so getRemainTime then counts from this
        // report.
        showTime = System.currentTimeMillis();
    }

    public void updateSkin() {
        if (view != null) {
            // Full opacity in day mode and 0.8 otherwise, applied to the whole view.
            view.setAlpha(ReadSettings.getInstance().isDayMode() ? 1f : 0.8f);
        }
    }
}
