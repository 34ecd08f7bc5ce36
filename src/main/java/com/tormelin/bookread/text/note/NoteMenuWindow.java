package com.tormelin.bookread.text.note;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/** The row of actions shown over a selected note or text (copy, note, error report...). */
public class NoteMenuWindow extends PopupWindow {

    public interface NoteMenuListener {
        /** The action with the string resource id was chosen. */
        void onMenuItemClick(int resId);
    }

    private final Activity activity;

    private final LinearLayout row;

    private boolean placementBelow;

    public NoteMenuWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(0xEE333333);
        setContentView(row);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /** One button per string resource; a tap tells the listener and closes the menu. */
    public void setItems(List<Integer> resIds, final NoteMenuListener listener) {
        row.removeAllViews();
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (final Integer resId : resIds) {
            TextView item = new TextView(activity);
            item.setText(resId);
            item.setTextColor(Color.WHITE);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMenuItemClick(resId);
                }
            });
            row.addView(item);
        }
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setHeight(row.getMeasuredHeight());
    }

    /** Whether the menu opens under the selection instead of above it. */
    public void setPlacementBelow(boolean below) {
        placementBelow = below;
        setAnimationStyle(below ? android.R.style.Animation_Dialog : android.R.style.Animation_Toast);
    }
}
