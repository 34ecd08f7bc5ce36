package com.tormelin;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.tormelin.commonlib.common.DrawableUtils;

public class TintHelper {

    /** The drawable resource tinted with color, loaded with the view's context. */
    public static Drawable getTintDrawable(View view, int color, int resId) {
        return DrawableUtils.getTintedDrawable(view.getContext(), color, resId);
    }
}
