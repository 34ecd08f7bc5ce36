/*
 * Builds each daily-task page in code as a vertical layout holding a title TextView and a button
 * TextView, then binds the first item of the page's slice to them. Binding reads the children by
 * index (0 is the title, 1 the button), so createPageView and bindPageView must keep that order.
 * The listeners are read when a page is bound, so they must be set before binding; a page bound
 * earlier keeps the old or null listener. As a PageTransformer it fades pages by their distance
 * from the centre.
 */
package com.tormelin.reader.welfare;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.newwelfare.DayTaskContentInfo;
import com.tormelin.commonlib.R;
import com.tormelin.reader.adapter.AbsPagerAdapter;

import java.util.List;

/**
 * The daily tasks, one per page: title and a button, shown for tasks that can be claimed
 * (showType 2). Title taps reach the link listener, button taps the receive listener, each with
 * the task under R.id.style_click_wrap_data. Pages beside the current one fade.
 */
public class DayTaskPageViewAdapter extends AbsPagerAdapter<DayTaskContentInfo> implements ViewPager.PageTransformer {
    private View.OnClickListener linkClickListener;
    private View.OnClickListener receiveClickListener;

    public void setLinkClickListener(View.OnClickListener listener) {
        linkClickListener = listener;
    }

    public void setReceiveClickListener(View.OnClickListener listener) {
        receiveClickListener = listener;
    }

    @Override
    protected View createPageView(Context context) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        TextView title = new TextView(context);
        title.setTextColor(Color.parseColor("#101010"));
        page.addView(title);
        TextView button = new TextView(context);
        button.setTextColor(Color.parseColor("#ef563f"));
        page.addView(button);
        return page;
    }

    @Override
    protected void bindPageView(View pageView, List<DayTaskContentInfo> pageItems, int page) {
        // A page with no items is left unbound and keeps whatever it showed before, if anything.
        if (pageItems.isEmpty()) {
            return;
        }
        // Only the first item is shown; any further items in the page's slice are ignored.
        DayTaskContentInfo task = pageItems.get(0);
        LinearLayout layout = (LinearLayout) pageView;
        View title = layout.getChildAt(0);
        TextView button = (TextView) layout.getChildAt(1);
        ((TextView) title).setText(task.title);
        // The task is stored on the view under the shared tag key, so one listener can serve every
        // page and find which task was tapped.
        title.setTag(R.id.style_click_wrap_data, task);
        title.setOnClickListener(linkClickListener);
        button.setText(task.btnTitle);
        // Any showType other than 2 hides the button with GONE, so it takes no space and the title
        // stays centred on its own.
        button.setVisibility(task.showType == 2 ? View.VISIBLE : View.GONE);
        button.setTag(R.id.style_click_wrap_data, task);
        button.setOnClickListener(receiveClickListener);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // position is the page's offset from the current page: 0 gives alpha 1, 0.5 gives 0.75,
        // and 1 or more on either side is capped at 0.5.
        page.setAlpha(1f - 0.5f * Math.min(1f, Math.abs(position)));
    }
}
