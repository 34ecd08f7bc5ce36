package com.tormelin.bookread.common;

import android.app.Activity;
import android.view.View;

import com.tormelin.bookread.setting.ReadSettings;

/** The reader's state bar: its background follows the day or night mode. */
public class BookStateHelper {

    private final View view;

    public BookStateHelper(View view) {
        this.view = view;
    }

    public void applyNightMode(boolean night) {
        view.setAlpha(night ? 0.8f : 1f);
    }

    public void setBackgroundRes(int resId) {
        view.setBackgroundResource(resId);
    }

    /** True while the bar is shown. */
    public boolean isActive() {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Saves whether the bar is shown, as the menu state of the reader. */
    public void saveState(Activity activity) {
        ReadSettings.getInstance().setMenuExpanded(isActive());
    }

    public void setPageVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
