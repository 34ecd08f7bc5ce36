package com.tormelin.commonlib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Styles the numbers (prices, amounts, counts) inside a text: colour, bold or italic, size.
 * The many names are those the screens use; each builds a new SpannableStringBuilder.
 */
public class PriceSpanUtils {
    private static final Pattern PRICE = Pattern.compile("\\d+(?:[.,]\\d+)*%?");
    private static final int DEFAULT_HIGHLIGHT = Color.parseColor("#FF2122");

    /**
     * How numbers are styled. style 1 makes them bold; scale (also sizeScale, textScale,
     * fontScale) sets their relative size; fontColor (0: unchanged) their colour.
     */
    public static class PriceSpanConfig {
        public int type;
        public int styleType;
        public int spanType;
        public int textStyle;
        public float scale;
        public float sizeScale;
        public float textScale;
        public float fontScale;
        public int fontColor;

        boolean bold() {
            return type == 1 || styleType == 1 || spanType == 1 || textStyle == 1;
        }

        float scaleValue() {
            for (float f : new float[]{scale, sizeScale, textScale, fontScale}) {
                if (f > 0) {
                    return f;
                }
            }
            return 1f;
        }
    }

    public static Matcher matchPrice(CharSequence text) {
        return PRICE.matcher(text == null ? "" : text);
    }

    /** The number matcher of text, or null for null text. */
    public static Matcher findMatcher(CharSequence text) {
        return text == null ? null : PRICE.matcher(text);
    }

    /** {text before the first number, the number, the rest}; "" parts when there is no number. */
    public static String[] splitPrice(String text) {
        String s = text == null ? "" : text;
        Matcher m = PRICE.matcher(s);
        if (!m.find()) {
            return new String[]{s, "", ""};
        }
        return new String[]{s.substring(0, m.start()), m.group(), s.substring(m.end())};
    }

    /** Numbers styled by config. */
    public static SpannableStringBuilder formatPrice(CharSequence text, PriceSpanConfig config) {
        PriceSpanConfig c = config == null ? new PriceSpanConfig() : config;
        return style(text, c.fontColor, c.bold(), false, c.scaleValue(), 0);
    }

    public static SpannableStringBuilder format(CharSequence text, PriceSpanConfig config) {
        return formatPrice(text, config);
    }

    public static SpannableStringBuilder buildPriceSpan(CharSequence text, PriceSpanConfig config) {
        return formatPrice(text, config);
    }

    public static SpannableStringBuilder createPriceSpan(CharSequence text, PriceSpanConfig config) {
        return formatPrice(text, config);
    }

    /** As formatPrice; color (when not -1) overrides the config's colour. */
    public static SpannableStringBuilder createSpannable(CharSequence text, Object unused, PriceSpanConfig config, int color) {
        PriceSpanConfig c = config == null ? new PriceSpanConfig() : config;
        return style(text, color != -1 ? color : c.fontColor, c.bold(), false, c.scaleValue(), 0);
    }

    /** Numbers in color, bold and/or italic, at textSizePx (0: unchanged). */
    public static SpannableStringBuilder buildColorSpan(Context context, CharSequence text, int color, boolean bold, boolean italic, int textSizePx) {
        return style(text, color, bold, italic, 1f, textSizePx);
    }

    public static SpannableStringBuilder buildColoredText(Context context, CharSequence text, int color, boolean bold, boolean italic, int textSizePx) {
        return style(text, color, bold, italic, 1f, textSizePx);
    }

    public static SpannableStringBuilder buildPriceText(Context context, CharSequence text, int color, boolean bold, boolean italic, int textSizePx) {
        return style(text, color, bold, italic, 1f, textSizePx);
    }

    public static SpannableStringBuilder buildSpan(Context context, CharSequence text, int color, boolean bold, boolean italic, int textSizePx) {
        return style(text, color, bold, italic, 1f, textSizePx);
    }

    public static SpannableStringBuilder styleText(Context context, CharSequence text, int color, boolean bold, boolean italic, int textSizePx) {
        return style(text, color, bold, italic, 1f, textSizePx);
    }

    public static SpannableStringBuilder buildColoredSpan(Context context, CharSequence text, int color) {
        return style(text, color, false, false, 1f, 0);
    }

    public static SpannableStringBuilder formatHighlight(Context context, CharSequence text, int color) {
        return style(text, color, false, false, 1f, 0);
    }

    public static SpannableStringBuilder getHighlightSpan(Context context, CharSequence text, int color) {
        return style(text, color, false, false, 1f, 0);
    }

    /** Numbers in the default highlight red. */
    public static SpannableStringBuilder formatText(Context context, CharSequence text) {
        return style(text, DEFAULT_HIGHLIGHT, false, false, 1f, 0);
    }

    /** Numbers scaled by scale (0: unchanged) in color. */
    public static SpannableStringBuilder createSpan(Context context, CharSequence text, float scale, int color) {
        return style(text, color, false, false, scale > 0 ? scale : 1f, 0);
    }

    /** Numbers scaled by scale (0: unchanged) in color, bold when style is 1. */
    public static SpannableStringBuilder getColorSpan(Context context, CharSequence text, float scale, int color, int style) {
        return style(text, color, style == 1, false, scale > 0 ? scale : 1f, 0);
    }

    /** text followed by the drawable. */
    public static SpannableStringBuilder appendDrawable(CharSequence text, Drawable drawable) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        return insertImageSpan(sb, sb.length(), drawable, true, false, true);
    }

    public static SpannableStringBuilder appendImage(CharSequence text, Drawable drawable) {
        return appendDrawable(text, drawable);
    }

    /** title with the icon inserted at index. */
    public static SpannableStringBuilder buildTitleWithIcon(CharSequence title, int index, Drawable icon,
            boolean spaceBefore, boolean spaceAfter, boolean centered) {
        return insertImageSpan(title, index, icon, spaceBefore, spaceAfter, centered);
    }

    /**
     * text with the drawable inserted at index, optionally with a space before and after it and
     * centred on the text line (else on the baseline). A drawable without bounds gets its
     * intrinsic size.
     */
    public static SpannableStringBuilder insertImageSpan(CharSequence text, int index, Drawable drawable,
            boolean spaceBefore, boolean spaceAfter, boolean centered) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        if (drawable == null) {
            return sb;
        }
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        int at = Math.max(0, Math.min(index, sb.length()));
        String insert = (spaceBefore ? " " : "") + "\uFFFC" + (spaceAfter ? " " : "");
        sb.insert(at, insert);
        int imageAt = at + (spaceBefore ? 1 : 0);
        int align = centered && android.os.Build.VERSION.SDK_INT >= 29 ? DynamicDrawableSpan.ALIGN_CENTER : DynamicDrawableSpan.ALIGN_BASELINE;
        sb.setSpan(new ImageSpan(drawable, align), imageAt, imageAt + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private static SpannableStringBuilder style(CharSequence text, int color, boolean bold, boolean italic, float scale, int sizePx) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        Matcher m = PRICE.matcher(sb.toString());
        while (m.find()) {
            int s = m.start();
            int e = m.end();
            if (color != 0) {
                sb.setSpan(new ForegroundColorSpan(color), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (bold || italic) {
                int typeface = bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : Typeface.ITALIC;
                sb.setSpan(new StyleSpan(typeface), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (sizePx > 0) {
                sb.setSpan(new AbsoluteSizeSpan(sizePx), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (scale != 1f) {
                sb.setSpan(new RelativeSizeSpan(scale), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    /** Numbers in color (0: unchanged), scaled by scale (0: unchanged), bold and/or italic. */
    public static SpannableStringBuilder styleNumbers(Context context, CharSequence text, int color, float scale, boolean bold, boolean italic) {
        return style(text, color, bold, italic, scale > 0 ? scale : 1f, 0);
    }
}
