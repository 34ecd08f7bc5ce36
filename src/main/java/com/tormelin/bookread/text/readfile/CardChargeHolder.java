/*
 * Shows a card offer at a chapter end from a stub. bindView binds the inflated layout and routes
 * taps to the item listener, and onBindData uses that stored binding to fill the card through
 * CardInfoHolder.bindCard without the bonus sub title. It then adds the countdown corner and tells
 * the paragraph to update. The time of each bind is kept for getLeftTime.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;

import com.tormelin.beandata.CardInfo;
import com.tormelin.bookread.databinding.LayoutPayCardNewBinding;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.frame.inflate.AsyncItemHolder;
import com.tormelin.frame.inflate.AsyncViewStub;

/**
 * The card offer at a chapter end (layout_pay_card_new): coins at once, gift coins and the price.
 * A tap goes to the item listener as onLoadFinished, an exposure as onLoadStart.
 */
public class CardChargeHolder extends AsyncItemHolder<CardInfo> {

    private ItemHolders.Listener<CardInfo, AsyncItemHolder<CardInfo>> itemListener;

    private ParagraphUpdateListener updateListener;

    /**
     * Time of the last data bind in milliseconds; 0 until the first bind, and getLeftTime then
     * reports 0.
     */
    private long showTime;

    private CountdownView.CountdownCallback<CustomCountDowView> countdownListener;

    private LayoutPayCardNewBinding binding;

    public CardChargeHolder(AsyncViewStub stub) {
        super(stub);
    }

    /** Gets the ticks of the offer's countdown. */
    public void setCountdownListener(CountdownView.CountdownCallback<CustomCountDowView> listener) {
        countdownListener = listener;
    }

    public void setItemListener(ItemHolders.Listener<CardInfo, AsyncItemHolder<CardInfo>> listener) {
        itemListener = listener;
    }

    public void setUpdateListener(ParagraphUpdateListener listener) {
        updateListener = listener;
    }

    @Override
    protected void bindView(View view) {
        binding = LayoutPayCardNewBinding.bind(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any data is bound does nothing.
                if (itemListener != null && getData() != null) {
                    itemListener.onLoadFinished(CardChargeHolder.this);
                }
            }
        });
    }

    @Override
    protected void onBindData(View content, CardInfo item) {
        // Every bind restarts the clock that getLeftTime reads.
        showTime = System.currentTimeMillis();
        CardInfoHolder.bindCard(binding, item, false);
        CoinChargeHolder.bindTopCountdown(content, item, countdownListener);
        // The paragraph is told only after the card and corner have been filled.
        if (updateListener != null) {
            updateListener.notifyParagraph();
        }
    }

    @Override
    public void onExposed() {
        if (itemListener != null) {
            itemListener.onLoadStart(this);
        }
    }

    public boolean isShowing() {
        // Only the content view's own visibility flag is checked, not that of its parents.
        return getContentView() != null && getContentView().getVisibility() == View.VISIBLE;
    }

    /** Seconds since the offer was shown. */
    public int getLeftTime() {
        // Example: bound at 10 000 ms and read at 12 500 ms gives 2, since integer division drops
        // the part second.
        return showTime == 0 ? 0 : (int) ((System.currentTimeMillis() - showTime) / 1000);
    }

    public void trackExposure() {
        onExpose();
    }
}
