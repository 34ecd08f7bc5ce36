package com.tormelin.bookread.setting.read;

import android.graphics.Color;
import android.view.View;

import com.tormelin.commonlib.common.DownUpPopupWindow;

/** View holder of the reader's setting panels; keeps the panel's root view. */
public class BaseSettingViewHolder implements DownUpPopupWindow.DownUpViewHolder {

    public View rootView;

    @Override
    public void bind(View root) {
        bindView(root);
    }

    public void bindView(View rootView) {
        this.rootView = rootView;
    }

    /** Gives the panel the day (white) or night (dark) background. */
    public void setDayMode(boolean dayMode) {
        if (rootView != null) {
            rootView.setBackgroundColor(dayMode ? Color.WHITE : Color.parseColor("#1e1e1e"));
        }
    }
}
