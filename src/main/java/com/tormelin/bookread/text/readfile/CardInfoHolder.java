package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.widget.TextView;

import com.tormelin.beandata.CardInfo;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.frame.inflate.AsyncItemHolder;
import com.tormelin.frame.inflate.AsyncViewStub;

/**
 * A subscription card offer (CardInfo) on a pay page, inflated from its stub. The bonus style
 * shows the card's bonus coins instead of its title.
 */
public class CardInfoHolder extends AsyncItemHolder<CardInfo> {

    public static final int STYLE_NORMAL = 0;

    public static final int STYLE_BONUS = 1;

    private int style = STYLE_NORMAL;

    private ParagraphUpdateListener paragraphListener;

    private CountdownView.CountdownCallback<CustomCountDowView> countdownCallback;

    public CardInfoHolder() {
        this(null, null);
    }

    public CardInfoHolder(AsyncViewStub stub, CountdownView.CountdownCallback<CustomCountDowView> countdownCallback) {
        super(stub);
        this.countdownCallback = countdownCallback;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setParagraphListener(ParagraphUpdateListener listener) {
        paragraphListener = listener;
    }

    public void setCountDownListener(CountdownView.CountdownCallback<CustomCountDowView> callback) {
        countdownCallback = callback;
    }

    @Override
    protected void onBindData(View content, CardInfo item) {
        if (content instanceof TextView && item != null) {
            ((TextView) content).setText(style == STYLE_BONUS ? item.atOnceGetGiftStr : item.title);
        }
        if (paragraphListener != null) {
            paragraphListener.notifyParagraph();
        }
    }
}
