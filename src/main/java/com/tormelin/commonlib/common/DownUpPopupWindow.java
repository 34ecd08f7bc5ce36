/*
 * Base for popups that open and close with the down_up_popupwindow animation and that showNow
 * places at the bottom of the host window.
 */
package com.tormelin.commonlib.common;

import android.content.Context;
import android.view.Gravity;

import com.tormelin.commonlib.R;

public abstract class DownUpPopupWindow<VH extends DownUpPopupWindow.DownUpViewHolder> extends AbsPopupWindow<VH> {

    public DownUpPopupWindow(Context context) {
        super(context);
    }

    /**
     * Marker type that adds nothing to ViewHolder.
     */
    public static interface DownUpViewHolder extends AbsPopupWindow.ViewHolder {
    }

    @Override
    public int getAnimationStyle() {
        return R.style.down_up_popupwindow;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }
}
