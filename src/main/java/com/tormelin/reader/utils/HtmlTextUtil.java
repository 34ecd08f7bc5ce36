package com.tormelin.reader.utils;

import android.text.TextUtils;

/** Small pieces of HTML for texts shown with Html.fromHtml. */
public final class HtmlTextUtil {
    private HtmlTextUtil() {
    }

    /** text in the colour given as "#rrggbb". */
    public static String colorText(String text, String color) {
        return "<font color='" + color + "'>" + TextUtils.htmlEncode(text) + "</font>";
    }
}
