package com.tormelin.bookread.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.SeekBar;
import android.widget.TextView;

/** Seek bar and button helpers of the reader panels. */
public class SeekBarHelper {

    public static void applyButtonStyle(TextView button, boolean dayMode, int radius) {
        ShapeUtils.applyButtonStyle(button, dayMode, radius);
    }

    /** The same rounded button look on any text view (e.g. the update bar's message). */
    public static void applyStyle(TextView view, boolean dayMode, int radius) {
        applyButtonStyle(view, dayMode, radius);
    }

    public static void bindListener(SeekBar seekBar, SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    /** Redraws the bar after its progress or theme changed. */
    public static void refreshState(SeekBar seekBar) {
        seekBar.refreshDrawableState();
        seekBar.invalidate();
    }

    /** text with its numbers styled (see ShapeUtils.formatStyledText). */
    public static CharSequence formatText(Context context, String text, int color, float scale, boolean bold, boolean italic) {
        return ShapeUtils.formatStyledText(context, text, color, scale, bold, italic);
    }

    /** A rounded shape in the button colour of the theme (see ShapeUtils). */
    public static GradientDrawable createRoundDrawable(Context context, boolean dayMode, int radius) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(radius);
        bg.setColor(dayMode ? 0xFFFF6A3D : 0xFF8A3A22);
        return bg;
    }
}
