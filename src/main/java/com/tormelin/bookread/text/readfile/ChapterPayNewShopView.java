/*
 * Builds the chapter purchase panel with payment-method tabs, coin bundles, an activity recharge
 * area and subscribe modules, and decides how they are laid out. onDetach binds the inflated
 * layout and wires the adapters and listeners. onBindPayInfo then applies a constraint set, fills
 * the tabs and calls updateModules, which lays out the bundles and then the subscribe modules.
 * After that the scroll container's max height is computed from the panels that became visible.
 * Each purchase sent to the listener carries the selected tab's ThirdPayInfo from createPayInfo.
 * The subscribeExpanded flag is shared by expandSubscribe, collapseScroll and tab clicks, and
 * scrolling, page changes and every new bind fold the area back.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.analytics.ElementAnalytics;
import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.Response_20002_NewShopScreen;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.SubscribeModule;
import com.tormelin.beandata.response.SubscribeModuleBanner;
import com.tormelin.beandata.response.ThirdPayInfo;
import com.tormelin.beandata.shop.RechargeGroupVo;
import com.tormelin.beandata.shop.RechargeMixingAreaVo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.LayoutChapterPayNewShopDBinding;
import com.tormelin.bookread.text.readfile.actrecharge.ActRechargeView2Holder;
import com.tormelin.bookread.text.readfile.actrecharge.HalfPayCoinSpanSizeLookUp;
import com.tormelin.common.view.ViewUtils;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.welfare.ui.view.OnPageChangeCallBack2;
import com.tormelin.commonlib.view.RecyclerViewUtil;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frameutil.ResUtil;
import com.tormelin.widgets.PagerUtils;
import com.tormelin.zone.adapter.creator.widget.CustomNestedScrollView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 购买弹层--支持页签
 */
public class ChapterPayNewShopView extends AbsRechargeBanner {

    /**
     * Null until onDetach binds the view; most methods that touch views check it and return early
     * while it is null.
     */
    private LayoutChapterPayNewShopDBinding binding;
    /**
     * Both subscribe adapters share the same listeners: this one feeds the ViewPager2 used in page
     * style, verticalAdapter feeds the vertical list, and updateSubModules fills only the one
     * whose panel is shown.
     */
    PayInfoSubModuleAdapter pageAdapter;
    PayInfoSubModuleAdapter verticalAdapter;
    SimpleHGapItemDecorator tabsItemDecorator;
    private ActRechargeView2Holder rechargeViewHolder;
    ThirdPayInfo2Adapter tabsAdapter;
    private Context context;
    GridLayoutManager coinBundlesLayoutManager;
    private PayCoinBundleAdapter coinBundleAdapter;
    /**
     * The starting value of -1 forces the first onBindPayInfo to apply a constraint set; after
     * that a set is applied only when the priority differs from the one last applied.
     */
    private int currentPriority = -1;

    /**
     * Loaded lazily from the two layout variants on first use and kept for later binds, so each
     * layout file is parsed at most once per panel.
     */
    private ConstraintSet subConstraintSet;
    private ConstraintSet mainConstraintSet;

    /**
     * True while the subscribe area fills the available height; set by expandSubscribe, cleared by
     * collapseScroll and at the start of each bind.
     */
    private boolean subscribeExpanded = false;

    /**
     * Read by onShow to decide whether to call expandSubscribe.
     */
    private boolean autoExpand;


    /**
     * 7 dp gap used by the vertical subscribe list decorator and added five times in
     * calculateMaxHeight.
     */
    int smallGap = DeviceUtils.dpToPx(7);

    /**
     * Its start and end gaps are overwritten on every bundle update; the vertical gap of 7 dp is
     * set once in the constructor.
     */
    SimpleHGapItemDecorator coinBundleDecorator = new SimpleHGapItemDecorator(DeviceUtils.dpToPx(16), DeviceUtils.dpToPx(13), DeviceUtils.dpToPx(16));

    /**
     * Keeps the stub's context because adapters, layout managers and constraint sets are built
     * from it before and after the layout is inflated.
     */
    public ChapterPayNewShopView(ViewStub viewStub, RechargeListener listener) {
        super(viewStub, listener);
        context = viewStub.getContext();
        coinBundleDecorator.setVerticalGap(DeviceUtils.dpToPx(7));
    }

    /**
     * 是否展开了订阅
     */
    public boolean expandSubscribe() {
        // Returns false with no screen data or in page style; otherwise it sets the flag and
        // returns true even when views are not bound yet, in which case setScrollPayExpanded does
        // nothing.
        Response_20002_NewShopScreen screen = getScreen();
        if (null == screen) {
            return false;
        }
        // 判断是否可展开
        if (screen.subscribeUiStyle == Response_20002_NewShopScreen.STYLE_PAGE) {
            return false;
        }
        subscribeExpanded = true;
        setScrollPayExpanded(true);
        return true;
    }

    /**
     * Expanded, the root gets weight 1 and zero height so a LinearLayout parent hands it the
     * leftover space, and scrollPay gets zero height so its size comes from its parent rather than
     * its content; collapsed, both wrap content again.
     */
    private void setScrollPayExpanded(boolean supportScroll) {

        if (null == binding) {
            return;
        }

        // Weight only has meaning inside a LinearLayout, so roots under any other parent keep
        // their params untouched.
        if (binding.getRoot().getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams root = (LinearLayout.LayoutParams) binding.getRoot().getLayoutParams();
            root.weight = supportScroll ? 1 : 0;
            root.height = supportScroll ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        ViewGroup.LayoutParams layoutParams = binding.scrollPay.getLayoutParams();
        layoutParams.height = supportScroll ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        binding.scrollPay.setLayoutParams(layoutParams);

        // 只用于复位
        binding.scrollPay.scrollTo(0, 0);
    }

    /**
     * 更新金币套餐及充值入口的显示
     */
    private void updateCoinBundles(Response_20002_NewShopScreen data, ThirdPayInfo payInfo) {
        if (null == binding) {
            return;
        }

        RechargeGroupVo group = data.zoneInfoGroup;
        // The filtered areas are assigned to a new RechargeGroupVo built from the group, so
        // data.zoneInfoGroup's own mixingArea field is never reassigned.
        RechargeGroupVo zoneInfoGroup = new RechargeGroupVo(group);

        List<RechargeMixingAreaVo> list = RechargePayHelper.filterMixingAreas(zoneInfoGroup.mixingArea, payInfo);
        zoneInfoGroup.mixingArea = list;

        // getPayCount of this view data is how many configured special entries the activity area
        // shows; any positive count makes the bundles share rows with them below.
        ActRechargeArea.RechargeViewData rechargeViewData = new ActRechargeArea.RechargeViewData(zoneInfoGroup, true, !isLongScreen);
        if (rechargeViewHolder != null) {
            rechargeViewHolder.setData(rechargeViewData);
        }

        boolean showMoreCharge = data.shopEntranceIsShow;

        // 配置中显示首冲或订阅礼包
        int payCount = rechargeViewData.getPayCount();
        boolean hasSpecialCharge = payCount > 0;

        // Bundles come from the top-level mixing areas filtered by the selected pay method; the
        // list may be trimmed and have a marker item appended further down.
        List<RechargeMixingAreaVo> bundles = RechargePayHelper.filterMixingAreas(data.mixingArea, payInfo);
        int bundleCount = bundles.size();

        // 横竖排显示
        boolean horizontalLayout;
        // numColumns ends up as the span count: the column count when horizontalLayout is true (a
        // vertical grid), the row count of a sideways-scrolling grid otherwise.
        int numColumns = 3;

        // Without special entries, one or two bundles get 1 span and more get 2, except that a
        // long screen with five or more keeps 3; e.g. 6 bundles on a long screen give 3 spans.
        if (!hasSpecialCharge) {
            if (bundleCount > 2) {
                if (!isLongScreen || bundleCount <= 4) {
                    numColumns = 2;
                }
            } else {
                numColumns = 1;
            }

            if (numColumns > 1) {
                // If any bundle carries an svip or newBonus, the list is capped at numColumns*2
                // and shown as a two-column grid; e.g. 7 bundles at 3 spans keep 6.
                boolean hasDefined = false;
                for (int i = 0; i < bundles.size(); i++) {
                    RechargeMixingAreaVo vo = bundles.get(i);
                    if ((null != vo.svip) || (null != vo.newBonus)) {
                        hasDefined = true;
                        break;
                    }
                }

                if (hasDefined) {
                    // 最多numColumns * 2个
                    int maxCount = Math.min(numColumns * 2, bundleCount);
                    bundles = bundles.subList(0, maxCount);
                    horizontalLayout = true;
                    numColumns = 2;
                } else {
                    horizontalLayout = false;
                }
            } else {
                horizontalLayout = false;
            }
        } else {
            // 需要预留给首冲和订阅
            int rowSize;
            // Vertical style allows 2 bundles per row; otherwise each row keeps numColumns minus
            // payCount slots. For example, a short screen (2) with payCount 1 gives rowSize 1 and
            // at most 2 bundles, and a long screen (3) gives rowSize 2 and at most 4.
            if (this.data.isVerticalStyle()) {
                rowSize = 2;
            } else {
                if (!isLongScreen) {
                    numColumns = 2;
                }
                // 个数减少
                rowSize = numColumns - payCount;
            }

            int maxBundleCount = rowSize * 2;
            if (bundles.size() > maxBundleCount) {
                bundles = bundles.subList(0, maxBundleCount);
            }
            horizontalLayout = true;
            numColumns = 2;
        }

        // 过滤超过限制的优惠套餐个数
        bundleCount = bundles.size();

        // A sideways grid holding no more than two spans' worth falls back to the two-column grid;
        // e.g. 2 bundles at 1 span pass 2 ≤ 2 and are shown side by side, and an empty list lands
        // here too.
        if (!horizontalLayout && bundleCount <= (numColumns * 2)) {
            // 商品不多时改为横排
            horizontalLayout = true;
            numColumns = 2;
        }

        // With the shop entrance enabled, a grid whose last row is incomplete gets one
        // PLACEHOLDER_ITEM appended (e.g. 3 bundles in 2 columns become 4 cells); the contains
        // checks stop repeated updates from adding a second marker.
        boolean hasPlaceholder = false;
        boolean hasEntry = false;
        if (showMoreCharge) {
            if (bundleCount > 0 && numColumns > 1 && (bundleCount % numColumns != 0)) {
                if (!bundles.contains(PayCoinBundleAdapter.PLACEHOLDER_ITEM)) {
                    bundles.add(PayCoinBundleAdapter.PLACEHOLDER_ITEM);
                }
                hasPlaceholder = true;
            }
            // 无占位且非横排时，在列表末尾加入商城入口
            if (!horizontalLayout && !hasPlaceholder) {
                if (!bundles.contains(PayCoinBundleAdapter.SHOP_ENTRY_ITEM)) {
                    bundles.add(PayCoinBundleAdapter.SHOP_ENTRY_ITEM);
                }
                hasEntry = true;
            }
        }

        // bundleCount was taken before any marker was added, so it counts real bundles only; the
        // separate moreCharge button shows when special entries exist, or when the list carries
        // neither marker.
        boolean moreChargeVisible = showMoreCharge && (hasSpecialCharge || (bundleCount > 0 && !hasPlaceholder && !hasEntry));
        binding.moreCharge.setVisibility(moreChargeVisible ? View.VISIBLE : View.GONE);
        binding.coinBundles.setVisibility(bundleCount > 0 ? View.VISIBLE : View.GONE);
        if (bundleCount > 0) {
            if (horizontalLayout) {
                // Only the two-column grid is rearranged, with a row width of 2 matching the span
                // count set below.
                CoinLayout.ChargeLayoutUtils.arrange(bundles, 2);
            }

            coinBundleDecorator.setStartGap(DeviceUtils.dpToPx(16));
            // End gap is 7 dp beside the moreCharge button, 0 when the list ends in the shop entry
            // item, and 16 dp otherwise.
            coinBundleDecorator.setEndGap(DeviceUtils.dpToPx(moreChargeVisible ? 7 : (hasEntry ? 0 : 16)));
            // horizontalLayout maps to a VERTICAL grid with numColumns columns; otherwise the grid
            // scrolls sideways and the span count is its number of rows.
            coinBundlesLayoutManager.setOrientation(horizontalLayout ? GridLayoutManager.VERTICAL : GridLayoutManager.HORIZONTAL);
            coinBundlesLayoutManager.setSpanCount(numColumns);
            coinBundleAdapter.setDataArray(bundles);
        }
    }

    /**
     * 更新金币套餐和订阅模块
     */
    public void updateModules(Response_20002_NewShopScreen data, ThirdPayInfo payInfo) {
        // Bundles are updated before subscribe modules; onBindPayInfo measures the max height
        // afterwards from the subscribe panel visibility that updateSubModules sets.
        updateCoinBundles(data, payInfo);
        updateSubModules(payInfo, data);
    }

    private PayInfoSubModuleAdapter createSubModuleAdapter(boolean isPage, ParagraphUpdateListener listener, HolderListeners.HolderCallback<SubscribeModule, PayInfoSubModuleAdapter.PayInfoSubModuleHolder> callBack, SvipHolder.SvipItemClickListener itemClickListener, View.OnClickListener onClickListener1) {
        // Both subscribe adapters are built here with the shared countDownListener and the current
        // adapter mode; they differ only in isPage.
        PayInfoSubModuleAdapter adapter = new PayInfoSubModuleAdapter(context, isPage,
                listener,
                countDownListener,
                callBack);
        adapter.setSvipItemClickListener(itemClickListener);
        adapter.setMode(getAdapterMode());
        adapter.setItemClickListener(onClickListener1);
        return adapter;
    }

    private void updateSubModules(ThirdPayInfo payInfo, Response_20002_NewShopScreen data) {
        if (null == binding) {
            return;
        }

        // When filtering by pay method leaves no modules, the whole panel is hidden and the method
        // returns before touching the page or vertical sub-panels.
        List<SubscribeModule> list = RechargePayHelper.filterSubscribeModules(data.subscribeModuleList, payInfo);

        boolean hasSubscribe = !list.isEmpty();
        binding.panelSubModules.setVisibility(hasSubscribe ? View.VISIBLE : View.GONE);

        if (!hasSubscribe) {
            return;
        }
        // The style is read from the data held by the base class, not from the data argument.
        boolean pageMode = this.data.isPageStyle();
        binding.panelSubModulesPage.setVisibility(pageMode ? View.VISIBLE : View.GONE);
        binding.panelSubModulesVertical.setVisibility(pageMode ? View.GONE : View.VISIBLE);

        if (pageMode) {
            PagerUtils.bindPages(binding.panelSubModulesPage, pageAdapter, list);
            // After rebinding, the current page is clamped into the new range, e.g. page 3 with a
            // 2-item list moves to page 1; the list is non-empty here, so size-1 is at least 0.
            int newPage = binding.panelSubModulesPage.getCurrentItem();
            newPage = MathUtils.clamp(newPage, 0, list.size() - 1);
            binding.panelSubModulesPage.setCurrentItem(newPage, false);
        } else {
            verticalAdapter.setDataArray(list);
        }
    }

    private void onCardClick2(View view, CardInfo item) {
        if (null == view) {
            return;
        }
        if (null == item) {
            return;
        }
        if (null == listener) {
            return;
        }
        // The purchase goes out with the selected tab's pay info and the bound data's paySource,
        // or an empty source when no data is bound.
        ThirdPayInfo payInfo = createPayInfo();
        listener.onBuyCard(view, item, payInfo, null != data ? data.paySource : "");
    }

    private void onStoreSvipClick(View view, StoreSvipDto item) {
        if (null == view) {
            return;
        }
        if (null == item) {
            return;
        }
        if (null == listener) {
            return;
        }
        ThirdPayInfo payInfo = createPayInfo();
        // Same guards and pay info as onCardClick2, forwarded to onBuySvip instead.
        listener.onBuySvip(view, item, payInfo, null != data ? data.paySource : "");
    }

    public int getItemCountForLayout() {
        // Estimates how many rows the panel shows. Vertical style counts each vertical subscribe
        // item, while the pager counts as one row; activity entries add payCount, and visible
        // bundles add their row count.
        Response_20002_NewShopScreen screen = getScreen();
        if (null == screen) {
            return 0;
        }

        boolean isVerticalStyle = screen.isVerticalStyle();

        int lineCount = 0;

        if (null == binding) {
            return 0;
        }

        if (isVerticalStyle) {
            if (binding.panelSubModulesVertical.getVisibility() == View.VISIBLE) {
                lineCount += verticalAdapter.getItemCount();
            }
        } else {
            if (binding.panelSubModulesPage.getVisibility() == View.VISIBLE) {
                lineCount++;
            }
        }

        if (rechargeViewHolder != null) {
            ActRechargeArea.RechargeViewData rechargeViewData = rechargeViewHolder.getData();
            if (rechargeViewData != null) {
                int payCount = rechargeViewData.getPayCount();
                lineCount += payCount;
            }
        }

        boolean isBundlesVisible = binding.coinBundles.getVisibility() == View.VISIBLE;
        if (isBundlesVisible) {
            // (n-1)/span+1 equals ceil(n/span) for n ≥ 1, e.g. 5 items (a placeholder included) at
            // span 2 give 3 rows; the bundle list is only visible with at least one bundle, so n
            // is never 0 here.
            if (coinBundlesLayoutManager.getOrientation() == RecyclerView.VERTICAL) {
                // 横向排版最后一行可能没数满
                lineCount += (coinBundleAdapter.getItemCount() - 1) / coinBundlesLayoutManager.getSpanCount() + 1;
            } else {
                // A sideways grid adds its span count, which is its row count.
                lineCount += coinBundlesLayoutManager.getSpanCount();
            }
        }

        return lineCount;
    }

    @Override
    protected void onDetach(View view) {
        // Views are unusable until this runs, because onBindPayInfo and the other view methods
        // return early while binding is null.
        binding = LayoutChapterPayNewShopDBinding.bind(view);

        // The listeners created below look the panel up through this reference and do nothing once
        // it has been cleared.
        final WeakReference<ChapterPayNewShopView> panelRef = new WeakReference<>(this);

        // Any scrolling of the outer container folds an expanded subscribe area, and coming to
        // rest resets the scroll through ViewUtils.
        binding.scrollPay.setOnScrollStateChangedListener(new CustomNestedScrollView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(int state) {
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    ViewUtils.resetScroll(binding.scrollPay);
                } else {
                    collapseScroll();
                }
            }
        });

        // Paragraph updates re-bind the panel, optionally scrolled back to its top, while
        // onRefresh hands this listener to ParagraphListeners.
        ParagraphUpdateListener updateListener = new ParagraphUpdateListener() {
            @Override
            public void onUpdate(boolean to_header) {
                ChapterPayNewShopView viewHold = panelRef.get();
                if (null == viewHold) {
                    return;
                }

                viewHold.refreshData(to_header);
            }

            @Override
            public void onRefresh() {
                ParagraphListeners.notifyListener(this);
            }
        };

        // Fading edges and overscroll glow are switched off for the bundle grid.
        binding.coinBundles.setHorizontalFadingEdgeEnabled(false);
        binding.coinBundles.setFadingEdgeLength(0);
        binding.coinBundles.setVerticalFadingEdgeEnabled(false);
        binding.coinBundles.setOverScrollMode(View.OVER_SCROLL_NEVER);
        binding.coinBundles.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When bundle scrolling stops, the owner is told and the outer scroll, the display
                // area and the activity area are reset.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    listener.onScrollIdle();
                    resetScrollState();
                }
            }
        });

        // Starts as a 2-span sideways grid; updateCoinBundles sets the real orientation and span
        // count on every bind.
        coinBundlesLayoutManager = new GridLayoutManager(context, 2);
        coinBundlesLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        binding.coinBundles.setLayoutManager(coinBundlesLayoutManager);

        coinBundleAdapter = new PayCoinBundleAdapter(context, new HolderListeners.HolderListener<RechargeMixingAreaVo, PayCoinBundleAdapter.ItemHolder>() {
            @Override
            public void onBound(PayCoinBundleAdapter.ItemHolder h) {
                bindHolderView(h);
            }

            @Override
            public void onAttached(PayCoinBundleAdapter.ItemHolder h) {
                reportExposure(h);
            }
        }, coinBundlesLayoutManager);
        // Span sizes come from HalfPayCoinSpanSizeLookUp, which is given both this adapter and the
        // layout manager.
        coinBundlesLayoutManager.setSpanSizeLookup(new HalfPayCoinSpanSizeLookUp(coinBundleAdapter, coinBundlesLayoutManager));
        coinBundleAdapter.setCountDownListener(countDownListener);
        binding.coinBundles.setAdapter(coinBundleAdapter);

        binding.coinBundles.addItemDecoration(coinBundleDecorator);
        ViewUtils.setPaddings(binding.coinBundles, 0, 10);

        tabsAdapter = new ThirdPayInfo2Adapter(context, updateListener, true);
        tabsAdapter.setMode(true);
        // Tab clicks reach onTabClick through the weak reference.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterPayNewShopView viewHold = panelRef.get();
                if (null == viewHold) {
                    return;
                }
                viewHold.onTabClick(v);
            }
        };
        tabsAdapter.setItemClickListener(onClickListener);
        binding.newTabs.setAdapter(tabsAdapter);
        ViewUtils.setPaddings(binding.newTabs, 0, 10);
        binding.newTabs.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Unlike the bundle grid, an idle tab list only notifies the owner and resets nothing.
        binding.newTabs.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    listener.onScrollIdle();
                }
            }
        });
        tabsItemDecorator = new SimpleHGapItemDecorator(DeviceUtils.dpToPx(16), DeviceUtils.dpToPx(13), DeviceUtils.dpToPx(16));
        binding.newTabs.addItemDecoration(tabsItemDecorator);

        binding.moreCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开充值中心
                listener.onEmptyView(v);
            }
        });

        // onExposed reuses onAttached for exposure tracking, and onItemClick goes through onBound,
        // so module clicks are dispatched by handleSubModuleClick.
        HolderListeners.HolderCallback<SubscribeModule, PayInfoSubModuleAdapter.PayInfoSubModuleHolder> callback = new HolderListeners.HolderCallback<SubscribeModule, PayInfoSubModuleAdapter.PayInfoSubModuleHolder>() {
            @Override
            public void onExposed(PayInfoSubModuleAdapter.PayInfoSubModuleHolder h) {
                onAttached(h);
            }

            @Override
            public void onItemClick(PayInfoSubModuleAdapter.PayInfoSubModuleHolder h) {
                onBound(h);
            }

            @Override
            public void onBound(PayInfoSubModuleAdapter.PayInfoSubModuleHolder h) {
                handleSubModuleClick(h.itemView, h.getModule(), h.getPosition());
            }

            @Override
            public void onAttached(PayInfoSubModuleAdapter.PayInfoSubModuleHolder h) {
                ChapterPayNewShopView viewHold = panelRef.get();
                if (null == viewHold) {
                    return;
                }

                if (null == h) {
                    return;
                }

                SubscribeModule subscribeModule = h.getModule();
                if (null == subscribeModule) {
                    return;
                }

                // Exposure is reported only when isViewMostlyVisible accepts the item view; styles
                // other than 2, 0, 1 and 6 report nothing.
                boolean shouldTrack = ElementAnalytics.isViewMostlyVisible(h.itemView);
                if (shouldTrack) {
                    switch (subscribeModule.style) {
                        case 2: {
                            // banner
                            if (null != subscribeModule.banner) {
                                // The banner href goes to NdActionParser, and the view is tracked
                                // with the paragraph's chapter info, or null when no paragraph is
                                // set.
                                NdActionParser.reportSaExpose(subscribeModule.banner.href);
                                ElementAnalytics.trackOperationPositionViewChecked(
                                        h.itemView,
                                        viewHold.paragraph == null ? null : viewHold.paragraph.getChapterInfo(),
                                        0,
                                        null,
                                        subscribeModule.banner.sensorsData,
                                        AnalyticsSource.BANNER.value, true, true
                                );
                            }
                            break;
                        }

                        case 0:
                        case 1:
                        case 6: {
                            // 卡曝光、埋点
                            reportSensors(h.itemView, h.getSourceName(), h.getSourceIndex(), AnalyticsSource.ITEM.value);
                            break;
                        }
                    }
                }
            }
        };

        // SVIP holder clicks reach onStoreSvipClick with the holder's view and DTO; attach events
        // are ignored.
        SvipHolder.SvipItemClickListener svipItemClickListener = new SvipHolder.SvipItemClickListener() {
            @Override
            public void onSvipClick(SvipHolder holder) {
                ChapterPayNewShopView viewHold = panelRef.get();
                if (null == viewHold) {
                    return;
                }

                viewHold.onStoreSvipClick(holder.getView(), holder.getSvipDto());
            }

            @Override
            public void onSvipAttached(SvipHolder holder) {
            }
        };

        View.OnClickListener onClickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterPayNewShopView viewHold = panelRef.get();
                if (null == viewHold) {
                    return;
                }

                // The clicked view carries its SubscribeModule as a tag under
                // style_click_wrap_data, and untagged views do nothing. Style 0 goes to
                // onCardClick2 and styles 1 and 6 go to onStoreSvipClick, each only when its field
                // is present.
                Object tag = v.getTag(R.id.style_click_wrap_data);
                if (tag instanceof SubscribeModule) {
                    SubscribeModule subscribeModule = (SubscribeModule) tag;
                    switch (subscribeModule.style) {
                        case 2: {
                            // banner
                            SubscribeModuleBanner banner = subscribeModule.banner;

                            if (null != banner) {
                                ActionRouter.openUrlFromView(v, banner.href);
                            }
                            break;
                        }
                        case 0: {
                            // 卡
                            CardInfo cardInfo = subscribeModule.newBonus;

                            if (null != cardInfo) {
                                viewHold.onCardClick2(v, cardInfo);
                            }
                            break;
                        }
                        case 1:
                        case 6: {
                            // svip卡
                            StoreSvipDto storeSvipDto = subscribeModule.svip;

                            if (null != storeSvipDto) {
                                viewHold.onStoreSvipClick(v, storeSvipDto);
                            }
                            break;
                        }
                    }
                }
            }
        };

        pageAdapter = createSubModuleAdapter(true, updateListener, callback, svipItemClickListener, onClickListener1);
        binding.panelSubModulesPage.setAdapter(pageAdapter);
        // A page change folds any expansion and refreshes the pager's item views.
        binding.panelSubModulesPage.registerOnPageChangeCallback(new OnPageChangeCallBack2() {
            @Override
            public void onPageChanged(int position) {
                ChapterPayNewShopView panel = panelRef.get();
                if (null == panel) {
                    return;
                }

                panel.collapseScroll();
                RecyclerViewUtil.refreshView(panel.binding.panelSubModulesPage);
            }
        });

        binding.panelSubModulesPage.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // One page on each side of the current one is kept laid out.
        binding.panelSubModulesPage.setOffscreenPageLimit(1);
        // The page adapter also serves as the page transformer.
        binding.panelSubModulesPage.setPageTransformer(pageAdapter);

        verticalAdapter = createSubModuleAdapter(false, updateListener, callback, svipItemClickListener, onClickListener1);
        binding.panelSubModulesVertical.setAdapter(verticalAdapter);
        ViewUtils.disableFling(binding.panelSubModulesVertical);

        binding.panelSubModulesVertical.addItemDecoration(new SimpleHGapItemDecorator(smallGap, smallGap, 0));
        // Items default to full width and wrapped height so each module spans the list.
        binding.panelSubModulesVertical.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                return params;
            }
        });
        ViewUtils.disableFling(binding.panelSubModulesVertical);

        // The activity area's items are bound and reported through the same bindHolderView and
        // reportExposure calls as the bundle grid.
        rechargeViewHolder = new ActRechargeView2Holder(binding.avsLayoutActRechargeView, new HolderListeners.HolderListener<RechargeMixingAreaVo, PayCoinBundleAdapter.ItemHolder>() {
            @Override
            public void onBound(PayCoinBundleAdapter.ItemHolder h) {
                ChapterPayNewShopView viewHold = panelRef.get();
                if (null == viewHold) {
                    return;
                }

                viewHold.bindHolderView(h);
            }

            @Override
            public void onAttached(PayCoinBundleAdapter.ItemHolder h) {
                ChapterPayNewShopView viewHold = panelRef.get();
                if (null == viewHold) {
                    return;
                }

                viewHold.reportExposure(h);
            }
        }, false);
        rechargeViewHolder.setCountdownCallback(countDownListener);
    }

    @Override
    protected boolean checkData(Response_20002_NewShopScreen data) {
        return super.checkData(data);
    }

    @Override
    protected ThirdPayInfo createPayInfo() {
        if (null == tabsAdapter) {
            return null;
        }

        List list = tabsAdapter.getDataArray();
        if (list.isEmpty()) {
            return null;
        }

        // Returns the selected entry of the tab list (the first when none is selected), or null
        // when there is no adapter or the list is empty.
        int selected = tabsAdapter.getSelectPosition();
        if (selected < 0 || selected >= list.size()) {
            selected = 0;
        }
        return (ThirdPayInfo) list.get(selected);
    }

    private void refreshIfPageStyle() {
        // Re-binds from the top only when called on the main thread; calls from other threads are
        // dropped.
        if (!DeviceUtils.isOnMainThread()) {
            return;
        }

        refreshData(true);
    }

    public void onSubscribeShown() {
        // The display area is reported only once the content view exists and the layout is bound.
        if (null == contentView) {
            return;
        }
        if (null == binding) {
            return;
        }
        if (null != listener) {
            listener.notifyDisplayArea();
        }
    }

    private void handleSubModuleClick(View view, SubscribeModule item, int pos) {
        // Styles are dispatched as follows: 2 opens the banner href, 0 buys the newBonus card
        // through the base onCardClick, and 1 and 6 pass svip to onSvipClick. Other styles are
        // ignored.
        if (null == item) {
            return;
        }

        switch (item.style) {
            case 2: {
                // banner
                if (null != item.banner) {
                    ActionRouter.openUrlFromView(view, item.banner.href);
                }
                break;
            }
            case 0: {
                // 卡
                if (null != item.newBonus) {
                    onCardClick(view, item.newBonus);
                }
                break;
            }
            case 1:
            case 6: {
                // svip卡
                onSvipClick(view, item.svip);
                break;
            }
        }
    }

    private void onTabClick(View v) {
        // Repeated clicks on the same view id within 500 ms are dropped by checkRepeatAction.
        if (!DeviceUtils.checkRepeatAction(v.getId(), 500)) {
            return;
        }

        ThirdPayInfo payInfo = (ThirdPayInfo) v.getTag(R.id.style_click_wrap_data);

        if (null == payInfo) {
            return;
        }

        if (null == tabsAdapter) {
            return;
        }

        // Nothing more happens when setSelectItem reports no change.
        if (!tabsAdapter.setSelectItem(payInfo)) {
            return;
        }

        tabsAdapter.notifyDataSetChanged();

        // After selectPayInfo, an expanded area is folded and a refresh is posted, or a refresh is
        // posted when the subscribe panel is hidden; a visible, folded panel gets no refresh here.
        selectPayInfo(payInfo, tabsAdapter.getSelectPosition());

        if (subscribeExpanded) {
            // 收起
            collapseScroll();
            postRefresh();
        }
        // 刷新订阅
        else if (!hasSubscribeContent()) {
            postRefresh();
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        // Scroll state is reset only while isShowing() still holds after super.onShown().
        if (!isShowing()) {
            return;
        }

        if (null == binding) {
            return;
        }

        resetScrollState();
    }

    private void resetScrollState() {
        if (null == binding) {
            return;
        }

        ViewUtils.resetScroll(binding.scrollPay);
        if (binding.newTabs.getVisibility() == View.VISIBLE) {
            // 通知外部显示区域 顶部一般会展示差号的区域
            listener.notifyDisplayArea();
        }
        // The activity area is reset along with the outer scroll.
        if (rechargeViewHolder != null) {
            rechargeViewHolder.reset();
        }
    }

    /**
     * 整个弹层高度
     *
     * @param isVerticalLayout 是否竖排
     */
    private float calculateMaxHeight(boolean isVerticalLayout) {
        // Budgets five slots: each visible module takes the module height and each free slot 83
        // dp, plus five 7 dp gaps. For example, 2 modules give 2*M + 3*83 dp + 35 dp, and 6
        // modules give 5*M + 35 dp.
        if (null == binding) {
            return 0;
        }

        float modulesHeight = ResUtil.getDimension(R.dimen.default_height_for_pay_module_d);
        float bestIncentiveH = DeviceUtils.dpToPx(83);
        // 最大5个
        int count = 0;
        if (isVerticalLayout) {
            if (binding.panelSubModulesVertical.getVisibility() == View.VISIBLE) {
                count += verticalAdapter.getItemCount();
            }
        } else {
            if (binding.panelSubModulesPage.getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        float v;
        if (count >= 5) {
            v = modulesHeight * 5;
        } else {
            v = modulesHeight * count + bestIncentiveH * (5 - count);
        }
        return v + (smallGap * 5);
    }
    @Override
    protected void onBindPayInfo(View itemView, Response_20002_NewShopScreen data, ThirdPayInfo payInfo) {
        if (data == null) {
            return;
        }

        if (null == binding) {
            return;
        }

        boolean isVerticalLayout = data.isVerticalStyle();
        // Non-vertical styles always use PRIORITY_SUB, while vertical style takes the data's
        // priority to choose between the two constraint sets.
        int priority = isVerticalLayout ? data.getPriority() : Response_20002_NewShopScreen.PRIORITY_SUB;
        if (currentPriority != priority) {
            if (priority == Response_20002_NewShopScreen.PRIORITY_SUB) {
                if (null == subConstraintSet) {
                    subConstraintSet = new ConstraintSet();
                    subConstraintSet.load(context, R.layout.layout_chapter_pay_new_shop_d_0);
                }
                subConstraintSet.applyTo(binding.panelPay);
            } else {
                if (null == mainConstraintSet) {
                    mainConstraintSet = new ConstraintSet();
                    mainConstraintSet.load(context, R.layout.layout_chapter_pay_new_shop_d_1);
                }
                mainConstraintSet.applyTo(binding.panelPay);
            }
            currentPriority = priority;
        }

        // Every bind starts folded, with the scroll container reset.
        subscribeExpanded = false;

        setScrollPayExpanded(false);

        List<ThirdPayInfo> list = data.payInfoList;
        boolean isTabsVisible = (null != list) && !list.isEmpty();
        // The tab strip shows only with two or more pay methods, but a single method is still
        // loaded into the adapter so createPayInfo can return it.
        binding.panelTabs.setVisibility(isTabsVisible && list.size() > 1 ? View.VISIBLE : View.GONE);
        boolean hasTabs = isTabsVisible;
        if (hasTabs) {
            tabsAdapter.setDataArray(list);
            // Marks the pay method passed in as selected so createPayInfo returns it.
            tabsAdapter.setSelectItem(payInfo);
        }
        updateModules(data, payInfo);

        // Measured after updateModules because the height depends on which subscribe panel became
        // visible and its item count.
        float maxHeight = calculateMaxHeight(isVerticalLayout);
        binding.scrollPay.setMaxHeight((int) maxHeight);

        updateMoreChargeBackground();
    }

    private void updateMoreChargeBackground() {
        if (null == binding) {
            return;
        }
        // The moreCharge background is rebuilt with a colour chosen by day mode; this runs on each
        // bind and on release.
        int radius = DensityUtils.dpToPx(10);
        GradientDrawable gd = DrawableUtils.createRoundRect(context,
                Color.parseColor(isDayMode() ? "#08343434" : "#1e1e1e"),
                new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
        ViewCompat.setBackground(binding.moreCharge, gd);
    }

    @Override
    public void releaseViews() {
        if (null == binding) {
            return;
        }

        // Changes the scrolling of the lists and the pager, releases the activity area's views and
        // rebuilds the background for the current mode.
        ViewUtils.disableScroll(binding.coinBundles);
        ViewUtils.enableFling(binding.newTabs);
        ViewUtils.disablePagerFling(binding.panelSubModulesPage);
        ViewUtils.disableScroll(binding.panelSubModulesVertical);
        if (null != rechargeViewHolder) {
            rechargeViewHolder.releaseViews();
        }

        updateMoreChargeBackground();
    }

    /** Folds the expanded subscribe area back. */
    private void collapseScroll() {
        if (subscribeExpanded) {
            subscribeExpanded = false;
            setScrollPayExpanded(false);
        }
    }

    /** Binds the shop again; toHeader scrolls it back to its top first. */
    private void refreshData(boolean toHeader) {
        if (toHeader && binding != null) {
            ViewUtils.resetScroll(binding.scrollPay);
        }
        refresh();
    }

    private boolean hasSubscribeContent() {
        // True only when bound and the last updateSubModules found modules for the selected pay
        // method.
        return binding != null && binding.panelSubModules.getVisibility() == View.VISIBLE;
    }

    public boolean hasData() {
        // Reflects the data held by the base class.
        return data != null;
    }

    public void setParagraph(PayInfoParagraph paragraph) {
        setPayInfoParagraph(paragraph);
    }

    public void setCountdownCallback(CountdownView.CountdownCallback<CustomCountDowView> callback) {
        setCountDownListener(callback);
    }

    /** Stops the countdown of the activity area when the page goes away. */
    public void releaseCountdown() {
        if (rechargeViewHolder != null) {
            rechargeViewHolder.releaseViews();
        }
    }

    /** With true the subscribe area is expanded each time the shop is shown. */
    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
    }

    @Override
    protected void onShow() {
        // Expands only when autoExpand is set; expandSubscribe itself refuses in page style.
        if (autoExpand) {
            expandSubscribe();
        }
    }
}
