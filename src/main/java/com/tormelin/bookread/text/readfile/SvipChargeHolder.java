/*
 * Binds one super VIP offer into an asynchronously inflated view and reports taps and exposures to
 * a SvipHolder.Listener. bindView creates the binding, strikes through the original price and
 * installs the click handler. onBindData fills the texts each time data arrives and stamps
 * showTime. The style, listener and countdown callback are plain fields set by the host, each
 * reachable through alias setters, and are read at bind or event time.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.bookread.databinding.LayoutChapterPaySvipBinding;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.frame.inflate.AsyncItemHolder;
import com.tormelin.frame.inflate.AsyncViewStub;

/**
 * The super VIP offer (layout_chapter_pay_svip): title, sub title and the price. A tap goes to
 * the listener as onClicked, an exposure as onExposed.
 */
public class SvipChargeHolder extends AsyncItemHolder<StoreSvipDto> {

    public static final int STYLE_BONUS = 1;

    private SvipHolder.Listener svipListener;

    /**
     * Wall-clock millis of the last onBindData; 0 until the first bind.
     */
    private long showTime;

    private int showStyle;

    private CountdownView.CountdownCallback<CustomCountDowView> countdownListener;

    private LayoutChapterPaySvipBinding binding;

    public SvipChargeHolder(AsyncViewStub stub) {
        super(stub);
    }

    /** Gets the ticks of the offer's countdown. */
    public void setCountdownListener(CountdownView.CountdownCallback<CustomCountDowView> listener) {
        countdownListener = listener;
    }

    public void setCountdownCallback(CountdownView.CountdownCallback<CustomCountDowView> listener) {
        setCountdownListener(listener);
    }

    public CountdownView.CountdownCallback<CustomCountDowView> getCountdownCallback() {
        return countdownListener;
    }

    /** The look the offer is shown in (set by the page that hosts it); STYLE_BONUS shows the rule text. */
    public void setShowStyle(int style) {
        showStyle = style;
    }

    public void setStyle(int style) {
        setShowStyle(style);
    }

    public int getShowStyle() {
        return showStyle;
    }

    public void setSvipListener(SvipHolder.Listener listener) {
        svipListener = listener;
    }

    public void setListener(SvipHolder.Listener listener) {
        setSvipListener(listener);
    }

    public void setItemListener(SvipHolder.Listener listener) {
        setSvipListener(listener);
    }

    @Override
    protected void bindView(View view) {
        binding = LayoutChapterPaySvipBinding.bind(view);
        // ORs the strike-through flag into the current paint flags so the flags already on the
        // paint are kept.
        binding.origin.getPaint().setFlags(binding.origin.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before data is bound is ignored. Each tap wraps the clicked view and the
                // current data in a new SvipHolder.
                if (svipListener != null && getData() != null) {
                    svipListener.onClicked(new SvipHolder(v, getData()));
                }
            }
        });
    }

    @Override
    protected void onBindData(View content, StoreSvipDto item) {
        // binding is assigned only in bindView, so this must run after it.
        showTime = System.currentTimeMillis();
        // The title shows ruleText only for STYLE_BONUS with a non-empty rule. The button falls
        // back to the title when btnText is empty.
        binding.title.setText(showStyle == STYLE_BONUS && !TextUtils.isEmpty(item.ruleText) ? item.ruleText : item.title);
        binding.subTitle.setText(item.subTitle);
        binding.action.setText(TextUtils.isEmpty(item.btnText) ? item.title : item.btnText);
        binding.origin.setText(item.originalTitle);
        binding.origin.setVisibility(TextUtils.isEmpty(item.originalTitle) ? View.GONE : View.VISIBLE);
        binding.stateDefault.setVisibility(item.isDefault ? View.VISIBLE : View.GONE);
        CoinChargeHolder.bindTopCountdown(content, item, countdownListener);
    }

    @Override
    public void onExposed() {
        if (svipListener != null && getContentView() != null) {
            svipListener.onExposed(new SvipHolder(getContentView(), getData()));
        }
    }

    public boolean isShowing() {
        return getContentView() != null && getContentView().getVisibility() == View.VISIBLE;
    }

    public int getLeftTime() {
        // Whole seconds since the last bind, truncated: bound 2500 ms ago gives 2.
        return showTime == 0 ? 0 : (int) ((System.currentTimeMillis() - showTime) / 1000);
    }

    /**
     * Both this and onTracked just call the base holder's onExpose.
     */
    public void trackExposure() {
        onExpose();
    }

    /** The offer was tracked as seen (TrackingCallback of the list item). */
    public void onTracked() {
        onExpose();
    }
}
