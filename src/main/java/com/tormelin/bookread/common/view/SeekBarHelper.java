package com.tormelin.bookread.common.view;

import android.widget.SeekBar;
import android.widget.TextView;

/** Seek bar and button helpers of the reader panels. */
public class SeekBarHelper {

    public static void applyButtonStyle(TextView button, boolean dayMode, int radius) {
        ShapeUtils.applyButtonStyle(button, dayMode, radius);
    }

    public static void bindListener(SeekBar seekBar, SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    /** Redraws the bar after its progress or theme changed. */
    public static void refreshState(SeekBar seekBar) {
        seekBar.refreshDrawableState();
        seekBar.invalidate();
    }
}
