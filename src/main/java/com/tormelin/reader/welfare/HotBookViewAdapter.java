/*
 * Pages of book covers: each page is a bare ImageView that loads the cover of the first book in
 * its slice, and a tap hands that book to the base adapter's itemClickListener. As a
 * PageTransformer it shrinks pages as they move off centre.
 */
package com.tormelin.reader.welfare;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.newwelfare.BookInfo;
import com.tormelin.reader.adapter.AbsPagerAdapter;

import java.util.List;

import imageloader.ImageLoader;

/** Book covers, one per page; pages beside the current one are drawn smaller. */
public class HotBookViewAdapter extends AbsPagerAdapter<BookInfo> implements ViewPager.PageTransformer {

    @Override
    protected View createPageView(Context context) {
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return cover;
    }

    @Override
    protected void bindPageView(View pageView, List<BookInfo> pageItems, int page) {
        if (pageItems.isEmpty()) {
            return;
        }
        BookInfo book = pageItems.get(0);
        ImageLoader.getInstance().pullForImageView(book.bookCover, (ImageView) pageView);
        // The listener is looked up when the tap happens, so setting itemClickListener after
        // binding still takes effect. The lambda captures this page's book.
        pageView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, book);
            }
        });
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Scale falls from 1 at the centre to 0.8 at one page away and stays 0.8 beyond; for
        // example, position 0.5 gives 0.9 on both axes.
        float scale = 1f - 0.2f * Math.min(1f, Math.abs(position));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
