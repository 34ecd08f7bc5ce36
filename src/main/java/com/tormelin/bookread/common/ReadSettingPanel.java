/*
 * Wraps the given menu view in a popup window across the full width, shown at the top of the
 * activity's window and pushed down by topMargin.
 */
package com.tormelin.bookread.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** The "more" menu of the reader, shown under the top bar. */
public class ReadSettingPanel {

    private final PopupWindow popup;

    private int topMargin;

    public ReadSettingPanel(View content) {
        // The last argument makes the popup focusable, so it takes key events while shown.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
    }

    public void setDayMode(boolean dayMode) {
        popup.getContentView().setAlpha(dayMode ? 1f : 0.85f);
    }

    public void setMenuBackground(int backgroundRes) {
        popup.getContentView().setBackgroundResource(backgroundRes);
    }

    /** Distance from the screen top, under the top bar. */
    public void setTopMargin(int topMargin) {
        // Read only by show, so a new value applies from the next show.
        this.topMargin = topMargin;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void show(Activity activity) {
        if (!activity.isFinishing()) {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, topMargin);
        }
    }

    public void dismiss(Activity activity) {
        // Dismissing is skipped once the activity is destroyed; showing is skipped while it is
        // finishing.
        if (popup.isShowing() && !activity.isDestroyed()) {
            popup.dismiss();
        }
    }
}
