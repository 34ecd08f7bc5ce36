/*
 * Renders an HTML string into a TextView with remote images. Two entry points pass Html.fromHtml a
 * UrlImageGetter that sizes every image from a fixed width, height and padding.
 * setHtmlTextWithImages instead registers an img handler on a CompositeTagHandler and sizes each
 * image from its tag attributes. In both paths a UrlDrawable is returned at once so the text can
 * be laid out, the bitmap is fetched through ImageLoaderManager, and on load it is wrapped and set
 * into that UrlDrawable before the TextView is invalidated.
 */
package com.tormelin.common.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.tormelin.commonlib.taghandler.CompositeTagHandler;
import com.tormelin.commonlib.taghandler.ImageDrawableProvider;
import com.tormelin.commonlib.taghandler.ImageTagHandler;

import org.xml.sax.Attributes;

import imagecallback.ImageLoadCallback;
import imageloader.ImageLoaderManager;

public class HtmlTextLoader
{
    /**
     * 图片加载完成回调接口
     */
    public interface OnImageLoadListener
    {
        /**
         * Called after an image has been set into the text and the view invalidated; with several
         * images it fires once per loaded image, and never for a failed load.
         */
        public void onSuccess();
    }

    /**
     * 加载html字符串中图片。可宽高固定之后再回调。主要用作图片有间距的情况。
     */
    public static void setHtmlTextWithPadding(final String html, final TextView textView, final int width, final int height, final int padding)
    {
        setHtmlTextWithListener(html, textView, width, height, padding, null);
    }

    /**
     * Images are sized by UrlImageGetter from width, height and padding rather than from the tag;
     * listener may be null.
     */
    public static void setHtmlTextWithListener(final String html, final TextView textView, final int width, final int height, final int padding, final OnImageLoadListener listener)
    {
        textView.setText(Html.fromHtml(html, new UrlImageGetter(textView, width, height, padding, listener), null));
    }

    public static void setHtmlTextWithImages(final String html, final TextView textView, final int width, final int height)
    {
        CompositeTagHandler handler = new CompositeTagHandler();
        // Registers the provider below for the img tag; no ImageGetter is passed to fromHtml in
        // this path.
        handler.register("img", new ImageTagHandler(textView.getContext(), new ImageDrawableProvider()
        {
            @Override
            public Drawable getDrawable(final String imageUrl, Attributes attributes)
            {
                final UrlDrawable urlDrawable = new UrlDrawable(imageUrl);
                final float descent = textView.getPaint().getFontMetrics().descent;
                // The default handed to getIntAttr is the given size when positive, otherwise the
                // text size truncated to int, e.g. width 0 with text size 42.5 gives 42.
                int imageWidth = getIntAttr(attributes, "width", width > 0 ? width : (int) textView.getTextSize());
                int imageHeight = getIntAttr(attributes, "height", height > 0 ? height : (int) textView.getTextSize());
                urlDrawable.setBounds(0, 0, imageWidth, imageHeight);
                ImageLoaderManager.getInstance().getBitmap(textView.getContext(), imageUrl, new ImageLoadCallback()
                {
                    @Override
                    public void onFailed()
                    {

                    }

                    @Override
                    public void onLoaded(String url, Bitmap image)
                    {
                        if (textView == null)
                        {
                            return;
                        }

                        // The bitmap takes the bounds already reserved on the holder, so it draws
                        // at the size the text was laid out with; the invalidate below repaints
                        // it.
                        Drawable target = new BitmapDrawable(textView.getContext().getResources(), image);
                        target.setBounds(urlDrawable.copyBounds());
                        urlDrawable.setDrawable(target);

                        if (textView != null)
                        {
                            textView.invalidate();
                        }
                    }
                });
                return urlDrawable;
            }
        }));

        // A null html leaves the view's current text in place.
        if (html != null)
        {
            textView.setText(Html.fromHtml(html, null, handler));
        }
    }
}
