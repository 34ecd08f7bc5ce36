/*
 * Renames CommonDialog's two buttons as left and right. setOnButtonClickListener wraps the given
 * listener in a ConfirmListener, so cancel reaches onLeftClick and confirm reaches onRightClick
 * with the check box state.
 */
package com.tormelin.commonlib.dialog;

import android.content.Context;

/** CommonDialog with left and right buttons (left cancels, right confirms). */
public class ConfirmDialog extends CommonDialog {

    public interface OnButtonClickListener {
        void onLeftClick();

        void onRightClick(boolean checked);
    }

    public ConfirmDialog(Context context, String title, String message, String leftText, String rightText, boolean showCheck) {
        super(context, title, message, leftText, rightText, showCheck);
    }

    public void setOnButtonClickListener(final OnButtonClickListener listener) {
        // Replaces any listener set earlier through the base class setters. The wrapper calls
        // listener without a null check.
        setListener(new ConfirmListener() {
            @Override
            public void onCancel() {
                listener.onLeftClick();
            }

            @Override
            public void onConfirm(boolean checked) {
                listener.onRightClick(checked);
            }
        });
    }

    public void adjustLayout() {
        adjustWindow();
    }
}
