/*
 * Supplies Html.fromHtml with drawables for img sources. Each call returns a UrlDrawable sized for
 * the text at once and starts an ImageLoaderManager fetch. When the bitmap arrives, the callback
 * sets a padded BitmapDrawable into that holder, redraws the TextView and notifies the optional
 * listener. The TextView is held weakly, so pending loads do not keep it alive.
 */
package com.tormelin.common.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import imagecallback.ImageLoadCallback;
import imageloader.ImageLoaderManager;

/**
 * 用于html代码中获取远程图片
 */
class UrlImageGetter implements Html.ImageGetter
{
    final WeakReference<TextView> textView;
    final HtmlTextLoader.OnImageLoadListener loadListener;
    final int width;
    final int height;
    final int padding;

    UrlImageGetter(TextView textview, int width, int height, int padding, HtmlTextLoader.OnImageLoadListener listener)
    {
        this.textView = new WeakReference<TextView>(textview);
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.loadListener = listener;
    }

    @Override
    public Drawable getDrawable(String source)
    {
        UrlDrawable urlDrawable = new UrlDrawable(source);
        TextView view = textView.get();
        if (view == null)
        {
            // A collected view gets an unsized holder and no fetch.
            return urlDrawable;
        }
        float descent = view.getPaint().getFontMetrics().descent;
        // Height adds the font descent and subtracts padding, e.g. width 100, height 50, descent
        // 5.2 and padding 4 give bounds 0, 0, 100, 51.
        urlDrawable.setBounds(0, 0, width, (int) (height + descent - padding));
        ImageLoaderManager.getInstance().getBitmap(view.getContext(), source, new UrlDrawableCallback(this, urlDrawable));
        return urlDrawable;
    }

    class UrlDrawableCallback implements ImageLoadCallback
    {
        final UrlDrawable drawableHolder;
        /**
         * Keeps a strong reference to the getter, which holds the TextView weakly.
         */
        final UrlImageGetter owner;

        UrlDrawableCallback(UrlImageGetter owner, UrlDrawable drawableHolder)
        {
            this.owner = owner;
            this.drawableHolder = drawableHolder;
        }

        @Override
        public void onFailed()
        {

        }

        @Override
        public void onLoaded(String url, Bitmap image)
        {
            TextView view = owner.textView.get();
            if (view == null)
            {
                return;
            }

            Drawable target = new BitmapDrawable(view.getContext().getResources(), image);
            // The image is inset by padding inside width by height, e.g. 100 by 50 with padding 4
            // gives 4, 4, 96, 46, independent of the holder's descent-adjusted bounds.
            target.setBounds(owner.padding, owner.padding, owner.width - owner.padding, owner.height - owner.padding);
            drawableHolder.setDrawable(target);

            view.invalidate();

            if (owner.loadListener != null)
            {
                owner.loadListener.onSuccess();
            }
        }
    }
}
