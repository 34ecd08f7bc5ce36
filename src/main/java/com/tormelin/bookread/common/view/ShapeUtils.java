package com.tormelin.bookread.common.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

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
}
