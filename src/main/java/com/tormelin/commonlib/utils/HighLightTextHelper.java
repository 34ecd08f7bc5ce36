/*
 * Builds a SpannableString of the text in which each case-insensitive, non-overlapping match of
 * the keyword is coloured red.
 */
package com.tormelin.commonlib.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/** Marks a search keyword inside a text. */
public class HighLightTextHelper {
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FF5959");

    /** text with every occurrence of keyword (ignoring case) coloured. */
    public static SpannableString highlight(String text, String keyword) {
        // A null text becomes an empty span, so callers always get a non-null result.
        SpannableString result = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return result;
        }
        int len = keyword.length();
        int index = 0;
        while (index + len <= text.length()) {
            if (text.regionMatches(true, index, keyword, 0, len)) {
                result.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), index, index + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Jumps past the match, so matches never overlap: in "aaa" with keyword "aa" only
                // characters 0 to 2 are coloured, because index 2 plus length 2 runs past the end.
                index += len;
            } else {
                index++;
            }
        }
        return result;
    }
}
