/*
 * Shows the user's coupons in three tabs, unused, used and expired, using one RecyclerView whose
 * adapter is swapped when a tab is tapped. The current tab is not stored anywhere; getCurrentTab
 * works it out from the class of the attached adapter, and that index is sent to the view model to
 * load the next page. Each of the three observed data streams appends its page to its own adapter.
 * An empty page marks that tab as exhausted in the view model, and switchList checks that flag to
 * decide whether loading more is allowed and whether a tab seen for the first time needs its first
 * page fetched. Empty and loading states are toggled between the hasNoCoupon view and the refresh
 * layout.
 */
package com.tormelin.reader.pay;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.reader.pay.adapter.CouponOverAdapter;
import com.tormelin.reader.pay.adapter.CouponUnUseAdapter;
import com.tormelin.reader.pay.adapter.CouponUsedAdapter;
import com.tormelin.reader.pay.viewmodel.CouponViewModel;
import com.tormelin.reader.view.tab.ScaleTransitionPagerTitleView;
import com.tormelin.reader.view.widget.DrawablePagerIndicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActCouponDetailLayoutBinding;

public class CouponDetailActivity extends BaseViewModelActivity<ActCouponDetailLayoutBinding> {

    @Override
    public int getLayoutId() {
        return R.layout.act_coupon_detail_layout;
    }

    /**
     * The order of these titles sets the tab indices 0, 1 and 2 that switchList, getCurrentTab and
     * markExhausted use.
     */
    private String[] titles = new String[]{
            ResourceUtil.getString(R.string.coupon_unused),
            ResourceUtil.getString(R.string.coupon_used),
            ResourceUtil.getString(R.string.coupon_expired)};

    /**
     * Created with the activity and never replaced, so pages loaded for a tab stay in place when
     * the user switches away and back.
     */
    private CouponUnUseAdapter unUseAdapter = new CouponUnUseAdapter();
    private CouponUsedAdapter usedAdapter = new CouponUsedAdapter();
    private CouponOverAdapter overAdapter = new CouponOverAdapter();

    private void setupList(){
        ((ActCouponDetailLayoutBinding)viewBinding).list.setLayoutManager(new LinearLayoutManager(this));
        ((ActCouponDetailLayoutBinding)viewBinding).list.setAdapter(unUseAdapter);

        // Only side insets of 13dp are added, so cards touch vertically unless their own layout
        // adds space.
        int horizontalSpacing = DensityUtils.dp2px(13.0f);
        ((ActCouponDetailLayoutBinding)viewBinding).list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(horizontalSpacing, 0, horizontalSpacing, 0);
            }

            @Override
            public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            }
        });
    }

    /**
     * Pull-to-refresh is turned off and only load-more paging is used, triggered automatically
     * when the list reaches its end.
     */
    private void setupRefresh(){
        ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.setEnableRefresh(false);
        ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.setEnableLoadMore(true);
        ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.setEnableAutoLoadMore(true);
        ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.setEnableOverScrollBounce(false);
        ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // -1 means none of the three coupon adapters is attached, so paging is switched
                // off instead of requesting an unknown tab.
                if(getCurrentTab() < 0){
                    refreshLayout.setEnableLoadMore(false);
                    refreshLayout.finishLoadMore();
                    return;
                }
                ((CouponViewModel)getViewModel(CouponViewModel.class)).loadCouponPage(getCurrentTab());
            }
        });
    }

    private void setupTabs(){

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the three titles evenly across the navigator width, so the side
        // paddings are cleared as well.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setLeftPadding(0);
        commonNavigator.setRightPadding(0);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                DrawablePagerIndicator wrapPagerIndicator = new DrawablePagerIndicator(context);
                wrapPagerIndicator.setMode(3);
                wrapPagerIndicator.setDrawableRes(R.drawable.tab_select_indicator);
                return wrapPagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int i) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ResourceUtil.getColor(R.color.uniform_text_21));
                simplePagerTitleView.setSelectedColor(ResourceUtil.getColor(R.color.uniform_text_1));
                simplePagerTitleView.setText(titles[i]);
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setTextSize(ResourceUtil.getInteger(R.integer.store_tab_text_size).intValue());
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    // No pager drives this indicator, so the click selects the page and reports a
                    // scroll with zero offset to move the indicator, then swaps the list.
                    @Override
                    public void onClick(View view) {
                        ((ActCouponDetailLayoutBinding)viewBinding).couponTab.onPageSelected(i);
                        ((ActCouponDetailLayoutBinding)viewBinding).couponTab.onPageScrolled(i, 0f, 0);
                        switchList(i);
                    }
                });

                return simplePagerTitleView;
            }
        });

        ((ActCouponDetailLayoutBinding)viewBinding).couponTab.setNavigator(commonNavigator);
    }

    public static void start(Activity act){
        Intent intent = new Intent(act, CouponDetailActivity.class);
        act.startActivity(intent);
    }

    @Override
    public void initView() {
        // setupList attaches the first adapter, and getCurrentTab and updateEmptyState need an
        // adapter to be attached before any load-more or data callback runs.
        setupRefresh();
        setupTabs();
        setupList();

        // Tab 0, unused, is loaded first, matching the adapter that setupList attached.
        showWait();
        ((CouponViewModel)getViewModel(CouponViewModel.class)).loadCouponPage(0);
        observeData();
    }

    private void observeData() {
        ((CouponViewModel)getViewModel(CouponViewModel.class)).getEffectiveCoupons().observe(this, couponsData -> {
            hideWait();
            if(couponsData != null){
                unUseAdapter.addItems(couponsData);
                if(couponsData.isEmpty()){
                    ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.finishLoadMoreWithNoMoreData();
                    ((CouponViewModel)getViewModel(CouponViewModel.class)).markExhausted(0);
                }else{
                    ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.finishLoadMore();
                }
            }else{
                ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.setEnableLoadMore(false);
                ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.finishLoadMore();
            }
            updateEmptyState();
        });
        ((CouponViewModel)getViewModel(CouponViewModel.class)).getIneffectiveCoupons().observe(this, couponsData -> {
            hideWait();
            if(couponsData != null) {
                usedAdapter.addItems(couponsData);
                if(couponsData.isEmpty()){
                    ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.finishLoadMoreWithNoMoreData();
                    ((CouponViewModel)getViewModel(CouponViewModel.class)).markExhausted(1);
                }else{
                    ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.finishLoadMore();
                }
            }else{
                ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.setEnableLoadMore(false);
                ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.finishLoadMore();
            }
            updateEmptyState();
        });
        ((CouponViewModel)getViewModel(CouponViewModel.class)).getCouponItems().observe(this, couponsData -> {
            hideWait();
            if(couponsData != null){
                overAdapter.addItems(couponsData);
                if(couponsData.isEmpty()){
                    ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.finishLoadMoreWithNoMoreData();
                    ((CouponViewModel)getViewModel(CouponViewModel.class)).markExhausted(2);
                }else{
                    ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.finishLoadMore();
                }
            }else{
                ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.setEnableLoadMore(false);
                ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.finishLoadMore();
            }
            updateEmptyState();
        });
    }

    private void switchList(int index){
        // An index outside 0 to 2 leaves the adapter as it is, so the rest of the method acts on
        // whichever tab was already shown.
        if (index == 0)
            ((ActCouponDetailLayoutBinding)viewBinding).list.setAdapter(unUseAdapter);
        if (index == 1)
            ((ActCouponDetailLayoutBinding)viewBinding).list.setAdapter(usedAdapter);
        if (index == 2)
            ((ActCouponDetailLayoutBinding)viewBinding).list.setAdapter(overAdapter);

        // Read after the swap, so getCurrentTab already matches the new index.
        boolean isExhausted = ((CouponViewModel)getViewModel(CouponViewModel.class)).isExhausted(getCurrentTab());
        // A previous no-more-data state would otherwise carry over to a tab that still has pages,
        // so it is reset here when the new tab is not exhausted.
        if(isExhausted){
            ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.finishLoadMoreWithNoMoreData();
        }else {
            ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.setEnableLoadMore(true);
            ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.resetNoMoreData();
        }
        // Fetches only the first page of a tab that has never loaded. For example, the first
        // switch to used has 0 items and is not exhausted, so it waits and calls
        // loadCouponPage(1), while returning to unused with 5 items just refreshes the empty
        // state.
        if(!isExhausted && ((ActCouponDetailLayoutBinding)viewBinding).list.getAdapter().getItemCount() <= 0) {
            showWait();
            ((CouponViewModel) getViewModel(CouponViewModel.class)).loadCouponPage(getCurrentTab());
        }else{
            updateEmptyState();
        }
    }

    /**
     * Derived from the adapter type rather than the tapped index, so it stays right however the
     * adapter was set.
     */
    public int getCurrentTab(){
        if(((ActCouponDetailLayoutBinding)viewBinding).list.getAdapter() instanceof CouponUnUseAdapter){
            return 0;
        }
        if(((ActCouponDetailLayoutBinding)viewBinding).list.getAdapter() instanceof CouponUsedAdapter){
            return 1;
        }
        if(((ActCouponDetailLayoutBinding)viewBinding).list.getAdapter() instanceof CouponOverAdapter){
            return 2;
        }
        return -1;
    }

    public void updateEmptyState(){
        // Needs an attached adapter, which setupList ensures. With zero items the no-coupon view
        // replaces the refresh layout.
        boolean hasData = ((ActCouponDetailLayoutBinding)viewBinding).list.getAdapter().getItemCount() > 0;
        ((ActCouponDetailLayoutBinding)viewBinding).hasNoCoupon.setVisibility(hasData ? View.GONE : View.VISIBLE);
        ((ActCouponDetailLayoutBinding)viewBinding).refreshGroup.setVisibility(hasData ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showWait() {
        // Hides the empty view so it does not show under the wait indicator. The null check covers
        // calls made before the binding exists.
        if(viewBinding != null){
            ((ActCouponDetailLayoutBinding)viewBinding).hasNoCoupon.setVisibility(View.GONE);
        }
        super.showWait();
    }
}
