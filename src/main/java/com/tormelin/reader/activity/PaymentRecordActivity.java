/*
 * Shows two paged record lists, purchases and rewards, under a tab strip, plus a header button
 * that opens the auto-subscription records. Both lists are requested from PaymentViewModel at
 * start, and each observer either fills its adapter (first page) or appends to it (later pages).
 * An empty page ends load-more for that list. Tab clicks report an analytics position and switch
 * which container is visible, and the shared no-data layout follows whichever list is selected. In
 * onCreate the creation time is stored, and on the first onResume the elapsed time is reported.
 */
package com.tormelin.reader.activity;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tormelin.analytics.AnalyticsEvents;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.pay.Response_40017;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.reader.adapter.PayRecodeAdapter;
import com.tormelin.reader.adapter.RewardRecodeAdapter;
import com.tormelin.reader.net.response.GetBuyListResponse;
import com.tormelin.reader.view.decoration.RecycleViewDivider;
import com.tormelin.reader.view.tab.ScaleTransitionPagerTitleView;
import com.tormelin.reader.view.widget.DrawablePagerIndicator;
import com.tormelin.reader.viewmodel.PaymentViewModel;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActPaymentRecordLayoutBinding;

public class PaymentRecordActivity extends BaseViewModelActivity<ActPaymentRecordLayoutBinding> {
    /**
     * Time set in onCreate before super.onCreate, so the reported duration also includes layout
     * inflation and initViews.
     */
    private long startTime = 0;
    private PayRecodeAdapter payAdapter;
    private RewardRecodeAdapter rewardAdapter;

    /**
     * Selected tab: 0 is purchases, 1 is rewards; it decides which list controls the shared empty
     * view.
     */
    private int tabIndex = 0;
    /**
     * Order here is also tab order: index 0 purchase records, index 1 reward records.
     */
    private String[] tabTitles = new String[]{ResourceUtil.getString(R.string.buy_record), ResourceUtil.getString(R.string.reward_record)};

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PaymentRecordActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_payment_record_layout;
    }

    @Override
    public void initViews() {
        // initLists must run before loadData and observeData, because the observers use payAdapter
        // and rewardAdapter and would fail if those were still null.
        initRightPanel();
        initTabs();
        initLists();
        loadData();
        observeData();
    }

    //初始化右侧
    private void initRightPanel() {
        // A plain TextView built in code is placed as the navigation bar's right panel; tapping it
        // opens the auto-subscription record screen.
        TextView textView = new TextView(this);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoSubRecordActivity.start(PaymentRecordActivity.this);//自动订阅记录
            }
        });
        textView.setText(ResourceUtil.getString(R.string.sub_record));
        textView.setTextSize(10);
        textView.setTextColor(ResourceUtil.getColor(R.color.tab_select));
        binding.navigationBar.setUpRightPanel(textView);
    }

    private void initTabs() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the two titles over the full width, which is why both side paddings
        // are set to zero.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setLeftPadding(0);
        commonNavigator.setRightPadding(0);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                DrawablePagerIndicator indicator = new DrawablePagerIndicator(context);
                indicator.setMode(3);
                indicator.setDrawableRes(R.drawable.bar_indicate_bg);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView v = new ScaleTransitionPagerTitleView(context);
                v.setNormalColor(ResourceUtil.getColor(R.color.tab_title));
                v.setSelectedColor(ResourceUtil.getColor(R.color.tab_select));
                v.setText(tabTitles[index]);
                v.getPaint().setFakeBoldText(true);
                v.setTextSize(ResourceUtil.getInteger(R.integer.font_4).intValue());
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The indicator is moved by hand, with selection and a zero scroll offset,
                        // because no ViewPager is attached to drive it.
                        binding.recordTab.onPageSelected(index);
                        binding.recordTab.onPageScrolled(index, 0f, 0);

                        long positionId = AnalyticsEvents.getPositionId(PaymentRecordActivity.this);
                        if (positionId > 0) {
                            // Each tab gets its own position by adding a hundred for each step of
                            // the index: with a page position of 5000, tab 0 reports 5100 and tab
                            // 1 reports 5200. Nothing is reported when the page has no positive
                            // position.
                            AnalyticsReporter.reportClickPositionId(positionId + (index + 1) * 100);
                        }

                        selectTab(index);
                    }
                });
                return v;
            }
        });
        binding.recordTab.setNavigator(commonNavigator);
    }

    private void initLists() {
        // Pull-to-refresh is off, so each list only grows by loading more; each load-more request
        // asks the view model for the next part of the same list.
        binding.refreshGroup.setEnableRefresh(false);
        binding.refreshGroup.setEnableAutoLoadMore(true);
        binding.refreshGroup.setEnableOverScrollBounce(false);
        binding.refreshGroup.setEnableAutoLoadMore(true);
        binding.refreshGroup.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                PaymentViewModel viewModel = getViewModel(PaymentViewModel.class);
                viewModel.loadBuyList();
            }
        });

        payAdapter = new PayRecodeAdapter(this, R.layout.item_buy_record_layout);
        payAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purchase rows keep their item under the adapter_data_tag key; clicks on anything
                // else are ignored.
                Object object = v.getTag(R.id.adapter_data_tag);
                if (object instanceof GetBuyListResponse.BuyItem) {
                    executeNdAction(((GetBuyListResponse.BuyItem) object).actionUrl);
                }
            }
        });

        binding.paymentList.setAdapter(payAdapter);
        binding.paymentList.setLayoutManager(new LinearLayoutManager(this));
        binding.paymentList.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(6),
                Color.parseColor("#f7f7f7")));


        binding.refreshGroupReward.setEnableRefresh(false);
        binding.refreshGroupReward.setEnableAutoLoadMore(true);
        binding.refreshGroupReward.setEnableOverScrollBounce(false);
        binding.refreshGroupReward.setEnableAutoLoadMore(true);
        binding.refreshGroupReward.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                PaymentViewModel viewModel = getViewModel(PaymentViewModel.class);
                viewModel.loadOrder();
            }
        });

        rewardAdapter = new RewardRecodeAdapter(this, R.layout.item_buy_record_layout);
        rewardAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reward rows are read from the view's plain tag, not from the keyed tag used for
                // purchases.
                if (v.getTag() instanceof Response_40017.RewardLog) {
                    executeNdAction(((Response_40017.RewardLog) (v.getTag())).actionUrl);
                }
            }
        });

        binding.rewardList.setAdapter(rewardAdapter);
        binding.rewardList.setLayoutManager(new LinearLayoutManager(this));
        binding.rewardList.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(6),
                Color.parseColor("#f7f7f7")));
    }

    private void loadData() {
        PaymentViewModel viewModel = getViewModel(PaymentViewModel.class);
        // Both lists are requested at once, so both tabs have data before the user switches.
        viewModel.loadBuyList();
        viewModel.loadOrder();
    }

    private void observeData() {
        PaymentViewModel viewModel = getViewModel(PaymentViewModel.class);
        viewModel.getBuyListLiveData().observe(this, new Observer<GetBuyListResponse>() {
            @Override
            public void onChanged(GetBuyListResponse getBuyListResponse) {
                if (getBuyListResponse != null) {
                    // The shared no-data layout is set from the purchase total here whichever tab
                    // is selected; a total of 0 shows it.
                    if (getBuyListResponse.pageinfo.recordNum == 0) {
                        binding.noDataLayout.getRoot().setVisibility(View.VISIBLE);
                    } else {
                        binding.noDataLayout.getRoot().setVisibility(View.GONE);
                    }

                    if (getBuyListResponse.pageinfo.recordNum > 0) {
                        binding.subTitle.setVisibility(View.VISIBLE);
                    } else {
                        binding.subTitle.setVisibility(View.GONE);
                    }
                    // The subtitle text is set even when hidden, using the total record count from
                    // the page info, not the size of this page.
                    binding.subTitle.setText(FormatUtil.format(R.string.total_transation_items, getBuyListResponse.pageinfo.recordNum));

                    if (!getBuyListResponse.items.isEmpty()) {
                        // An empty adapter means this is the first page, so it replaces the data;
                        // later pages are appended. For example, pages of 20 then 20 give 40 rows.
                        if (payAdapter.getItemCount() == 0) {
                            payAdapter.setDataArray(getBuyListResponse.items);
                        } else {
                            payAdapter.addDataArray(getBuyListResponse.items);
                        }
                    } else {
                        // An empty page is taken as the end of the list, and no more load-more is
                        // triggered after it.
                        binding.refreshGroup.finishLoadMoreWithNoMoreData();
                    }
                }
                // Runs even for a null response, so the loading footer is always closed.
                binding.refreshGroup.finishLoadMore();
            }
        });
        viewModel.getOrderLiveData().observe(this, new Observer<Response_40017>() {
            @Override
            public void onChanged(Response_40017 response) {
                if (response != null) {
                    if (response.pageinfo.recordNum > 0) {
                        binding.rewardSubTitle.setVisibility(View.VISIBLE);
                    } else {
                        binding.rewardSubTitle.setVisibility(View.GONE);
                    }
                    binding.rewardSubTitle.setText(FormatUtil.format(R.string.total_transation_items, response.pageinfo.recordNum));


                    // Same rule as the purchase list: the first non-empty page sets the data,
                    // later ones append, and an empty page stops load-more.
                    if (!response.content.isEmpty()) {
                        if (rewardAdapter.getItemCount() == 0) {
                            rewardAdapter.setDataArray(response.content);
                        } else {
                            rewardAdapter.addDataArray(response.content);
                        }
                    }else{
                        binding.refreshGroupReward.finishLoadMoreWithNoMoreData();
                    }
                    // For rewards the empty view is updated only while the reward tab is selected,
                    // unlike the purchase observer above.
                    updateRewardEmptyState();
                }
                binding.refreshGroupReward.finishLoadMore();
            }
        });
    }

    private void selectTab(int index) {
        tabIndex = index;
        // Only the selected tab's container is visible; the no-data layout is shared, so it is set
        // again from the selected list's adapter.
        binding.tab0.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        binding.tab1.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        if (tabIndex == 0) {
            if (payAdapter.getItemCount() == 0) {
                binding.noDataLayout.getRoot().setVisibility(View.VISIBLE);
            } else {
                binding.noDataLayout.getRoot().setVisibility(View.GONE);
            }
        }
        if (tabIndex == 1) {
            if (rewardAdapter.getItemCount() == 0) {
                binding.noDataLayout.getRoot().setVisibility(View.VISIBLE);
            } else {
                binding.noDataLayout.getRoot().setVisibility(View.GONE);
            }
        }
        // The empty text is reset to the generic message on every tab switch.
        binding.noDataLayout.noneText.setText(R.string.empty_data);
    }

    @Override
    public String getPageId() {
        return "100235";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // report the page load duration only once
        if (!isUpLoadTime) {
            isUpLoadTime = true;
            long readTime = System.currentTimeMillis() - startTime;
            // The same elapsed time is reported under two event ids with the same type value.
            AnalyticsReporter.reportPlayDuration(40000013L, 7, readTime);
            AnalyticsReporter.reportPlayDuration(40000014L, 7, readTime);
        }
    }

    private void updateRewardEmptyState() {
        if (tabIndex == 1) {
            if (rewardAdapter.getItemCount() == 0) {
                binding.noDataLayout.getRoot().setVisibility(View.VISIBLE);
            } else {
                binding.noDataLayout.getRoot().setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void reloadDataWhenError() {
        // On error the purchase list is reloaded through the view model's reload call.
        PaymentViewModel viewModel = getViewModel(PaymentViewModel.class);
        viewModel.reloadBuyList();
    }

    @Override
    protected boolean useCheckNet() {
        // Returning true turns on the base class's network check for this screen.
        return true;
    }
}
