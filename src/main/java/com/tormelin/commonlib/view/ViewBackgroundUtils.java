/*
 * Builds button backgrounds from layered GradientDrawables and applies them through
 * ViewBackgroundUtil.setBackground, which does nothing for a null view.
 */
package com.tormelin.commonlib.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

public class ViewBackgroundUtils {

    public static void setBackground(View view, Drawable drawable) {
        ViewBackgroundUtil.setBackground(view, drawable);
    }

    /**
     * A rounded gradient button with a soft shadow of shadowColor under it, shifted by
     * (dx, dy) and shadowRadius wide.
     */
    public static void applyGradientButton(View button, int[] colors, float radius, int shadowColor,
            float shadowRadius, float dx, float dy) {
        GradientDrawable shadow = new GradientDrawable();
        shadow.setColor(shadowColor);
        // The shadow gets a wider corner radius than the face, so its rounded edge follows around
        // the face's corners.
        shadow.setCornerRadius(radius + shadowRadius);
        GradientDrawable face = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        face.setCornerRadius(radius);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{shadow, face});
        int r = (int) shadowRadius;
        // Offsets are cut to ints; a left inset of dx and a right inset of −dx slide the shadow dx
        // px right without changing its width, and the top inset pushes it dy px down, so dx 4 and
        // dy 6 move it 4 px right and 6 px down.
        layers.setLayerInset(0, (int) dx, (int) dy, -(int) dx, 0);
        // The face sits r px in from the left, right and bottom, which leaves the shadow visible
        // on those sides; a shadowRadius of 10.7 gives r = 10.
        layers.setLayerInset(1, r, 0, r, r);
        setBackground(button, layers);
    }
}
