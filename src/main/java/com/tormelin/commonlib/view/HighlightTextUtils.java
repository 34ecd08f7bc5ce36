package com.tormelin.commonlib.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * Highlights the numbers of a text (see PriceSpanUtils) and turns html links into app links.
 */
public class HighlightTextUtils {
    private static final int DEFAULT_COLOR = Color.parseColor("#ff5959");

    public static SpannableStringBuilder highlight(Context context, CharSequence text) {
        return highlight(context, text, DEFAULT_COLOR);
    }

    public static SpannableStringBuilder highlight(Context context, CharSequence text, int color) {
        return PriceSpanUtils.buildColoredSpan(context, text, color);
    }

    public static SpannableStringBuilder highlightText(Context context, CharSequence text, int color) {
        return highlight(context, text, color);
    }

    /** The whole text in color, keeping its spans. */
    public static SpannableString applyColor(Context context, CharSequence text, int color) {
        SpannableString sb = new SpannableString(text == null ? "" : text);
        sb.setSpan(new ForegroundColorSpan(color), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /** The whole text scaled by ratio, keeping its spans. */
    public static SpannableString applyRelativeSize(Context context, CharSequence text, float ratio) {
        SpannableString sb = new SpannableString(text == null ? "" : text);
        sb.setSpan(new RelativeSizeSpan(ratio), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /** The numbers of text scaled by ratio and in color. */
    public static SpannableStringBuilder buildScaledText(Context context, CharSequence text, float ratio, int color) {
        return PriceSpanUtils.createSpan(context, text, ratio, color);
    }

    /**
     * Shows html in the view with its links in linkColor; a tapped link goes to listener.
     */
    public static void setLinkText(Context context, TextView view, String html,
            ClickableLinkSpan.OnLinkClickListener listener, int linkColor) {
        Spanned spanned = Html.fromHtml(html == null ? "" : html);
        SpannableStringBuilder sb = new SpannableStringBuilder(spanned);
        for (URLSpan span : sb.getSpans(0, sb.length(), URLSpan.class)) {
            int start = sb.getSpanStart(span);
            int end = sb.getSpanEnd(span);
            sb.removeSpan(span);
            sb.setSpan(new ClickableLinkSpan(span.getURL(), linkColor, listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(sb);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
