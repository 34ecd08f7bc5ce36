/*
 * Shows the auto-buy list from PaymentViewModel as plain text rows, with one book name per row.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import com.tormelin.beandata.pay.AutoBuyItem;
import com.tormelin.reader.viewmodel.PaymentViewModel;

import reader.changdu.com.reader.R;

/** The books the user buys chapters of automatically (20006, through PaymentViewModel). */
public class AutoSubRecordActivity extends TextListActivity<AutoBuyItem> {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AutoSubRecordActivity.class));
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.sub_record);
    }

    @Override
    protected CharSequence textOf(AutoBuyItem item) {
        return item.bookName;
    }

    @Override
    public void initView() {
        // ViewModelProvider scopes the view model to this activity, so it survives configuration
        // changes. The observer is bound to the activity's lifecycle, and each list it receives
        // goes to setItems.
        PaymentViewModel viewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
        viewModel.getAutoBuyLiveData().observe(this, this::setItems);
        viewModel.loadAutoBuyList();
    }
}
