package com.tormelin.commonlib.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tormelin.commonlib.common.WaitView;

/**
 * Base of the app's dialogs. The content is the layout of getLayoutId; once it is created the
 * hooks onViewCreated(View), initView, initViews and bindViews run in that order. The window
 * has a transparent background; its width follows setFullWidth / isFullWidth / isFullScreen or
 * setWidthPercent, and taps outside close it unless switched off.
 */
public class BaseDialogFragment extends DialogFragment {

    /** Told when the dialog has gone, however it was closed. */
    public interface DismissListener {
        void onDismiss();
    }

    private DialogInterface.OnDismissListener dismissListener;
    private boolean cancelOutside = true;
    private boolean dimEnabled = true;
    private boolean fullWidth;
    private float widthPercent;
    private float dimAmount = -1f;
    private boolean backPressCancelable = true;
    private boolean animationEnabled = true;
    private boolean animateFromBottom;

    /** Shows fragment under tag, even after the activity has saved its state. */
    public static void L(FragmentManager fm, DialogFragment fragment, String tag) {
        if (fragment == null || fragment.isAdded()) {
            return;
        }
        fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    public int getLayoutId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        return layoutId == 0 ? super.onCreateView(inflater, container, savedInstanceState)
                : inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }

    public void onViewCreated(View rootView) {
        initView(rootView);
    }

    public void initView(View view) {
        initViews(view);
    }

    public void initViews(View dialogView) {
        bindViews(dialogView);
    }

    public void bindViews(View view) {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(cancelOutside && isCancelableOnTouchOutside());
        if (!isDialogCancelable()) {
            getDialog().setOnKeyListener((d, keyCode, event) -> keyCode == android.view.KeyEvent.KEYCODE_BACK);
        }
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!dimEnabled || !isDimBehind()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else if (dimAmount >= 0) {
            window.setDimAmount(dimAmount);
        }
        if (!animationEnabled) {
            window.setWindowAnimations(0);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (isFullScreen()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (fullWidth || isFullWidth()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (getWidthPercent() > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            params.width = (int) (metrics.widthPixels * getWidthPercent());
        }
        if (isFullHeight()) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (animateFromBottom) {
            params.gravity = android.view.Gravity.BOTTOM;
            params.windowAnimations = android.R.style.Animation_InputMethod;
        }
        window.setAttributes(params);
    }

    protected boolean isFullWidth() {
        return false;
    }

    protected boolean isFullScreen() {
        return false;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    /** Width as a share (0..1) of the screen width. */
    public void setWidthPercent(float percent) {
        this.widthPercent = percent;
    }

    public void setWidthRatio(float ratio) {
        setWidthPercent(ratio);
    }

    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    /** Whether a tap outside the dialog closes it. */
    public void setCancelOutside(boolean cancel) {
        this.cancelOutside = cancel;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancel);
        }
    }

    public void setCancelableOutside(boolean cancel) {
        setCancelOutside(cancel);
    }

    public void setOutsideCancelable(boolean cancel) {
        setCancelOutside(cancel);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        setCancelOutside(cancel);
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        setCancelOutside(cancel);
    }

    /** Whether the screen behind is dimmed. */
    public void setDimEnabled(boolean dim) {
        this.dimEnabled = dim;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /** Shows the host's wait indicator, when the host has one. */
    public void showWait() {
        Activity activity = getActivity();
        if (activity instanceof WaitView) {
            ((WaitView) activity).showWait();
        }
    }

    public void hideWait() {
        Activity activity = getActivity();
        if (activity instanceof WaitView) {
            ((WaitView) activity).hideWait();
        }
    }

    /**
     * Dismisses unless the dialog is not shown or the activity is already gone; after the
     * activity saved its state the dismissal is allowed to lose state instead of throwing.
     */
    public void dismissSafely(android.app.Activity activity) {
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        if (!isAdded() || getFragmentManager() == null) {
            return;
        }
        if (isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    /** Shows the dialog under tag, even after the activity has saved its state. */
    public void showDialog(FragmentManager fm, String tag) {
        L(fm, this, tag);
    }

    /** How dark the screen behind gets (0..1). */
    public void setDimAmount(float amount) {
        this.dimAmount = amount;
    }

    public float getWidthPercent() {
        return widthPercent;
    }

    /** Whether the back key closes the dialog. */
    public void setBackPressCancelable(boolean cancelable) {
        this.backPressCancelable = cancelable;
    }

    public boolean isDialogCancelable() {
        return backPressCancelable;
    }

    public void setDialogCancelable(android.app.Dialog dialog, boolean cancelable) {
        setCancelable(cancelable);
        dialog.setCancelable(cancelable);
    }

    public boolean isDimBehind() {
        return true;
    }

    public boolean isCancelableOnTouchOutside() {
        return true;
    }

    /** Whether the window opens and closes with an animation. */
    public void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
    }

    public boolean isFullHeight() {
        return false;
    }

    /** Whether the dialog sits at the bottom and slides in from there. */
    public void setAnimateFromBottom(boolean animateFromBottom) {
        this.animateFromBottom = animateFromBottom;
    }
}
