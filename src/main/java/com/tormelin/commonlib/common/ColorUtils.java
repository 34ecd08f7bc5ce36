package com.tormelin.commonlib.common;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.tormelin.frame.activity.DayModeUtils;

/**
 * Colour helpers: alpha changes and two-state colour lists.
 */
public class ColorUtils {

    /** color with its alpha set to alpha (0..1). */
    public static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int alphaColor(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    public static int adjustAlpha(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    public static int applyAlpha(int color, float alpha) {
        return withAlpha(color, alpha);
    }

    /** dayColor in day mode, nightColor in night mode. */
    public static int pickByTheme(int dayColor, int nightColor) {
        return DayModeUtils.isDayMode() ? dayColor : nightColor;
    }

    /** selected while the view is selected (or pressed), normal otherwise. */
    public static ColorStateList createSelectedColorStateList(int normal, int selected) {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_pressed}, {}},
                new int[]{selected, selected, normal});
    }

    public static ColorStateList createSelectedColorList(int normal, int selected) {
        return createSelectedColorStateList(normal, selected);
    }

    public static ColorStateList createColorStateList(int normal, int selected) {
        return createSelectedColorStateList(normal, selected);
    }

    /** disabled while the view is disabled, enabled otherwise. */
    public static ColorStateList createEnabledColorList(int disabled, int enabled) {
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{disabled, enabled});
    }

    public static ColorStateList getStateColorList(int disabled, int enabled) {
        return createEnabledColorList(disabled, enabled);
    }

    public static ColorStateList getStateColors(int disabled, int enabled) {
        return createEnabledColorList(disabled, enabled);
    }
}
