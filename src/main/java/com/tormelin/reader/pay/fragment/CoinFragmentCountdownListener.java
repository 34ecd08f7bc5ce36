/*
 * Ends the recharge countdown: hides the countdown row when the view still exists, sets both
 * resume flags on the view model, and reloads charge items through CoinFragment.refreshCharge.
 */
package com.tormelin.reader.pay.fragment;

import android.view.View;

import com.tormelin.commonlib.view.CountdownView;

class CoinFragmentCountdownListener implements CountdownView.CountdownFinishListener<CountdownView> {
    final CountdownObserver observer;

    CoinFragmentCountdownListener(final CountdownObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onCountdownFinish(CountdownView cv) {
        if (observer.fragment.binding != null) {
            observer.fragment.binding.countdownGroup.setVisibility(View.GONE);
        }
        // 倒计时结束，重新请求充值商品列表
        observer.viewModel.resumePending = true;
        observer.viewModel.vipResumePending = true;
        CoinFragment.refreshCharge(observer.fragment);
    }
}
