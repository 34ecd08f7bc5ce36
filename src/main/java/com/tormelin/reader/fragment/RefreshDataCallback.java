package com.tormelin.reader.fragment;

import com.tormelin.commonlib.common.ToastHelper;
import com.tormelin.reader.viewmodel.ResultCallback;
import com.scwang.smartrefresh.layout.b.j_2;

/** Ends the pull-to-refresh of the points centre when its reload is done; an error is toasted. */
class RefreshDataCallback implements ResultCallback {
    private final CreditCenterFragment fragment;
    private final j_2 refreshLayout;

    RefreshDataCallback(CreditCenterFragment fragment, j_2 refreshLayout) {
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onSuccess() {
        refreshLayout.finishRefresh();
    }

    @Override
    public void onError(String error) {
        refreshLayout.finishRefresh();
        if (fragment.isAdded()) {
            ToastHelper.show(error);
        }
    }
}
