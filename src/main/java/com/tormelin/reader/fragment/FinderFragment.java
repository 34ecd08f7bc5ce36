/*
 * Shows a tabbed pager. initViews builds FinderPagerAdapter on the child fragment manager, gives
 * it the titles from finder_index_tab, and links storeTab to the pager. The status bar is offset
 * by the my_top view.
 */
package com.tormelin.reader.fragment;

import com.tormelin.reader.adapter.FinderPagerAdapter;
import com.tormelin.reader.base.BaseFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.cdxs.frreader.R;

import reader.changdu.com.reader.databinding.FinderLayoutBinding;

public class FinderFragment extends BaseFragment<FinderLayoutBinding> {

    private FinderPagerAdapter pagerAdapter;

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.my_top).init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, light status bar font is set again, undoing dark-font settings that
        // other screens may have applied.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    protected void initViews() {
        pagerAdapter = new FinderPagerAdapter(getActivity(), getChildFragmentManager());
        // Tab titles come from a string array resource, and each title labels one pager tab in
        // order.
        String[] titleArray = getActivity().getResources().getStringArray(R.array.finder_index_tab);
        pagerAdapter.setTitles(titleArray);
        viewBinding.pager.setAdapter(pagerAdapter);

        viewBinding.storeTab.setupWithViewPager(viewBinding.pager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.finder_layout;
    }

}
