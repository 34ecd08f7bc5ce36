package com.tormelin.bookread.bundle;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.beandata.CardInfo;

/** Shared styling of the bundle items: the selected frame and the bonus subtitle. */
public class BundleViewHelper {

    /** The frame of the default (selected) item, rounded with the radius, hidden at first. */
    public static void initDefaultState(View frame, int cornerRadius) {
        applyDefaultStateStyle(frame, cornerRadius, true);
        frame.setVisibility(View.GONE);
    }

    /** A 1dp frame in the highlight color by day; no stroke at night. */
    public static void applyDefaultStateStyle(View frame, int cornerRadius, boolean day) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(cornerRadius);
        float d = frame.getResources().getDisplayMetrics().density;
        bg.setStroke(day ? Math.round(d) : 0, 0xFFFF6A3D);
        frame.setBackground(bg);
    }

    /** Shows the card's bonus coins as the subtitle; hidden when there are none. */
    public static void bindBonusSubTitle(CardInfo card, TextView subTitle, Rect iconBounds, boolean day) {
        String text = card == null ? null : card.atOnceGetGiftStr;
        subTitle.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        subTitle.setText(text);
        subTitle.setAlpha(day ? 1f : 0.8f);
    }
}
