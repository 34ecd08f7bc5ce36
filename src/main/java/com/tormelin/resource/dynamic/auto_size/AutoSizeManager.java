package com.tormelin.resource.dynamic.auto_size;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Fits the layouts, drawn for a screen 360dp wide, to the device's screen width: sizes are
 * scaled by screen width / 360dp. Text sizes of inflated TextViews are scaled once each.
 */
public class AutoSizeManager {
    private static final float DESIGN_WIDTH_DP = 360f;
    private static final AutoSizeManager INSTANCE = new AutoSizeManager();
    private float widthRatio = 1f;
    private float heightRatio = 1f;
    private AutoSizeListener listener;

    public static AutoSizeManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        widthRatio = widthDp / DESIGN_WIDTH_DP;
        heightRatio = widthRatio;
    }

    public void setListener(AutoSizeListener listener) {
        this.listener = listener;
    }

    void reportError(Throwable error) {
        if (listener != null) {
            listener.onError(error, null);
        }
    }

    public float scaleWidth(float width) {
        return width * widthRatio;
    }

    public float scaleHeight(float height) {
        return height * heightRatio;
    }

    /** Scales the text size of a newly inflated TextView. */
    public void adjustView(View view) {
        if (!(view instanceof TextView) || widthRatio == 1f || view.getTag(AutoSizeDrawables.TAG_ADJUSTED) != null) {
            return;
        }
        TextView textView = (TextView) view;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(textView.getTextSize()));
        view.setTag(AutoSizeDrawables.TAG_ADJUSTED, Boolean.TRUE);
    }
}
