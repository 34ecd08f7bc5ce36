package com.tormelin.reader.utils;

/** An &lt;img&gt; tag for a drawable, for text shown with Html.fromHtml and an image getter. */
public class ImageTagUtil {

    public static String getImageTag(int drawableRes) {
        return "<img src='" + drawableRes + "'/>";
    }
}
