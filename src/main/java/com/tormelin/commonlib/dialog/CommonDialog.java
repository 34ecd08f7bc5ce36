/*
 * Builds a message dialog's views in code the first time it is shown, then widens its window. show
 * runs initView, which the viewCreated flag limits to one build, then super.show, then
 * adjustWindow. Both buttons dismiss the dialog and then call the single listener field, which any
 * of the three setters replaces. Confirm also passes whether the check box exists and is ticked.
 */
package com.tormelin.commonlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.commonlib.R;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.DensityUtils;

/**
 * A message dialog with an optional title, a cancel and a confirm button, and optionally a
 * "don't remind me again" box whose state goes to onConfirm.
 */
public class CommonDialog extends Dialog {

    public interface ConfirmListener {
        void onCancel();

        /**
         * checked is false for a dialog built without showCheck, because no check box is created
         * then.
         */
        void onConfirm(boolean checked);
    }

    /**
     * Adds no methods, and setOnButtonListener stores it in the same field as the other two
     * setters.
     */
    public interface OnButtonListener extends ConfirmListener {
    }

    private final String title;
    private final String message;
    private final String cancelText;
    private final String confirmText;
    private final boolean showCheck;
    /**
     * Only one listener is held, so the last setter call wins. It may stay null, and both click
     * handlers check for that.
     */
    private ConfirmListener listener;
    /**
     * Stays null unless showCheck was true when initView ran.
     */
    private CheckBox checkBox;
    /**
     * Set before the views are built, so a later show or initView call reuses the existing
     * content.
     */
    private boolean viewCreated;

    public CommonDialog(Context context, String message, String cancelText, String confirmText, boolean showCheck) {
        // The title "" makes TextUtils.isEmpty true in initView, so no title view is added.
        this(context, "", message, cancelText, confirmText, showCheck);
    }

    public CommonDialog(Context context, String title, String message, String cancelText, String confirmText, boolean showCheck) {
        super(context);
        this.title = title;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.showCheck = showCheck;
        // Window features must be requested before content is set, and setContentView only runs
        // later in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Texts given as string resources; titleRes 0 means no title. */
    public CommonDialog(Context context, int titleRes, int messageRes, int cancelRes, int confirmRes) {
        // Only titleRes 0 is treated as absent. The other three ids go straight to getString,
        // which throws for an id that does not exist.
        this(context, titleRes == 0 ? "" : context.getString(titleRes), context.getString(messageRes),
                context.getString(cancelRes), context.getString(confirmRes), false);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setOnButtonListener(OnButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // The content is built before the window appears, and the width is applied to the window
        // once it is showing.
        initView();
        super.show();
        adjustWindow();
    }

    /** Builds the content once. */
    public void initView() {
        if (viewCreated) {
            return;
        }
        viewCreated = true;
        Context context = getContext();
        int pad = DensityUtils.dp2px(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, DensityUtils.dp2px(12));
        // The root gets a rounded white background, and adjustWindow makes the window behind it
        // transparent so only this shape shows.
        root.setBackground(DrawableUtils.createRoundDrawable(context, Color.WHITE, (float) DensityUtils.dp2px(10)));
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.parseColor("#333333"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);
        }
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.parseColor("#666666"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, DensityUtils.dp2px(10), 0, DensityUtils.dp2px(10));
        root.addView(messageView);
        if (showCheck) {
            checkBox = new CheckBox(context);
            checkBox.setText(R.string.common_dialog_no_remind);
            root.addView(checkBox);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even when no listener is set. The callback runs after dismiss
                // is requested.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        Button confirm = new Button(context);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // With showCheck false, checkBox is null, so this passes false. With the box
                    // shown and ticked, it passes true.
                    listener.onConfirm(checkBox != null && checkBox.isChecked());
                }
            }
        });
        // Width 0 with weight 1 on both buttons splits the row into two equal halves, whatever the
        // lengths of the texts.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /** Makes the dialog 85% of the screen wide on a transparent window. */
    public void adjustWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // On a display 1080 px wide, this gives (int)(1080 × 0.85) = 918 px. The height is left as
        // the window had it.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        window.setAttributes(params);
    }

    /**
     * Both this method and updateLayout only reapply adjustWindow. Calling it before show works on
     * the window from getWindow, but show applies the width again anyway.
     */
    public void updateWindow() {
        adjustWindow();
    }

    public void updateLayout() {
        adjustWindow();
    }
}
