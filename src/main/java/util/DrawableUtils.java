/*
 * Sets a view's background drawable and does nothing for a null view; a null drawable clears the
 * background.
 */
package util;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Drawable helpers for views. */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
