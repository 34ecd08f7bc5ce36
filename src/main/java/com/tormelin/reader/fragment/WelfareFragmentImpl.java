package com.tormelin.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.WaitView;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.welfare.ui.WelfareFragmentStub;

import app.welfare.PageVisibilityListener;
import app.welfare.WelfareManager;
import app.welfare.WelfareUiListener;

/**
 * The welfare tab. Its content is built and driven by WelfareFragmentStub; this page shows the
 * wait view while the stub loads and sets the status bar icons for the page's colour.
 */
public class WelfareFragmentImpl extends Fragment implements PageVisibilityListener {
    /** What the welfare page tells the user; held by WelfareManager, so it keeps no page. */
    private static final WelfareUiListener UI_LISTENER = new WelfareUiListener() {
        @Override
        public void notifyEvent(int code) {
            ToastUtil.show(code);
        }

        @Override
        public void showMessage(@NonNull String message) {
            ToastUtil.show(message);
        }

        @Override
        public boolean canProceed(int count, int scene) {
            // Callers pass the clicked view's id and the least time between clicks (ms).
            return ClickUtils.canClick(count, scene);
        }
    };

    private WelfareFragmentStub stub;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (stub == null) {
            stub = new WelfareFragmentStub(this);
            WelfareManager.INSTANCE.setUiListener(UI_LISTENER);
        }
        return stub.getRootView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && stub != null) {
            stub.refreshHolder();
        }
    }

    /** Closes the rule dialog if it is showing; true when the back press was used for that. */
    public boolean handleBack() {
        if (getActivity() == null) {
            return false;
        }
        Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag(WelfareFragmentStub.ruleDialogTag);
        if (dialog instanceof DialogFragment && dialog.isVisible()) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
            return true;
        }
        return false;
    }

    @Override
    public int getCachedCount() {
        return stub != null && stub.isHolderLoaded() ? 1 : 0;
    }

    @Override
    public void onUserVisibilityChanged(boolean isVisibleToUser) {
        Activity activity = getActivity();
        if (activity != null) {
            new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView())
                    .setAppearanceLightStatusBars(isVisibleToUser);
        }
    }

    @Override
    public void onPageShown() {
        if (getActivity() instanceof WaitView) {
            ((WaitView) getActivity()).showWait();
        }
    }

    @Override
    public void onPageHidden() {
        if (getActivity() instanceof WaitView) {
            ((WaitView) getActivity()).hideWait();
        }
    }
}
