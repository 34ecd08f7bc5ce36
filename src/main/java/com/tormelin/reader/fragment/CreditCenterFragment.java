/*
 * Runs a credit center screen. initViews attaches adapters and click handlers to the view binding,
 * and CreditViewModel loads the data. That data reaches bindCreditInfo through the creditData
 * observer, and bindCreditInfo fills every section. Tapping an unfinished task opens its link with
 * an ad, whose reward callback reports the watch and reloads. Tapping a finished task claims its
 * reward through the view model. Exchange items go through ExchangeHelper after a fresh address
 * load. selectedTask is shared between the task click handler and CreditAdRewardListener, and
 * pendingScrollToTask is consumed by scrollToTaskArea once data has been bound.
 */
package com.tormelin.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.analytics.TrackHelper;
import com.tormelin.beandata.credit.AddressInfo;
import com.tormelin.beandata.credit.Banner;
import com.tormelin.beandata.credit.DateInfo;
import com.tormelin.beandata.credit.JiFenShopItem;
import com.tormelin.beandata.credit.JiFenTaskItem;
import com.tormelin.commonlib.callback.BaseCallback;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ToastHelper;
import com.tormelin.commonlib.smiley.Smileyhelper;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.view.ScrollListenerView;
import com.tormelin.reader.activity.ExchangeActivity;
import com.tormelin.reader.activity.ExchangeAddressActivity;
import com.tormelin.reader.activity.JifenRemarkActivity;
import com.tormelin.reader.adapter.BasePagerAdapter;
import com.tormelin.reader.adapter.CreditBannerAdapter;
import com.tormelin.reader.adapter.ExchangeShopAdapter;
import com.tormelin.reader.adapter.GameBannerAdapter;
import com.tormelin.reader.adapter.SignWeekAdapter;
import com.tormelin.reader.adapter.TaskAdapter;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.exchange.ExchangeCallbacks;
import com.tormelin.reader.exchange.ExchangeHandler;
import com.tormelin.reader.exchange.ExchangeHelper;
import com.tormelin.reader.net.response.BaseResponse;
import com.tormelin.reader.net.response.Response_3503;
import com.tormelin.reader.net.response.Response_40048;
import com.tormelin.reader.suspension.SuspensionHelper;
import com.tormelin.reader.viewmodel.CreditViewModel;
import com.tormelin.reader.viewmodel.ResultCallback;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.cdxs.frreader.R;

import java.io.Serializable;

import reader.changdu.com.reader.databinding.CreditCenterLayoutBinding;

public class CreditCenterFragment extends BaseFragment<CreditCenterLayoutBinding> implements View.OnClickListener {

    /**
     * Argument key; when true, the first bind after creation scrolls the content to the daily task
     * title.
     */
    public static String ARG_SCROLL_TO_TASK_AREA = "PARA_SCROLL_TO_TASK_AREA";

    /**
     * Argument key; when true, the title bar holding the back button is shown, otherwise it is
     * hidden.
     */
    public static String ARG_BACK = "PARA_BACK";

    /**
     * The three fixed banner image views in display order; bindCreditInfo shows only as many of
     * them as there are banners.
     */
    RoundedImageView[] bannerViews;

    SignWeekAdapter signWeekAdapter;

    TaskAdapter dailyTaskAdapter;

    TaskAdapter baseTaskAdapter;

    private GameBannerAdapter gameAdapter;

    private ExchangeShopAdapter exchangeAdapter;

    CreditBannerAdapter bannerAdapter;

    /**
     * Created with the fragment so that both onActivityResult and the exchange click can use it;
     * its result listener is attached in initViews.
     */
    ExchangeHelper exchangeHelper = new ExchangeHelper();

    private ExchangeHandler pendingHelper;

    /**
     * Task last tapped in a task list; CreditAdRewardListener reads it to choose which ad report
     * to send, and every bind resets it to null.
     */
    private JiFenTaskItem selectedTask;

    /**
     * The callback carries no data: it only hides the loading indicator on either outcome and
     * toasts the error text. The screen itself is refilled by the creditData observer.
     */
    private void loadCreditData() {
        getViewModel(CreditViewModel.class).loadData(new ResultCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
            }

            @Override
            public void onError(String error) {
                hideLoading();
                ToastHelper.show(error);
            }
        });
    }

    /**
     * Set from the arguments or by refreshAfterExchange, and cleared by scrollToTaskArea once it
     * has scheduled a scroll.
     */
    public boolean pendingScrollToTask = false;

    /**
     * Does nothing unless a scroll is pending and the view exists. The delayed runnable checks
     * viewBinding again because the view may be destroyed during the 500 ms wait.
     */
    private void scrollToTaskArea() {
        if (pendingScrollToTask && viewBinding != null) {
            viewBinding.banners.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (viewBinding != null) {
                        viewBinding.scrollContent.smoothScrollTo(0, viewBinding.titleDailyTask.getTop());
                    }
                }
            }, 500);
            // Cleared as soon as the scroll is posted, so a second bind within the delay does not
            // schedule another scroll.
            pendingScrollToTask = false;
        }
    }

    /**
     * Takes the address picked in ExchangeAddressActivity and passes it to exchangeHelper. Other
     * request codes, a null intent, or an extra that is not an AddressInfo are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ExchangeHelper.REQUEST_ADDRESS) {
            if (data != null) {
                Serializable serializable = data.getSerializableExtra(ExchangeAddressActivity.EXTRA_ADDRESS);
                if (serializable instanceof AddressInfo) {
                    if (exchangeHelper != null) {
                        exchangeHelper.setAddress((AddressInfo) serializable);
                    }
                }
            }
        }
    }

    /**
     * Only the more-exchanges button uses this listener; it reports an event and then opens the
     * full exchange screen.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.more_exchanges) {
            com.tormelin.analytics.EventReporter.reportEvent("JiFenExChangeMore",
                    "\u70b9\u51fb\u79ef\u5206\u5151\u6362--\u66f4\u591a\u6309\u94ae\u8fdb\u5165\u79ef\u5206\u5151\u6362");
            ExchangeActivity.start(getActivity());
        }
    }

    @Override
    protected void initViews() {
        // The local array is copied into the field so that bindCreditInfo can walk the same three
        // views by index.
        RoundedImageView[] bannerViews = {viewBinding.banner1, viewBinding.banner2, viewBinding.banner3};
        this.bannerViews = bannerViews;

        viewBinding.baseTask.setExpanded(true);

        viewBinding.backBtn.setOnClickListener(view -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        viewBinding.list.setExpanded(true);

        // Pull-to-refresh is the only gesture left; load-more and over-scroll dragging are turned
        // off.
        viewBinding.refreshLayout.setEnableLoadMore(false);
        viewBinding.refreshLayout.setEnableOverScrollDrag(false);
        viewBinding.refreshLayout.setEnableAutoLoadMore(false);

        CreditViewModel viewModel = getViewModel(CreditViewModel.class);
        // A pull reloads through the view model. bindCreditInfo also calls finishRefresh, which
        // stops the spinner when new data arrives.
        viewBinding.refreshLayout.setOnRefreshListener(refreshLayout ->
                viewModel.loadData(new RefreshDataCallback(this, refreshLayout)));

        // Banner height is the screen width minus 20 dp on each side, scaled by 240/670. For
        // example, at 1080 px with 20 dp = 60 px: (1080 - 120) * 240 / 670 = 343 after integer
        // division. Multiplying before dividing keeps precision.
        for (RoundedImageView bannerView : bannerViews) {
            ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
            lp.height = (getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(20f) * 2) * 240 / 670;
        }

        // Shared by the daily and base task lists. Tasks already rewarded do nothing. Unfinished
        // tasks open their link with an ad, but only when the link is non-empty. Finished but
        // unclaimed tasks claim the reward.
        OnClickListener taskClick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                JiFenTaskItem taskItem = (JiFenTaskItem) view.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                // Assigned before the null check, so tapping a view with no tag clears
                // selectedTask, and a later ad reward then uses the generic report.
                selectedTask = taskItem;
                if (taskItem == null) {
                    return;
                }
                if (taskItem.hasGetReward) {
                    return;
                }

                if (!taskItem.hasFinished) {
                    com.tormelin.analytics.EventReporter.reportEventWithId("ClickDayTask",
                            "\u70b9\u51fb\u6bcf\u65e5\u4efb\u52a1\u53bb\u5b8c\u6210", null, taskItem.id + "");
                    if (!TextUtils.isEmpty(taskItem.link)) {
                        openLinkWithAd(taskItem.link, new CreditAdRewardListener());
                    }
                } else {
                    // Track positions are offsets from trackPosition: 100 for the credit label,
                    // 300 for a recommended exchange and 500 for a reward claim.
                    TrackHelper.setPosition(trackPosition + 500);
                    viewModel.receiveReward(taskItem);
                }
            }
        };
        dailyTaskAdapter = new TaskAdapter(getActivity());
        dailyTaskAdapter.setItemClickListener(taskClick);

        baseTaskAdapter = new TaskAdapter(getActivity());
        baseTaskAdapter.setItemClickListener(taskClick);

        // Any exchange result, whether it succeeded or not, triggers a reload without a callback
        // so the credit total and lists catch up.
        exchangeHelper.setOnResultListener(new ExchangeCallbacks.OnResultListener() {
            @Override
            public void onResult(boolean success, boolean success2, String errorMsg) {
                getViewModel(CreditViewModel.class).loadData((ResultCallback) null);
            }
        });

        viewBinding.txtCredit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same position is set globally and also passed to the remark screen as an
                // extra.
                long position = trackPosition + 100;
                TrackHelper.setPosition(position);

                Intent intent = new Intent(v.getContext(), JifenRemarkActivity.class);
                intent.putExtra("TrackPosition", position);
                startActivity(intent);
            }
        });

        viewBinding.list.setAdapter(dailyTaskAdapter);
        viewBinding.baseTask.setAdapter(baseTaskAdapter);

        bannerAdapter = new CreditBannerAdapter(getActivity());

        signWeekAdapter = new SignWeekAdapter(getActivity());
        viewBinding.signWeek.setAdapter(signWeekAdapter);

        // Seven columns give one row per week; signWeekAdapter.canSign decides whether a tapped
        // day starts a sign-in.
        viewBinding.signWeek.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        signWeekAdapter.setItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DateInfo dateInfo = (DateInfo) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                if (signWeekAdapter.canSign(dateInfo)) {
                    showLoading();
                    viewModel.signIn(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            hideLoading();
                        }

                        @Override
                        public void onError(String error) {
                            hideLoading();
                            ToastHelper.show(error);
                        }
                    });
                }
            }
        });

        // Banner tags are set in bindCreditInfo, so before the first bind the tag is null and a
        // tap does nothing.
        OnClickListener bannerClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Banner banner = (Banner) v.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                if (banner != null) {
                    openLink(banner.href);
                }
            }
        };

        for (RoundedImageView bannerView : bannerViews) {
            bannerView.setOnClickListener(bannerClick);
        }


        // Recommended exchanges show three items per page and auto-scroll, with the indicator
        // following the pager.
        exchangeAdapter = new ExchangeShopAdapter();
        exchangeAdapter.setPageSize(3);
        viewBinding.exchanges.setAdapter(exchangeAdapter);
        viewBinding.exchanges.setTouchDraggable(true);
        viewBinding.exchanges.setAutoScroll(true);
        viewBinding.indicator.setViewPager(viewBinding.exchanges);

        exchangeAdapter.setOnItemClickListener(new BasePagerAdapter.OnItemClickListener<JiFenShopItem>() {
            @Override
            public void onItemClick(View v, JiFenShopItem item) {
                TrackHelper.setPosition(trackPosition + 300);
                com.tormelin.analytics.EventReporter.reportEventWithId("JiFenExChangeRecommend",
                        "\u70b9\u51fb\u79ef\u5206\u5151\u6362--\u63a8\u8350\u4f4d", null, item.id + "");

                // The address is reloaded before every exchange so that exchangeHelper works with
                // the current one. On completion the screen scrolls back to the task area.
                viewModel.loadAddress(new CreditViewModel.AddressCallback() {
                    @Override
                    public void onAddressLoaded(AddressInfo info) {
                        exchangeHelper.setAddress(info);
                        exchangeHelper.exchange(CreditCenterFragment.this, item, new ExchangeHelper.OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                refreshAfterExchange();
                            }
                        });
                    }
                });
            }
        });

        gameAdapter = new GameBannerAdapter();
        viewBinding.banners.setAdapter(gameAdapter);
        viewBinding.banners.setTouchDraggable(true);
        gameAdapter.setOnItemClickListener(new BasePagerAdapter.OnItemClickListener<Banner>() {
            @Override
            public void onItemClick(View view, Banner item) {
                openLink(item.href);
            }
        });

        viewBinding.bannersIndicator.setViewPager(viewBinding.banners);

        viewBinding.moreExchanges.setOnClickListener(this);

        // Game banners keep three pages offscreen and use the adapter as the page transformer.
        // Height is 260/1080 of screen width, e.g. 260 px on a 1080 px screen.
        viewBinding.banners.setOffscreenPageLimit(3);
        viewBinding.banners.setPageTransformer(true, gameAdapter);
        viewBinding.banners.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels * 260 / 1080;


        // Both observers follow the view lifecycle. Each popupData emission opens a new
        // LotteryDialog, which is given the creditData LiveData itself.
        viewModel.creditData.observe(getViewLifecycleOwner(), (Observer<Response_3503>) data -> bindCreditInfo(data));
        viewModel.popupData.observe(getViewLifecycleOwner(), (Observer<Response_40048>) data -> (new com.tormelin.reader.dialog.LotteryDialog((BaseActivity) getActivity(), viewModel.creditData, data)).show());

        boolean back = false;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Loads at creation only when the arguments ask for it; otherwise loading waits for
            // reloadOnVisible.
            if (bundle.getBoolean("KEY_NEED_LOAD_DATA_ON_CREATE", false)) {
                loadCreditData();
            }
            this.pendingScrollToTask = bundle.getBoolean(ARG_SCROLL_TO_TASK_AREA, false);
            back = bundle.getBoolean(ARG_BACK, false);
        }
        viewBinding.title.setVisibility(back ? View.VISIBLE : View.GONE);

        // Each scroll of the content is forwarded to SuspensionHelper.
        viewBinding.scrollContent.setOnScrollListener(new ScrollListenerView.OnScrollListener() {
            @Override
            public void onScroll(int scrollDis) {
                SuspensionHelper.notifyScroll();
            }
        });
    }

    /**
     * A credit change updates only the credit label. A full data load refreshes just the base task
     * section, while the other sections come from the creditData observer.
     */
    @Override
    protected void observeData() {
        getViewModel(CreditViewModel.class).setCreditDataListener(new CreditViewModel.CreditDataListener() {
            @Override
            public void onCreditChanged(int credit) {
                if (viewBinding != null) {
                    viewBinding.txtCredit.setText(String.valueOf(credit));
                }
            }

            @Override
            public void onDataLoaded(Response_3503 response) {
                showBaseTasks(response);
            }
        });
    }

    /**
     * Only schedules the scroll; fresh data comes from the reload in exchangeHelper's result
     * listener.
     */
    public void refreshAfterExchange() {
        this.pendingScrollToTask = true;
        scrollToTaskArea();
    }

    /**
     * Divider, title and list are hidden together when the base task list is null or empty. The
     * adapter is updated only when the section is shown, so a hidden list keeps its old items.
     */
    private void showBaseTasks(Response_3503 data) {
        boolean shouldShowBaseTask = data.baseTaskItems != null && !data.baseTaskItems.isEmpty();
        viewBinding.dividerBaseTask.setVisibility(shouldShowBaseTask ? View.VISIBLE : View.GONE);
        viewBinding.titleBaseTask.setVisibility(shouldShowBaseTask ? View.VISIBLE : View.GONE);
        viewBinding.baseTask.setVisibility(shouldShowBaseTask ? View.VISIBLE : View.GONE);

        if (shouldShowBaseTask) {
            baseTaskAdapter.setDataArray(data.baseTaskItems);
        }
    }

    /**
     * Only onAdReward does anything. It sends a task-specific report when a task is selected,
     * otherwise a general one, and reloads all data once the server responds.
     */
    private class CreditAdRewardListener extends BaseCallback implements AdvertiseListener {
        @Override
        public void onAdReward(AdSdkType sdk, AdType type, String placementId, String adID) {
            CreditViewModel.TaskRewardCallback taskListener = new CreditViewModel.TaskRewardCallback() {
                @Override
                public void onResponse(BaseResponse response) {
                    loadCreditData();
                }
            };
            CreditViewModel model = getViewModel(CreditViewModel.class);
            if (model != null) {
                if (selectedTask != null) {
                    model.reportTaskAdWatched(taskListener);
                } else {
                    model.reportAdWatched(taskListener);
                }
            }
        }

        @Override
        public void onAdShow(AdSdkType sdk, AdType type, String placementId, String adID) {
        }

        @Override
        public void onAdClose(AdSdkType sdk, AdType type, String placementId, String adID) {
        }

        @Override
        public void onAdLoad(AdSdkType sdk, AdType type, String placementId, String adID) {
        }

        @Override
        public void onAdClick(AdSdkType sdk, AdType type, String placementId, String adID) {
        }

        @Override
        public void onAdError(AdvertiseError error) {
        }
    }

    /**
     * Posting delays the load until the view's message queue runs; no load happens if the view has
     * not been created.
     */
    @Override
    public void reloadOnVisible() {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    loadCreditData();
                }
            });
        }
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(R.id.status_bar)
                .init();
    }

    /**
     * Ends any pull-to-refresh and clears selectedTask before filling every section from the
     * response.
     */
    public void bindCreditInfo(Response_3503 data) {
        viewBinding.refreshLayout.finishRefresh();
        this.selectedTask = null;

        viewBinding.headAvatar.setHeadUrl(data.headUrl);
        viewBinding.headAvatar.setVip(data.isVip, data.headFrameUrl);

        // If smiley parsing throws, the raw nickname is shown instead.
        try {
            viewBinding.account.setText(Smileyhelper.getInstance().parseSmiley(data.nick));
        } catch (Throwable t) {
            t.printStackTrace();
            viewBinding.account.setText(data.nick);
        }

        imageloader.ImageLoaderManager.getInstance().pullForImageView(data.vipImg, viewBinding.vipImg);
        viewBinding.txtCredit.setText(String.valueOf(data.myJiFen));
        // Plural choice: more than one sign-in day uses n_days, while 0 or 1 use n_day.
        viewBinding.tvContinue.setText(String.format(getResources().getString(data.signDays > 1 ? com.fenberen.pay.base.R.string.n_days : com.fenberen.pay.base.R.string.n_day), data.signDays));
        signWeekAdapter.setDataArray(data.dateInfos);
        exchangeAdapter.setData(data.shopItems);
        dailyTaskAdapter.setDataArray(data.taskItems);

        gameAdapter.setData(data.games);
        // The games panel is hidden when the game list is null or empty.
        viewBinding.panelBanners.setVisibility((data.games != null && data.games.size() != 0) ? View.VISIBLE : View.GONE);

        bannerAdapter.setDataArray(data.banners);


        // Banner view i is shown only when i is less than the banner count, and banners past the
        // third are ignored. For example, two banners show views 0 and 1 and hide view 2.
        int bannerCount = data.banners == null ? 0 : data.banners.size();
        for (int index = 0; index < bannerViews.length; index++) {
            boolean bannerVisible = index < bannerCount;
            bannerViews[index].setVisibility(bannerVisible ? View.VISIBLE : View.GONE);
            if (bannerVisible) {

                Banner banner = data.banners.get(index);
                bannerViews[index].setTag(com.fenberen.pay.base.R.id.style_click_wrap_data, banner);
                imageloader.ImageLoaderManager.getInstance().pullForImageView(banner.imgUrl, bannerViews[index]);
            }
        }
        // Posted so that it runs after the current pass; each bind moves the game pager to page 1
        // with animation.
        viewBinding.banners.post(new Runnable() {
            @Override
            public void run() {
                if (viewBinding != null) {
                    viewBinding.banners.setCurrentItem(1, true);
                }
            }
        });

        scrollToTaskArea();

        // Repeats the base task refresh so that this section also follows the creditData path.
        showBaseTasks(data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.credit_center_layout;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

}
