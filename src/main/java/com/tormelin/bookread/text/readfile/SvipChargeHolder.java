package com.tormelin.bookread.text.readfile;

import android.view.View;

import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.frame.inflate.AsyncItemHolder;
import com.tormelin.frame.inflate.AsyncViewStub;

/** The super VIP offer at a chapter end. */
public class SvipChargeHolder extends AsyncItemHolder<StoreSvipDto> {

    public static final int STYLE_BONUS = 1;

    private SvipHolder.Listener svipListener;

    private long showTime;

    public SvipChargeHolder(AsyncViewStub stub) {
        super(stub);
    }

    public void setSvipListener(SvipHolder.Listener listener) {
        svipListener = listener;
    }

    @Override
    protected void onBindData(View content, StoreSvipDto item) {
        showTime = System.currentTimeMillis();
        if (svipListener != null) {
            SvipHolder holder = new SvipHolder(content);
            svipListener.onLoadFinished(holder);
        }
    }

    public boolean isShowing() {
        return getContentView() != null && getContentView().getVisibility() == View.VISIBLE;
    }

    public int getLeftTime() {
        return showTime == 0 ? 0 : (int) ((System.currentTimeMillis() - showTime) / 1000);
    }

    public void trackExposure() {
        onExpose();
    }
}
