/*
 * Shows a user's gift money entries and their total, loaded through GiftMoneyDetailViewModel.
 * initViews shows a wait indicator, installs the list adapter, asks the view model to load and
 * then subscribes to its data. Each update hides the wait indicator and shows either the list or
 * the empty-data group. Both the total label and the amount are written whenever the response is
 * not null.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tormelin.beandata.sign.Response_10005;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.reader.adapter.GiftDetailAdapter;
import com.tormelin.reader.viewmodel.GiftMoneyDetailViewModel;

import java.util.List;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActGiftMoneyDetailLayoutBinding;

public class GiftMoneyActivity extends BaseViewModelActivity<ActGiftMoneyDetailLayoutBinding> {
    /**
     * Created in initViews before observeGifts subscribes, because the observer writes the gift
     * items into it.
     */
    private GiftDetailAdapter adapter;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GiftMoneyActivity.class);
        activity.startActivity(intent);
    }

    private void observeGifts() {
        getViewModel(GiftMoneyDetailViewModel.class).getGiftMoneyData().observe(this, new Observer<Response_10005>() {
            @Override
            public void onChanged(Response_10005 response) {
                // Hidden on every update, even a null response, so the wait indicator does not
                // outlive the load.
                hideWait();
                if (response != null) {
                    List<Response_10005.GiftItem> gifts = response.gifts;
                    // A null or empty gift list shows the empty-data group instead of the list,
                    // but the total below is still written.
                    if (gifts != null && !gifts.isEmpty()) {
                        adapter.setGiftItems(gifts);
                        binding.giftList.setVisibility(View.VISIBLE);
                        binding.noDataGroup.setVisibility(View.GONE);
                    } else {
                        binding.noDataGroup.setVisibility(View.VISIBLE);
                        binding.giftList.setVisibility(View.GONE);
                    }
                    // The label and the number go into two separate views, for example the label
                    // text followed by ": " and then "120".
                    String text = ResourceUtil.getString(R.string.gift_money_total)+": ";
                    binding.giftNum.setText(text);
                    binding.giftNum1.setText(String.valueOf(response.total));
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_gift_money_detail_layout;
    }

    @Override
    public void initViews() {
        showWait();
        adapter = new GiftDetailAdapter();
        binding.giftList.setAdapter(adapter);
        binding.giftList.setLayoutManager(new LinearLayoutManager(this));
        // Loading starts before the observer is attached; LiveData hands a late observer its
        // latest value, so an early result is not lost.
        getViewModel(GiftMoneyDetailViewModel.class).loadGiftMoneyDetail();
        binding.noDataLayout.noneText.setText(ResourceUtil.getString(R.string.empty_data));

        observeGifts();
    }


}
