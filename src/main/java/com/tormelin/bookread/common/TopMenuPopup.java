package com.tormelin.bookread.common;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.bookread.setting.ReadSettings;

/**
 * The reader's top menu buttons: one per title, with its themed selector drawable (by name) on
 * top and its click listener.
 */
public class TopMenuPopup {

    private final LinearLayout row;

    public TopMenuPopup(Activity activity, int[] titles, String[] selectors, View.OnClickListener[] listeners) {
        row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        boolean day = ReadSettings.getInstance().isDayMode();
        for (int i = 0; i < titles.length; i++) {
            TextView button = new TextView(activity);
            button.setText(titles[i]);
            int icon = i < selectors.length ? ThemeResolver.getThemeResId("drawable", selectors[i], day) : 0;
            button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            if (i < listeners.length) {
                button.setOnClickListener(listeners[i]);
            }
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** The row of buttons, to be placed in the top bar. */
    public View getView() {
        return row;
    }
}
