package com.tormelin.bookread.text.readfile;

import android.view.View;

import com.tormelin.beandata.CardInfo;
import com.tormelin.frame.inflate.AsyncItemHolder;
import com.tormelin.frame.inflate.AsyncViewStub;

/** The card offer at a chapter end; taps and loading go to the item listener. */
public class CardChargeHolder extends AsyncItemHolder<CardInfo> {

    private ItemHolders.Listener<CardInfo, AsyncItemHolder<CardInfo>> itemListener;

    private ParagraphUpdateListener updateListener;

    private long showTime;

    public CardChargeHolder(AsyncViewStub stub) {
        super(stub);
    }

    public void setItemListener(ItemHolders.Listener<CardInfo, AsyncItemHolder<CardInfo>> listener) {
        itemListener = listener;
    }

    public void setUpdateListener(ParagraphUpdateListener listener) {
        updateListener = listener;
    }

    @Override
    protected void onBindData(View content, CardInfo item) {
        showTime = System.currentTimeMillis();
        if (itemListener != null) {
            itemListener.onLoadFinished(this);
        }
        if (updateListener != null) {
            updateListener.notifyParagraph();
        }
    }

    public boolean isShowing() {
        return getContentView() != null && getContentView().getVisibility() == View.VISIBLE;
    }

    /** Seconds since the offer was shown. */
    public int getLeftTime() {
        return showTime == 0 ? 0 : (int) ((System.currentTimeMillis() - showTime) / 1000);
    }

    public void trackExposure() {
        onExpose();
    }
}
