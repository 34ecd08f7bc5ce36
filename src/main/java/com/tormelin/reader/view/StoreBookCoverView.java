/*
 * Stacks two views in a frame: an image stretched to fill it, and a corner label pinned to the top
 * right that stays hidden until setCornerMark gives it text. A cover comes either from a URL
 * through the image loader or from a drawable resource.
 */
package com.tormelin.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import imageloader.ImageLoader;

/** A book cover image filling the view, with the corner mark label in its top right corner. */
public class StoreBookCoverView extends FrameLayout {
    private final ImageView cover;
    private final ConnerMarkView cornerMark;

    public StoreBookCoverView(Context context) {
        this(context, null);
    }

    public StoreBookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cornerMark = new ConnerMarkView(context, null);
        // Starts hidden so a cover without a mark shows no empty label.
        cornerMark.setVisibility(GONE);
        addView(cornerMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setCoverUrl(String url) {
        ImageLoader.getInstance().pullForImageView(url, cover);
    }

    public void setCover(String url) {
        setCoverUrl(url);
    }

    public void setCoverResource(int resId) {
        cover.setImageResource(resId);
        // A resource cover also clears any mark left from an earlier cover.
        cornerMark.setCornerMark(null);
    }

    public void setCornerMark(String mark) {
        cornerMark.setCornerMark(mark);
    }
}
