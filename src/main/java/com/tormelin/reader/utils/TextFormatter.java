package com.tormelin.reader.utils;

/** Text from resources made ready for Html.fromHtml: line breaks become &lt;br&gt;. */
public class TextFormatter {

    public static String format(String text) {
        return text == null ? "" : text.replace("\r\n", "<br>").replace("\n", "<br>");
    }
}
