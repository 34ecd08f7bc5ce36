package com.tormelin.bookread.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.tormelin.commonlib.view.PriceSpanUtils;

/** Button styles of the rating dialogs. */
public class ShapeUtils {

    /** A rounded, filled button: orange by day, dimmed at night. */
    public static void applyButtonStyle(TextView button, boolean dayMode, int radius) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(radius);
        bg.setColor(dayMode ? 0xFFFF6A3D : 0xFF8A3A22);
        button.setBackground(bg);
        button.setTextColor(dayMode ? Color.WHITE : 0xFFBBBBBB);
    }

    /** text with its numbers in color (0: unchanged), scaled by scale (0: unchanged), bold, italic. */
    public static CharSequence formatStyledText(Context context, String text, int color, float scale, boolean bold, boolean italic) {
        return PriceSpanUtils.styleNumbers(context, text, color, scale, bold, italic);
    }
}
