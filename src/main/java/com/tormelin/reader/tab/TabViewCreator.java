/*
 * Builds each tab as a centred 16sp text view with 12dp side padding, and switches its look
 * between selected and unselected. TabPagerLayout calls create once per tab and setSelected on
 * every tab whenever the page changes.
 */
package com.tormelin.reader.tab;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** Makes the tab views of a TabPagerLayout: the title, bold and dark while selected. */
public class TabViewCreator {
    private final TabPagerLayout layout;

    public TabViewCreator(TabPagerLayout layout) {
        this.layout = layout;
    }

    public View create(TabItem item) {
        TextView view = new TextView(layout.getContext());
        // 12dp in pixels, e.g. 24 at density 2.
        int pad = Math.round(12 * layout.getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(item.getTitle());
        setSelected(view, false);
        return view;
    }

    public void setSelected(View view, boolean selected) {
        // Expects a view made by create; any other view type fails this cast.
        TextView text = (TextView) view;
        text.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        text.setTextColor(selected ? Color.parseColor("#222222") : Color.parseColor("#999999"));
    }
}
