/*
 * Shows a text tip next to an anchor view. The constructor builds the whole look: white 12sp text
 * on a rounded, mostly opaque dark background, sized to wrap its content, with outside touches and
 * focus enabled. setMode and setMargin only store values, and showAt reads them when it computes
 * the position, so they must be called before showAt to take effect.
 */
package com.tormelin.commonlib.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.commonlib.utils.DensityUtils;

/**
 * A small dark tip with a text, shown under (mode 0) or over (mode 1) an anchor and kept inside
 * the screen with a margin.
 */
public class TextTipPopup extends PopupWindow {
    public static final int MODE_BELOW = 0;
    public static final int MODE_ABOVE = 1;

    private final TextView textView;
    private int mode = MODE_BELOW;
    private int margin;

    public TextTipPopup(Context context, String text) {
        super(context);
        textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        textView.setBackground(DrawableUtils.createRoundDrawable(context, Color.parseColor("#cc000000"), (float) DensityUtils.dp2px(6)));
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Smallest distance to the screen edges. */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    /** Shows the tip at the anchor, moved by (xOffset, yOffset), with padding around the text. */
    public void showAt(View anchor, int xOffset, int yOffset, int padding) {
        // The vertical padding is half the horizontal one; with padding 20 the text gets 20 on
        // each side and 10 above and below.
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        // The constructor sets the width to WRAP_CONTENT, which is negative, so the text is
        // measured without a width limit unless a positive pixel width was set later.
        int widthSpec = getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int x = location[0] + xOffset;
        // Clamps x so the tip keeps margin px from both screen edges. Example: screen 1080, margin
        // 20, tip width 200, anchor x 950 gives min(950, 860) = 860. A tip wider than the space
        // between the margins sticks to the left margin, because the max is applied last.
        x = Math.max(margin, Math.min(x, screenWidth - margin - textView.getMeasuredWidth()));
        // yOffset moves the tip away from the anchor in both modes. Above the anchor, the tip's
        // measured height is subtracted; below it, the anchor's height is added.
        int y = mode == MODE_ABOVE ? location[1] - textView.getMeasuredHeight() - yOffset
                : location[1] + anchor.getHeight() + yOffset;
        showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
    }
}
