/*
 * Supplies ViewPager banner pages built by BasePagerAdapter, one ImageView per page showing the
 * first banner handed to it. It is also the pager's transformer, scaling pages down as they move
 * away from the centre.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.credit.Banner;

import java.util.List;

import imageloader.ImageLoader;

/**
 * The game banners, one image per page; as page transformer it shrinks the pages beside the
 * current one.
 */
public class GameBannerAdapter extends BasePagerAdapter<Banner> implements ViewPager.PageTransformer {
    /**
     * The smallest scale a page beside the current one can shrink to.
     */
    private static final float MIN_SCALE = 0.85f;

    @Override
    protected View createPageView(Context context) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return view;
    }

    @Override
    protected void bindPageView(View view, List<Banner> pageItems, int page) {
        // An empty page keeps its view without an image or a click listener.
        if (pageItems.isEmpty()) {
            return;
        }
        // Only the first item of the page is shown.
        Banner banner = pageItems.get(0);
        ImageLoader.getInstance().pullForImageView(banner.imgUrl, (ImageView) view);
        view.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, banner);
            }
        });
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Example: position 0.5 gives 1 - 0.5 × 0.15 = 0.925, and at a distance of one page or
        // more the scale stays at 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
