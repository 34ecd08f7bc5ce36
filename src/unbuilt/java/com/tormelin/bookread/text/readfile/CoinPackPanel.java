package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewStub;

import com.tormelin.beandata.response.Response_20002_NewShopScreen;
import com.tormelin.commonlib.view.CountdownView;

/** The coin packs offered on a pay page; a pack's countdown ends through the callback. */
public class CoinPackPanel extends BaseChapterPanel<Response_20002_NewShopScreen> {

    private final AbsRechargeBanner.RechargeListener listener;

    private CountdownView.CountdownCallback<?> countdownCallback;

    public CoinPackPanel(ViewStub stub, AbsRechargeBanner.RechargeListener listener) {
        super(stub);
        this.listener = listener;
    }

    public void setCountdownCallback(CountdownView.CountdownCallback<?> callback) {
        countdownCallback = callback;
    }

    public void setParagraph(PayInfoParagraph paragraph) {
        setPayInfoParagraph(paragraph);
    }

    public boolean hasData() {
        return data != null;
    }

    @Override
    protected void bindContent(View view, Response_20002_NewShopScreen data) {
        view.setTag(data);
        if (listener != null) {
            listener.notifyParagraph();
        }
    }

    /** Stops the pack countdowns when the page goes away. */
    public void releaseCountdown() {
        countdownCallback = null;
    }
}
