/*
 * Provides looping ViewPager pages of hot-book covers through AbsPagerAdapter, one FIT_CENTER
 * ImageView per page. It also serves as the pager's transformer, shrinking and fading side pages
 * with their distance from the centre.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.basedata.BookData;
import com.tormelin.reader.R;

import java.util.List;

import imageloader.ImageLoader;

/**
 * The covers of the store's hot books, one per page and looping; as page transformer it shrinks
 * and fades the covers beside the current one.
 */
public class HotBookViewAdapter extends AbsPagerAdapter<BookData> implements ViewPager.PageTransformer {
    /**
     * Side pages shrink to at most 80% of full size.
     */
    private static final float MIN_SCALE = 0.8f;

    public HotBookViewAdapter() {
        // Looping is switched on at construction, so callers get it without asking.
        setLoop(true);
    }

    @Override
    protected View createPageView(Context context) {
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return cover;
    }

    @Override
    protected void bindPageView(View view, List<BookData> pageItems, int page) {
        // An empty page stays blank and cannot be tapped.
        if (pageItems.isEmpty()) {
            return;
        }
        BookData book = pageItems.get(0);
        // R.drawable.style_image_def is passed to the loader as the default image for this cover.
        ImageLoader.getInstance().pullForImageView(book.Cover, R.drawable.style_image_def, (ImageView) view);
        view.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, book);
            }
        });
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Example: position 0.5 gives scale 1 - 0.2 × 0.5 = 0.9 and alpha 0.8, and from one page
        // away on, 0.8 and 0.6.
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1 - (1 - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - 0.4f * distance);
    }
}
