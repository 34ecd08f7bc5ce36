package color;

import android.graphics.Color;

/** Colour operations. */
public enum ColorUtils {
    /** Works on the alpha channel. */
    ALPHA;

    /** color with its alpha set to alpha (0..1) of full opacity. */
    public int applyAlpha(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }
}
