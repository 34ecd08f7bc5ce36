package com.tormelin.commonlib.taghandler;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import java.util.ArrayDeque;

/**
 * Handles the app's fontc tag: &lt;fontc id='1' color='#ff2122' size='11' clickable='true'&gt;.
 * The text gets the colour and size (sp); a clickable one tells the listener its id when tapped.
 */
public class LinkTagHandler implements Html.TagHandler {

    public interface LinkClickListener {
        void onLinkClick(View widget, int id);
    }

    private LinkClickListener listener;
    private final ArrayDeque<Object[]> open = new ArrayDeque<>();

    public LinkTagHandler() {
    }

    public LinkTagHandler(LinkClickListener listener) {
        this.listener = listener;
    }

    /** Drops the listener, so the texts made earlier no longer hold the screen. */
    public void release() {
        listener = null;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"fontc".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            Attributes attrs = TagAttributes.of(xmlReader);
            // Copied, since the parser reuses its attribute list for the next tag.
            open.push(new Object[]{output.length(), attrs == null ? null : new org.xml.sax.helpers.AttributesImpl(attrs)});
            return;
        }
        if (open.isEmpty()) {
            return;
        }
        Object[] item = open.pop();
        int start = (Integer) item[0];
        int end = output.length();
        Attributes attrs = (Attributes) item[1];
        if (attrs == null || start >= end) {
            return;
        }
        String color = attrs.getValue("color");
        if (color != null) {
            try {
                output.setSpan(new ForegroundColorSpan(Color.parseColor(color.trim())), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
                // Not a colour; the text keeps its own.
            }
        }
        String size = attrs.getValue("size");
        if (size != null) {
            try {
                output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size.trim()), true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException e) {
                // Not a size; the text keeps its own.
            }
        }
        if ("true".equalsIgnoreCase(attrs.getValue("clickable"))) {
            final int id = parseInt(attrs.getValue("id"));
            output.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClick(widget, id);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
