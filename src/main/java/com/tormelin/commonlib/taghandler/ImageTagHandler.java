/*
 * On an opening tag, asks its provider for a drawable from the tag's src and attributes, and
 * inserts that drawable into the text as an ImageTagSpan.
 */
package com.tormelin.commonlib.taghandler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/** Shows an image tag (src, width, height) with the drawable its provider gives. */
public class ImageTagHandler implements Html.TagHandler {
    private final Context context;
    private final ImageDrawableProvider provider;

    public ImageTagHandler(Context context, ImageDrawableProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Closing tags add nothing, so each image is placed once, at its opening tag.
        if (!opening) {
            return;
        }
        Attributes attributes = TagAttributes.of(xmlReader);
        String src = attributes == null ? null : attributes.getValue("src");
        Drawable drawable = provider.getDrawable(src, attributes);
        // With no drawable, no placeholder is added and the text stays unchanged.
        if (drawable == null) {
            return;
        }
        int start = output.length();
        // U+FFFC is a one-char placeholder that the span draws over, and the exclusive bounds keep
        // later appended text out of the span.
        output.append('\uFFFC');
        output.setSpan(new ImageTagSpan(drawable), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
