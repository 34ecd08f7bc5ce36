package com.tormelin.bookread.setting.read;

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
}
