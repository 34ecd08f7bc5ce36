package com.tormelin.common;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/**
 * Day and night look of views that have no night colours of their own: in night mode the view is
 * drawn through a layer that dims it; day mode removes the layer. The int forms take a flag; the
 * name tells whether 1 means day or night.
 */
public class ViewHelper {
    private static final float NIGHT_BRIGHTNESS = 0.5f;

    public static void setDayMode(View view, boolean dayMode) {
        if (view == null) {
            return;
        }
        if (dayMode) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        } else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setScale(NIGHT_BRIGHTNESS, NIGHT_BRIGHTNESS, NIGHT_BRIGHTNESS, 1f);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }

    public static void applyDayMode(View view, boolean dayMode) {
        setDayMode(view, dayMode);
    }

    public static void setNightMode(View view, boolean nightMode) {
        setDayMode(view, !nightMode);
    }

    /** mode 1 is night, 0 is day. */
    public static void setNightMode(View view, int mode) {
        setDayMode(view, mode == 0);
    }

    /** nightFlag 1 is night. */
    public static void applyNightMode(View view, int nightFlag) {
        setDayMode(view, nightFlag != 1);
    }

    /** nightFlag 1 is night. */
    public static void setNightFlag(View view, int nightFlag) {
        setDayMode(view, nightFlag != 1);
    }

    /** themeFlag 0 is day, 1 night. */
    public static void setViewTheme(View view, int themeFlag) {
        setDayMode(view, themeFlag != 1);
    }

    /** dayFlag 1 is day. */
    public static void setBackgroundMode(View view, int dayFlag) {
        setDayMode(view, dayFlag == 1);
    }

    /** dayFlag 1 is day. */
    public static void setVisibilityFlag(View view, int dayFlag) {
        setDayMode(view, dayFlag == 1);
    }

    /**
     * System bar style of the window the view is in: dayFlag 1 gives dark icons on light bars
     * (day), anything else light icons (night).
     */
    public static void setSystemUiFlag(View view, int dayFlag) {
        if (view == null) {
            return;
        }
        android.app.Activity activity = com.tormelin.ActivityResolver.fromView(view);
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        android.view.Window window = activity.getWindow();
        androidx.core.view.WindowInsetsControllerCompat controller =
                androidx.core.view.WindowCompat.getInsetsController(window, window.getDecorView());
        boolean day = dayFlag == 1;
        controller.setAppearanceLightStatusBars(day);
        controller.setAppearanceLightNavigationBars(day);
    }
}
