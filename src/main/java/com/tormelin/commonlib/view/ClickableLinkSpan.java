/*
 * A clickable text span that gives its url and the tapped view to a listener, and draws in a fixed
 * colour without an underline.
 */
package com.tormelin.commonlib.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A link in a text that calls its listener with its url instead of opening it. */
public class ClickableLinkSpan extends ClickableSpan {

    public interface OnLinkClickListener {
        void onLinkClick(String url, View view);
    }

    private final String url;
    private final int color;
    private final OnLinkClickListener listener;

    public ClickableLinkSpan(String url, int color, OnLinkClickListener listener) {
        this.url = url;
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // With no listener a tap does nothing.
        if (listener != null) {
            listener.onLinkClick(url, widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces the default link style, which is the link colour with an underline.
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
