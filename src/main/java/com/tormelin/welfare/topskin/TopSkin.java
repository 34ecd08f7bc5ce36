/*
 * Enumerates two fixed colour palettes for a top area, one per background tone; each constant
 * stores six ARGB ints that are read back through plain getters.
 */
package com.tormelin.welfare.topskin;

import android.graphics.Color;

import color.ColorUtils;

public enum TopSkin {
    /**
     * The top image, subtitle and arrow colours are white passed through
     * ColorUtils.ALPHA.applyAlpha with 0.6f, while the title, item title and extend colours are
     * plain white.
     */
    DARK(ColorUtils.ALPHA.applyAlpha(Color.WHITE, 0.6f), Color.WHITE, Color.WHITE, ColorUtils.ALPHA.applyAlpha(Color.WHITE, 0.6f), ColorUtils.ALPHA.applyAlpha(Color.WHITE, 0.6f), Color.WHITE),
    /**
     * Same layout in #333333, except that the extend colour here also takes the 0.6f variant,
     * unlike in DARK.
     */
    LIGHT(ColorUtils.ALPHA.applyAlpha(Color.parseColor("#333333"), 0.6f),Color.parseColor("#333333"),Color.parseColor("#333333"),  ColorUtils.ALPHA.applyAlpha(Color.parseColor("#333333"), 0.6f), ColorUtils.ALPHA.applyAlpha(Color.parseColor("#333333"), 0.6f), ColorUtils.ALPHA.applyAlpha(Color.parseColor("#333333"), 0.6f));


    private final int topImgColor;
    private final int titleColor;
    private final int itemTitleColor;
    private final int itemSubTitleColor;
    private final int itemArrowColor;
    private final int topEXtendColor;

    /**
     * Arguments are positional and all ints, so swapping two of them still compiles.
     */
    private TopSkin(int topImgColor, int titleColor, int itemTitleColor, int itemSubTitleColor, int itemArrowColor, int topEXtendColor) {
        this.topImgColor = topImgColor;
        this.titleColor = titleColor;
        this.itemTitleColor = itemTitleColor;
        this.itemSubTitleColor = itemSubTitleColor;
        this.itemArrowColor = itemArrowColor;
        this.topEXtendColor = topEXtendColor;
    }

    public final int getItemArrowColor() {
        return this.itemArrowColor;
    }

    public final int getItemSubTitleColor() {
        return this.itemSubTitleColor;
    }

    public final int getItemTitleColor() {
        return this.itemTitleColor;
    }

    public final int getTitleColor() {
        return this.titleColor;
    }

    public final int getTopEXtendColor() {
        return this.topEXtendColor;
    }

    public final int getTopImgColor() {
        return this.topImgColor;
    }
}
