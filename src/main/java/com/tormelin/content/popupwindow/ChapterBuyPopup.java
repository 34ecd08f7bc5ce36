/*
 * Adds a second mode to the chapter buy popup: the whole-book offer. The chapter overload of
 * setData clears bookData, and the FullBookData overload clears the chapter data, hides auto-buy
 * and shows the recharge button. onConfirm goes to OnActionListener when bookData is set and to
 * the chapter listeners otherwise; recharge always goes to onGoToPay.
 */
package com.tormelin.content.popupwindow;

import android.content.Context;
import android.view.View;

import com.tormelin.beandata.response.MulityWMLInfo;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.common.data.FullBookData;

import java.util.List;

import reader.changdu.com.reader.R;

/**
 * The buy popup of the reader: a chapter tip ({@link #setData(ChapterBuyTipData)}) or the
 * whole-book offer ({@link #setData(FullBookData)}), which also offers to recharge.
 */
public class ChapterBuyPopup extends ChapterBuyPopupWindow {

    public interface OnBuyListener {
        void onBuyWithUrl(String baseUrl, ChapterBuyTipData data);

        void onBuyChapter(ChapterBuyTipData data, boolean noTip);
    }

    public interface OnActionListener {
        void onGoToPay();

        void onBuyChapter(FullBookData fullBookData);
    }

    private OnActionListener actionListener;
    private FullBookData bookData;

    public ChapterBuyPopup(Context context) {
        super(context);
    }

    public void setOnBuyListener(final OnBuyListener onBuyListener) {
        // A null listener clears it; otherwise onDownload forwards to onBuyWithUrl and onBuy to
        // onBuyChapter, passing the auto-buy state as noTip.
        setListener(onBuyListener == null ? null : new Listener() {
            @Override
            public void onDownload(String url, ChapterBuyTipData data) {
                onBuyListener.onBuyWithUrl(url, data);
            }

            @Override
            public void onBuy(ChapterBuyTipData data, boolean autoBuy) {
                onBuyListener.onBuyChapter(data, autoBuy);
            }
        });
    }

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void setData(ChapterBuyTipData data) {
        // Cleared first so onConfirm takes the chapter path after a whole-book offer was shown.
        bookData = null;
        super.setData(data);
    }

    /** Shows the whole-book offer. */
    public void setData(FullBookData data) {
        bookData = data;
        // With no chapter data, setMultiBuyInfo lists no batch offers while the book offer is up.
        this.data = null;
        optionsView.removeAllViews();
        autoBuyView.setVisibility(View.GONE);
        rechargeView.setVisibility(View.VISIBLE);
        titleView.setText(data == null ? null : data.bookName);
        priceView.setText(data == null ? null : context.getString(R.string.content_price, data.needCoin));
        // Shows the signed-in user's balance, since null is passed.
        showBalance(null);
    }

    public void setWmlInfos(List<MulityWMLInfo> infos) {
        setMultiBuyInfo(infos);
    }

    /** Forgets the data shown, before new data is set. */
    public void reset() {
        bookData = null;
        // The auto-buy and recharge visibility stay as the last setData left them.
        data = null;
        optionsView.removeAllViews();
        titleView.setText(null);
        priceView.setText(null);
    }

    public void applyDayStyle() {
        // Always day colours; useDayMode follows the reader setting instead.
        setNight(false);
    }

    @Override
    protected void onConfirm() {
        if (bookData != null) {
            // Without an action listener the tap does nothing.
            if (actionListener != null) {
                actionListener.onBuyChapter(bookData);
            }
        } else {
            super.onConfirm();
        }
    }

    @Override
    protected void onRecharge() {
        if (actionListener != null) {
            actionListener.onGoToPay();
        }
    }
}
