/*
 * Shows ranking lists in a RecyclerView driven by StoreRankViewModel LiveData, with a drop-down
 * chooser for switching the current rank. initViews wires pull-to-refresh and load-more to the
 * view model, observes the current rank, extra pages and report data, and sets up the chooser
 * button. The first onResume asks the view model to load rank data. Choosing a rank sets the view
 * model's current rank, which refills the adapter and header texts, and then triggers a refresh
 * and scrolls to the top. Exposure is tracked when the page is shown and again after returning
 * from a started activity.
 */
package com.tormelin.reader.fragment;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import refreshlistener.RefreshListener;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.analytics.TrackingCallback;
import com.tormelin.beandata.ReportCDData;
import com.tormelin.beandata.bookstore.Response140;
import com.tormelin.beandata.rank.RankData;
import com.tormelin.beandata.rank.RankModuleWrapper;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.BookListActivity;
import com.tormelin.reader.adapter.StoreRankAdapter;
import com.tormelin.reader.pop.RankListChoisePop;
import com.tormelin.reader.suspension.SuspensionHelper;
import com.tormelin.reader.view.decoration.RecycleViewDivider;
import com.tormelin.reader.viewmodel.StoreRankViewModel;

import java.util.List;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.StoreRankLayoutBinding;

/**
 * 首页 Rank页
 */
public class StoreRankFragment
        extends StoreTabBaseFragment<StoreRankLayoutBinding>
        implements TrackingCallback,
                   View.OnClickListener {

    private StoreRankAdapter rankAdapter;
    /**
     * Limits the rank data request in onResume to the first resume of this instance.
     */
    private boolean firstResume = true;
    /**
     * Read from the fragment arguments in onCreate, and stays null when channelKeyArg is absent.
     */
    protected Response140.ChannelDto channel;
    /**
     * Created on the first chooser click and reused afterwards.
     */
    private RankListChoisePop rankChoicePop;

    @Override
    protected int getLayoutId() {
        return R.layout.store_rank_layout;
    }

    @Override
    protected void initViews() {
        // Load-more and refresh look up the view model at call time rather than holding a
        // reference to it.
        binding.refreshGroup.setOnLoadMoreListener(new RefreshListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                StoreRankViewModel storeRankViewModel = getViewModel(StoreRankViewModel.class);
                storeRankViewModel.loadMore();
            }
        });

        binding.refreshGroup.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                StoreRankViewModel viewModel = getViewModel(StoreRankViewModel.class);
                viewModel.refresh();
            }
        });

        // Starts with no data; rows arrive through the current rank observer.
        rankAdapter = new StoreRankAdapter(null, new int[] {R.layout.store_index_hot_book_rank_item});
        rankAdapter.setChannel(channel);
        rankAdapter.setOnRankItemClickListener(new StoreRankAdapter.OnRankItemClickListener() {
            @Override
            public void onBookClick(String bookItem) {
                BookDetail2Activity.startFromFragment(StoreRankFragment.this, bookItem);
            }

            @Override
            public void onMoreClick(RankData rankItem) {
                // A rank without an href opens the built-in book list with its name, more id, more
                // type as a string and channel; otherwise the href is opened.
                if (TextUtils.isEmpty(rankItem.href)) {
                    BookListActivity.start(StoreRankFragment.this, rankItem.name, rankItem.moreId, String.valueOf(rankItem.moreType), rankItem.channel);
                } else {
                    openHref(rankItem.href);
                }
            }
        });

        binding.storeRankList.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.storeRankList.setAdapter(rankAdapter);

        binding.storeRankList.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, DensityUtils.dp2px(6f), getResources().getColor(R.color.uniform_block)));
        if (binding != null) {
            binding.storeRankList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Every scroll state change, idle included, notifies SuspensionHelper.
                    SuspensionHelper.notifyScrolling();
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }

        StoreRankViewModel viewModel = getViewModel(StoreRankViewModel.class);
        // These observers use the fragment as lifecycle owner. Report data is sent with
        // buildChannelParams instead of the report's own map.
        viewModel.getReportData().observe(this, new Observer<ReportCDData>() {
            @Override
            public void onChanged(ReportCDData reportCDData) {
                if (reportCDData == null) return;

                AnalyticsReporter.reportPlayDurationWithMap(reportCDData.position, reportCDData.type, reportCDData.time, buildChannelParams());
            }
        });
        viewModel.getMoreRankData().observe(this, new Observer<RankModuleWrapper>() {
            @Override
            public void onChanged(RankModuleWrapper rankModuleWrapper) {
                if (rankModuleWrapper != null) {
                    // Each extra page appends the first module's items, so that module must exist.
                    // An empty page or a null wrapper ends paging with no-more-data.
                    rankAdapter.addData(rankModuleWrapper.module.get(0).itemList);
                    binding.refreshGroup.finishLoadMore();
                    if (rankModuleWrapper.module.get(0).itemList.size() == 0) {
                        binding.refreshGroup.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    binding.refreshGroup.finishLoadMoreWithNoMoreData();
                }
            }
        });
        viewModel.getCurrentRank().observe(this, new Observer<RankData>() {
            @Override
            public void onChanged(RankData rankData) {
                // A new current rank, from the view model or from the chooser, ends the refresh,
                // replaces the adapter data and updates both header texts.
                binding.refreshGroup.finishRefresh();
                rankAdapter.setNewData(rankData.itemList);
                binding.rankTypeName.setText(rankData.rankExplain);
                binding.rankTypeChoice.setText(rankData.rankText);
            }
        });
        // Pairs the down and up arrows in one state drawable. The button is selected while the
        // chooser shows and deselected in onDismissed. Bounds are set explicitly because
        // setCompoundDrawables uses the drawable's own bounds.
        Drawable originalDrawable = DrawableUtils.createStateDrawable(ResourceUtil.getDrawable(R.drawable.rank_arrow_down), ResourceUtil.getDrawable(R.drawable.rank_arrow_up));
        originalDrawable.setBounds(
                0, 0,
                originalDrawable.getIntrinsicWidth(),
                originalDrawable.getIntrinsicHeight()
        );
        binding.rankTypeChoice.setCompoundDrawables(null, null, originalDrawable, null);
        binding.rankTypeChoice.setCompoundDrawablePadding(DensityUtils.dp2px(2f));
        binding.rankTypeChoice.setOnClickListener(this);
    }

    @Override
    public void onPageShow() {
        ExposureTracker.trackExposure(getView(), getPageName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onPageShow();
    }

    @Override
    public void onClick(View view) {

        LiveData<RankModuleWrapper> rankData = ((StoreRankViewModel) getViewModel(StoreRankViewModel.class)).getRankModules();
        // Does nothing until the rank modules are loaded; the chooser receives the full module
        // list and the current rank for highlighting.
        if (rankData == null || rankData.getValue() == null) return;

        final List<RankData> rankList = rankData.getValue().module;
        RankData currentRankLiveData = (RankData) ((StoreRankViewModel) getViewModel(StoreRankViewModel.class)).getCurrentRank().getValue();

        if (rankChoicePop == null) {
            rankChoicePop = new RankListChoisePop(getActivity()) {
                @Override
                protected void onDismissed() {
                    super.onDismissed();
                    StoreRankFragment.this.binding.rankTypeChoice.setSelected(false);
                }
            };
        }
        // The selection listener is replaced on every click, so it always belongs to the latest
        // use of the chooser.
        rankChoicePop.setOnRankSelectedListener(new RankListChoisePop.OnRankSelectedListener() {
            @Override
            public void onRankSelected(RankData rank) {
                if (rankChoicePop != null) {
                   rankChoicePop.dismiss();
                }
                ((StoreRankViewModel) getViewModel(StoreRankViewModel.class)).getCurrentRank().setValue(rank);
                binding.refreshGroup.autoRefresh();
                binding.storeRankList.smoothScrollToPosition(0);
            }
        });
        rankChoicePop.setRankData(rankList, currentRankLiveData);
        rankChoicePop.showAsDropDown(binding.rankTypeChoice);

        binding.rankTypeChoice.setSelected(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(channelKeyArg)) {
            channel = (Response140.ChannelDto) arguments.getSerializable(channelKeyArg);
        }
    }

    /**
     * Start time of the current onCreateView, used to measure super.onCreateView.
     */
    private long viewCreateTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreateTime = System.currentTimeMillis();
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // The inherited reported flag limits this type 7 timing report to the first view creation.
        if (!reported) {
            reported = true;
            long loadCostTime = System.currentTimeMillis() - viewCreateTime;
            AnalyticsReporter.reportPlayDurationWithMap(getLoadTime(), 7, loadCostTime, buildChannelParams());
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        // The adapter is detached and released in onDestroy, not in onDestroyView.
        if (binding != null) {
            binding.storeRankList.setAdapter(null);
        }
        if (rankAdapter != null) {
            rankAdapter.release();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Requests rank data once, on the first resume, passing true to loadRankData.
        if (firstResume) {
            firstResume = false;
            ((StoreRankViewModel) getViewModel(StoreRankViewModel.class)).loadRankData(true);
        }

        super.onResume();
    }
}
