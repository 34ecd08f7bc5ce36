/*
 * Shows the no-data layout as a fragment; the empty view setup means the layout is displayed
 * without any data binding.
 */
package com.tormelin.reader.fragment;

import com.tormelin.reader.base.BaseFragment;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.NoDataLayoutBinding;

public class NoneFragment extends BaseFragment<NoDataLayoutBinding> {

    @Override
    protected int getLayoutId() {
        return R.layout.no_data_layout;
    }

    @Override
    protected void initView() {

    }
}
