package com.tormelin.reader.pay.fragment;

import android.view.View;

import androidx.lifecycle.Observer;

import com.tormelin.reader.pay.viewmodel.PayViewModel;

/**
 * Shows the time left of the coin page's limited offers (ms); at its end the listener reloads the
 * list. No time left hides the countdown.
 */
class CountdownObserver implements Observer<Long> {
    final CoinFragment fragment;
    final PayViewModel viewModel;

    CountdownObserver(CoinFragment fragment, PayViewModel viewModel) {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(Long remaining) {
        if (fragment.binding == null) {
            return;
        }
        boolean running = remaining != null && remaining > 0;
        fragment.binding.countdownGroup.setVisibility(running ? View.VISIBLE : View.GONE);
        if (running) {
            fragment.binding.countdown.setOnCountdownEndListener(new CoinFragmentCountdownListener(this));
            fragment.binding.countdown.start(remaining);
        } else {
            fragment.binding.countdown.stop();
        }
    }
}
