/*
 * Used for a points-centre reload. Both outcomes stop the refresh animation, so a failed reload
 * does not leave it spinning.
 */
package com.tormelin.reader.fragment;

import com.tormelin.commonlib.common.ToastHelper;
import com.tormelin.reader.viewmodel.ResultCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

/** Ends the pull-to-refresh of the points centre when its reload is done; an error is toasted. */
class RefreshDataCallback implements ResultCallback {
    private final CreditCenterFragment fragment;
    private final RefreshLayout refreshLayout;

    RefreshDataCallback(CreditCenterFragment fragment, RefreshLayout refreshLayout) {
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
        // The toast appears only while the fragment is attached, so an error that arrives after
        // the user has left is dropped.
        if (fragment.isAdded()) {
            ToastHelper.show(error);
        }
    }
}
