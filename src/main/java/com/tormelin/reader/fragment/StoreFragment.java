/*
 * Hosts the book store's tab pages in a pager with a top title strip and a search bar. initView
 * builds the tab adapter, title views, indicator and click handlers and observes user info for the
 * sex toggle icon. Tab changes come from title clicks and from a tab index stored in preferences
 * that onResume reads, and the sex toggle is shown only on the first tab. Each selection forwards
 * exposure tracking to the shown child page. The toggle sends a profile update, then reloads user,
 * shelf and store data.
 */
package com.tormelin.reader.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.analytics.TrackHelper;
import com.tormelin.analytics.PageRefreshable;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.view.ViewBackgroundUtils;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.adapter.StoreTabAdapter;
import com.tormelin.reader.view.tab.ScaleTransitionPagerTitleView;
import com.tormelin.reader.view.widget.DrawablePagerIndicator;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.BookShelfViewModel;
import com.tormelin.reader.viewmodel.StoreIndexViewModel;
import com.tormelin.reader.viewmodel.UserViewModel;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.cdxs.frreader.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import reader.changdu.com.reader.databinding.StoreLayoutBinding;

public class StoreFragment extends BaseFragment<StoreLayoutBinding> implements View.OnClickListener, PageRefreshable {

    /**
     * Null until initView runs, which is why the pager and navigator callbacks check it before
     * use.
     */
    private StoreTabAdapter pagerAdapter;

    /**
     * Root of the included search bar; initView sets it and routes its clicks to onClick.
     */
    View searchView;

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only the search bar opens search; its track position is 30000000 + 70000 = 30070000,
        // logged and then passed to SearchFragment under TrackPosition.
        if (view.getId() == R.id.to_search) {
            long trackPostion = getTrackBase() + 70000L;
            TrackHelper.trackClick(trackPostion);

            Bundle args = new Bundle();
            args.putLong("TrackPosition", trackPostion);
            FragmentWrapperActivity.start(getActivity(), SearchFragment.class, args);
        }

        // Runs for every click, whatever the view id.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public long getTrackBase() {
        // Base for the click positions built here: search adds 70000 and the tab at index i adds
        // (i + 1) * 10000.
        return 30000000L;
    }

    @Override
    public boolean isTrackEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks R.id.my_top as the title bar ImmersionBar keeps clear of the status bar and asks
        // for dark status bar text; refreshStatusBar repeats this call.
        ImmersionBar.with(this).titleBar(R.id.my_top).statusBarDarkFont(true).init();

        // A pending tab jump is kept in preferences and applied only when it is a valid tab index,
        // so -1 and out-of-range values are skipped and left as they are.
        int toFeature = PreferenceHelper.getInstance().getJumpStoreTab();
        if (0 <= toFeature && toFeature < pagerAdapter.getTabCount()) {
            // Resetting to -1 consumes the jump, so later resumes stay on the current tab; the
            // switch is made without animation.
            PreferenceHelper.getInstance().setJumpStoreTab(-1);
            ((StoreLayoutBinding) binding).pager.setCurrentItem(toFeature, false);
            ((StoreLayoutBinding) binding).sexChange.setVisibility(toFeature == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initView() {
        searchView = ((StoreLayoutBinding) binding).toSearch.getRoot();
        View searchBg = searchView.findViewById(R.id.search_bg);
        // Gives the search bar a #f1f1f1 rounded background with 5dp corners.
        ViewBackgroundUtils.setBackground(searchBg, DrawableUtils.getRoundRectDrawable(searchBg.getContext(), Color.parseColor("#f1f1f1"), DensityUtils.dp2px(5.0F)));

        // Uses the child fragment manager, so the tab pages are nested in this fragment.
        pagerAdapter = new StoreTabAdapter(getActivity(), getChildFragmentManager());

        // The store_index_tab array sets the titles, and through getTabCount it bounds both the
        // navigator and the jump check in onResume.
        pagerAdapter.setTabTitles(getActivity().getResources().getStringArray(R.array.store_index_tab));
        ((StoreLayoutBinding) binding).pager.setPagingEnabled(false);
        ((StoreLayoutBinding) binding).pager.setAdapter(pagerAdapter);
        ((StoreLayoutBinding) binding).pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pagerAdapter == null) {
                    return;
                }
                // Only the newly selected page reports exposure, and only when it implements
                // PageRefreshable.
                Fragment item = pagerAdapter.getFragment(position);
                if (item instanceof PageRefreshable) {
                    ((PageRefreshable) item).trackPageExposure();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CommonNavigator navigator = new CommonNavigator(getActivity());
        // Adjust mode spreads the titles over the strip's width, which is where getTitleWeight
        // applies.
        navigator.setAdjustMode(true);
        navigator.setLeftPadding(DensityUtils.dp2px(5.0F));
        navigator.setRightPadding(DensityUtils.dp2px(5.0F));
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 while the adapter is missing, so the strip then shows no titles.
                return pagerAdapter == null ? 0 : pagerAdapter.getTabCount();
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                try {
                    // An 11-character title gets weight 1.2; a title of 10 or fewer characters, or
                    // any exception such as a missing title, falls back to the base weight.
                    if (pagerAdapter.getTabTitle(index).length() > 10) {
                        return 1.2f;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.getTitleWeight(context, index);
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context) {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        // onDeselected draws the title plain and onSelected draws it bold, each
                        // after the base class has run.
                        super.onDeselected(index, totalCount);
                        getPaint().setFakeBoldText(false);
                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        getPaint().setFakeBoldText(true);

                    }
                };

                // The scale transition view blends between these normal and selected colors as the
                // pager moves.
                colorTransitionPagerTitleView.setNormalColor(ResUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_21));
                colorTransitionPagerTitleView.setSelectedColor(ResUtils.getColor(com.fenberen.pay.base.R.color.uniform_text_1));
                colorTransitionPagerTitleView.setText(pagerAdapter.getTabTitle(index));
                colorTransitionPagerTitleView.setTextSize(ResUtils.getInteger(R.integer.store_tab_text_size));
                colorTransitionPagerTitleView.setGravity(Gravity.LEFT | Gravity.TOP);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // Tab index 2 logs 30000000 + 3 * 10000 = 30030000.
                        TrackHelper.trackClick(getTrackBase() + (index + 1) * 10000L);

                        // The sex toggle is shown only for the first tab; any exception from the
                        // binding is printed instead of rethrown.
                        try {
                            ((StoreLayoutBinding) binding).pager.setCurrentItem(index);

                            ((StoreLayoutBinding) binding).sexChange.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The indicator draws tab_select_indicator, shifted 8dp on the x axis.
                DrawablePagerIndicator indicator = new DrawablePagerIndicator(context);
                indicator.setMode(0);
                indicator.setXOffset(DensityUtils.dp2px(8.0F));
                indicator.setDrawableRes(R.drawable.tab_select_indicator);
                return indicator;
            }
        });

        ((StoreLayoutBinding) binding).storeTab.setNavigator(navigator);
        // Binds the strip to the pager so the indicator and title states follow its scrolling and
        // selection.
        ViewPagerHelper.bind(((StoreLayoutBinding) binding).storeTab, ((StoreLayoutBinding) binding).pager);

        searchView.setOnClickListener(this);

        ((UserViewModel) getViewModel(UserViewModel.class)).getUserInfo().observe(this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData userInfoData) {
                // A sex value of 1 shows the store_sex_man image; every other value shows
                // store_sex_woman.
                boolean sex = userInfoData.sex == 1;

                ((StoreLayoutBinding) binding).sexChange.setImageResource(sex ? R.drawable.store_sex_man : R.drawable.store_sex_woman);
            }
        });
        ((StoreLayoutBinding) binding).sexChange.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The loading indicator is shown before the current user is checked and is hidden
                // in the update callbacks, or at once when no user info has loaded yet.
                showLoading();

                // Reads the currently held user info instead of fetching it again.
                UserInfoData value = ((UserViewModel) getViewModel(UserViewModel.class)).getUserInfo().getValue();
                if (value != null) {
                    // 2 becomes 1, and every other value, 1 and 0 included, becomes 2.
                    int changeSex = value.sex == 2 ? 1 : 2;

                    HashMap<String, String> inputParam = new HashMap<>();
                    // The new value is sent as a string under PARAM_SEX.
                    inputParam.put(UserViewModel.PARAM_SEX, String.valueOf(changeSex));
                    ((UserViewModel) getViewModel(UserViewModel.class)).updateProfileWithCallback(inputParam, new BindCallback() {
                        // After the update, user info is refreshed, the shelf list is set to null
                        // before it reloads, and the store index reloads; loading is hidden only
                        // after all of these are started.
                        @Override
                        public void onSuccess() {
                            ((UserViewModel) getViewModel(UserViewModel.class)).refreshUser();
                            ((BookShelfViewModel) getViewModel(BookShelfViewModel.class)).getShelfList().setValue(null);
                            ((BookShelfViewModel) getViewModel(BookShelfViewModel.class)).loadShelf();

                            ((StoreIndexViewModel) getViewModel(StoreIndexViewModel.class)).loadData();

                            hideLoading();
                        }

                        @Override
                        public void onError(String msg) {
                            // On failure the icon and profile stay as they were.
                            hideLoading();
                        }
                    });
                } else {
                    hideLoading();
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public void refreshStatusBar() {
        ImmersionBar.with(this).titleBar(R.id.my_top).statusBarDarkFont(true).init();
    }

    @Override
    public void trackPageExposure() {
        try {
            // The catch covers calls made before initView, when pagerAdapter is still null.
            Fragment currentFragment = pagerAdapter.getFragment(((StoreLayoutBinding) binding).pager.getCurrentItem());
            if (currentFragment instanceof PageRefreshable) {
                ((PageRefreshable) currentFragment).trackPageExposure();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.store_layout;
    }

}
