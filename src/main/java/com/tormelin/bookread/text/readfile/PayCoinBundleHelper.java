package com.tormelin.bookread.text.readfile;

import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.tormelin.beandata.response.ChargeItem_3707;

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

    private long boundAt;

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

    public void bindItem(ChargeItem_3707 item) {
        this.item = item;
        boundAt = SystemClock.elapsedRealtime();
        if (itemView instanceof TextView && item != null) {
            ((TextView) itemView).setText(item.title);
        }
    }

    /** Milliseconds the item has been shown; 0 before it is bound. */
    public long getRemainingTime() {
        return item == null ? 0 : SystemClock.elapsedRealtime() - boundAt;
    }

    public void refreshCountdown() {
        itemView.invalidate();
    }

    public void reset() {
        item = null;
        boundAt = 0;
    }
}
