/*
 * Shows the trailer lines as a vertical ticker. Each page is a single-line TextView holding the
 * first item's trailerContent, and the transformer turns the pager's horizontal slide into a
 * vertical one.
 */
package com.tormelin.reader.welfare;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.newwelfare.Response_3901;
import com.tormelin.reader.adapter.AbsPagerAdapter;

import java.util.List;

/** Coming daily tasks, one line per page; pages slide in from below. */
public class PreviewMessageViewAdapter extends AbsPagerAdapter<Response_3901.TrailerRemarkInfo> implements ViewPager.PageTransformer {

    @Override
    protected View createPageView(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTextColor(Color.parseColor("#8a4b14"));
        text.setSingleLine();
        return text;
    }

    /**
     * An empty slice clears the text rather than leaving an older line on the page.
     */
    @Override
    protected void bindPageView(View pageView, List<Response_3901.TrailerRemarkInfo> pageItems, int page) {
        ((TextView) pageView).setText(pageItems.isEmpty() ? null : pageItems.get(0).trailerContent);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Cancels the horizontal paging and moves the page vertically instead.
        page.setTranslationX(-position * page.getWidth());
        // A page at position 1 sits one page height below the current one and a page at -1 sits
        // one height above, so the next line rises into view as the pager scrolls.
        page.setTranslationY(position * page.getHeight());
    }
}
