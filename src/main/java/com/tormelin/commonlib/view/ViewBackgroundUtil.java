package com.tormelin.commonlib.view;

import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.core.view.ViewCompat;

import com.tormelin.common.ViewHelper;
import com.tormelin.commonlib.utils.DensityUtils;

/** Backgrounds, rounded clipping and the day/night look of single views. */
public class ViewBackgroundUtil {

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            ViewCompat.setBackground(view, drawable);
        }
    }

    /** Clips the view, content included, to a rectangle with corners of radiusDp. */
    public static void clipRoundCorner(View view, final int radiusDp) {
        final int radius = DensityUtils.dp2px(radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /** See ViewHelper.setDayMode. */
    public static void applyDayMode(View view, boolean dayMode) {
        ViewHelper.setDayMode(view, dayMode);
    }
}
