package com.tormelin.content.popupwindow;

import android.content.Context;
import android.view.View;

import com.tormelin.beandata.response.MulityWMLInfo;
import com.tormelin.common.data.ChapterBuyTipData;

import java.util.List;

import reader.changdu.com.reader.R;

/**
 * Asks the reader to buy a paid chapter: the chapter alone (with the option to buy later chapters
 * automatically) or one of the batch offers.
 */
public class ChapterBuyPopupWindow extends BuyPopupWindow {

    public interface Listener {
        /** A batch offer was picked; url is the offer's address. */
        void onDownload(String url, ChapterBuyTipData data);

        void onBuy(ChapterBuyTipData data, boolean autoBuy);
    }

    public interface BuyListener {
        void onRequestBuy(String baseUrl, ChapterBuyTipData data);

        void onBought(ChapterBuyTipData data, boolean noTip);
    }

    private Listener listener;
    private BuyListener buyListener;
    protected ChapterBuyTipData data;

    public ChapterBuyPopupWindow(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBuyListener(BuyListener buyListener) {
        this.buyListener = buyListener;
    }

    public void setData(ChapterBuyTipData data) {
        this.data = data;
        optionsView.removeAllViews();
        autoBuyView.setChecked(false);
        autoBuyView.setVisibility(View.VISIBLE);
        rechargeView.setVisibility(View.GONE);
        titleView.setText(data == null || data.chapter == null ? null : data.chapter.name);
        priceView.setText(data == null || data.chapter == null ? null : context.getString(R.string.content_price, data.chapter.coin));
        showBalance(null);
    }

    /** Lists the batch offers of the chapter. */
    public void setMultiBuyInfo(List<MulityWMLInfo> infos) {
        optionsView.removeAllViews();
        if (infos == null || data == null) {
            return;
        }
        for (final MulityWMLInfo info : infos) {
            addOption(info.name + "  " + info.coin + context.getString(R.string.coin), v -> onOption(info.href));
        }
    }

    public void setMultiWml(List<MulityWMLInfo> infos) {
        setMultiBuyInfo(infos);
    }

    private void onOption(String url) {
        if (listener != null) {
            listener.onDownload(url, data);
        }
        if (buyListener != null) {
            buyListener.onRequestBuy(url, data);
        }
    }

    @Override
    protected void onConfirm() {
        if (data == null) {
            return;
        }
        if (listener != null) {
            listener.onBuy(data, autoBuyView.isChecked());
        }
        if (buyListener != null) {
            buyListener.onBought(data, autoBuyView.isChecked());
        }
    }

    /** Chapter tips have no recharge button; see ChapterBuyPopup for offers that do. */
    @Override
    protected void onRecharge() {
    }
}
