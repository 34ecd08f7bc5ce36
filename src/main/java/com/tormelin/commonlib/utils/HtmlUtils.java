package com.tormelin.commonlib.utils;

/** Prepares server text for Html.fromHtml. */
public class HtmlUtils {

    /** Line breaks become &lt;br&gt;, so they survive Html.fromHtml; null becomes "". */
    public static String format(String text) {
        return text == null ? "" : text.replace("\r\n", "<br>").replace("\n", "<br>");
    }
}
