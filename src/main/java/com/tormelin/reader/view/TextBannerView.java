/*
 * Fills a ViewFlipper with one single-line, ellipsized text view per entry, and lets it cycle
 * every three seconds with fade animations. setDatas replaces the list and the children together,
 * so the index of the displayed child is also the index of the entry, which the click handler
 * reports.
 */
package com.tormelin.reader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * One line of text that flips upwards to the next entry every few seconds; a tap reports the
 * entry shown.
 */
public class TextBannerView extends ViewFlipper {
    private static final int INTERVAL = 3000;
    private List<String> datas;
    private ItemClickListener listener;

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
        setOnClickListener(v -> {
            // Nothing is reported without a listener or a list.
            if (listener != null && datas != null && getDisplayedChild() < datas.size()) {
                listener.onItemClick(datas.get(getDisplayedChild()), getDisplayedChild());
            }
        });
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
        stopFlipping();
        removeAllViews();
        // Null leaves the banner empty and stopped.
        if (datas == null) {
            return;
        }
        for (String text : datas) {
            TextView view = new TextView(getContext());
            view.setSingleLine();
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setText(text);
            addView(view);
        }
        // With one entry, or none, the banner stays still.
        if (datas.size() > 1) {
            startFlipping();
        }
    }

    public void setItemOnClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
