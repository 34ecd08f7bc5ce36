package com.tormelin.bookread.text.readfile;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.bookread.R;

/**
 * Draws one coin pack item: its title, a rounded background for the day or night theme and, for
 * a limited offer, the time left.
 */
public class PayCoinBundleHelper {

    private final View itemView;

    private final int cornerRadius;

    private final float radius;

    private boolean dayMode = true;

    private boolean bigStyle;

    private ChargeItem_3707 item;


    public PayCoinBundleHelper(View itemView, int cornerRadius, float radius) {
        this.itemView = itemView;
        this.cornerRadius = cornerRadius;
        this.radius = radius;
    }

    public void setDayMode(boolean dayMode) {
        this.dayMode = dayMode;
        applyBackground();
    }

    public void setBigStyle(boolean big) {
        bigStyle = big;
        applyBackground();
    }

    private void applyBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(bigStyle ? radius : cornerRadius);
        bg.setColor(dayMode ? 0xFFFFF4EC : 0xFF2A2A2A);
        itemView.setBackground(bg);
    }

    /** Shows the pack's coins, bonus, free card text and prices in the item's text views. */
    public void bindItem(ChargeItem_3707 item) {
        this.item = item;
        if (item == null) {
            return;
        }
        setText(R.id.coin_tv, TextUtils.isEmpty(item.detail) ? String.valueOf(item.sumCoin) : item.detail);
        setText(R.id.bound_tv, item.extStr);
        setText(R.id.free_card_tv, item.freeCardStr);
        setText(R.id.current_price_tv, item.title);
        setText(R.id.origin_price_tv, item.originalTitle);
        if (itemView instanceof TextView) {
            ((TextView) itemView).setText(item.title);
        }
    }

    private void setText(int id, String text) {
        View v = itemView.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
            v.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /** Seconds left of the pack's limited offer; 0 before it is bound or without an offer. */
    public int getRemainingTime() {
        return item == null ? 0 : (int) item.getActLeftTime();
    }

    public void refreshCountdown() {
        itemView.invalidate();
    }

    public void reset() {
        item = null;
    }
}
