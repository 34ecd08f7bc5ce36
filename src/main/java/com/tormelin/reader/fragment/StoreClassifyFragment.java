/*
 * Shows a store channel's categories as two segmented tabs above a three-column grid. setupContent
 * styles the tabs, wires pull-to-refresh and item taps, and observes three streams from
 * ClassifyViewModel: timing reports, category data and tab-reset events. When data arrives, the
 * first two entries are stored on the tabs as view tags. A tab click, whether real or triggered
 * through performClick, marks that tab selected and pushes its items and track position into
 * ClassRightAdapter. The first onResume starts the load, and onDestroy detaches and releases the
 * adapter.
 */
package com.tormelin.reader.fragment;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.ReportCDData;
import com.tormelin.beandata.bookstore.Response140;
import com.tormelin.beandata.classify.ClassifyData;
import com.tormelin.beandata.classify.ClassifyItemData;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.reader.adapter.ClassRightAdapter;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.suspension.SuspensionHelper;
import com.tormelin.reader.view.decoration.ShelfItemDecoration;
import com.tormelin.reader.viewmodel.ClassifyViewModel;

import java.util.List;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.StoreClassifyLayoutBinding;

public class StoreClassifyFragment extends BaseFragment<StoreClassifyLayoutBinding> implements View.OnClickListener {


    /**
     * Read from the arguments only when the key is present, otherwise it stays null; it is passed
     * to the adapter.
     */
    protected Response140.ChannelDto channel;
    private ClassRightAdapter classAdapter;
    /**
     * Ensures loadData(true) runs only on the first onResume.
     */
    private boolean firstResume = true;

    private long viewCreateTime = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(StoreTabBaseFragment.channelKeyArg)) {
            channel = (Response140.ChannelDto) getArguments().getSerializable(StoreTabBaseFragment.channelKeyArg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Measures the time spent in super.onCreateView in milliseconds; the reportedCreate flag
        // limits the report to one per instance.
        viewCreateTime = System.currentTimeMillis();
        View result = super.onCreateView(inflater, container, savedInstanceState);
        if (!reportedCreate) {
            reportedCreate = true;
            AnalyticsReporter.reportTiming(30000011, 7, System.currentTimeMillis() - viewCreateTime);
        }
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.store_classify_layout;
    }

    @Override
    protected void setupContent() {
        styleTab(this.binding.tab1, true);
        styleTab(this.binding.tab2, false);

        this.binding.refreshGroup.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getViewModel(ClassifyViewModel.class).refresh();
            }
        });

        // Automatic load-more is turned off, so only pull-to-refresh triggers a reload.
        this.binding.refreshGroup.setEnableAutoLoadMore(false);

        // The adapter starts empty and is filled when a tab is clicked.
        classAdapter = new ClassRightAdapter(null, R.layout.class_second_item);
        classAdapter.setChannel(channel);
        classAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item views carry their ClassifyItemData as the tag; a click on a view with any
                // other tag is ignored.
                if (v.getTag() instanceof ClassifyItemData) {
                    ClassifyItemData data = (ClassifyItemData) v.getTag();
                    openUrl(data.categoryUrl);
                }
            }
        });
        this.binding.itemList.setAdapter(classAdapter);
        // Items are laid out in three columns, with a 7 dp decoration.
        this.binding.itemList.setLayoutManager(new GridLayoutManager(getActivity(),3));
        this.binding.itemList.addItemDecoration(new ShelfItemDecoration(true, DensityUtils.dp2px(7.0f)));
        if(binding != null)
             this.binding.itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
             @Override
             public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                 super.onScrollStateChanged(recyclerView, newState);
                 SuspensionHelper.notifyScroll();
             }
         });

        final ClassifyViewModel vm = getViewModel(ClassifyViewModel.class);

        // Timing data from the view model is forwarded to analytics, and null values are skipped.
        vm.getReportData().observe(this, new Observer<ReportCDData>() {
            @Override
            public void onChanged(ReportCDData reportCDData) {
                if (reportCDData == null) {
                    return;
                }
                AnalyticsReporter.reportTiming(reportCDData.position,
                        reportCDData.type, reportCDData.time);
            }
        });

        vm.getClassifyData().observe(this, new Observer<List<ClassifyData>>() {
            @Override
            public void onChanged(List<ClassifyData> data) {
                // The refresh indicator is stopped whenever new data arrives.
                binding.refreshGroup.finishRefresh();
                // The list must be non-null and hold at least two entries, or the calls to get
                // throw.
                StoreClassifyFragment.this.bindTabData(binding.tab1, data.get(0));
                StoreClassifyFragment.this.bindTabData(binding.tab2, data.get(1));

                // Clicking the tab that is already selected refreshes the grid with the new data
                // and keeps the selection; when neither tab is selected, as on the first load,
                // tab1 is chosen.
                if (binding.tab1.isSelected() || binding.tab2.isSelected()) {
                    if (binding.tab1.isSelected()) {
                        binding.tab1.performClick();
                    } else {
                        binding.tab2.performClick();
                    }
                } else {
                    binding.tab1.performClick();
                }

            }
        });

        // A reset event always returns the selection to tab1.
        vm.getResetTabEvent().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                binding.tab1.performClick();
            }
        });

    }

    @Override
    public void onClick(View v) {

        // Both tabs share this handler, and exactly one of them ends up selected.
        switch (v.getId()) {
            case R.id.tab1:
            case R.id.tab2:
                binding.tab1.setSelected(v == binding.tab1);
                binding.tab2.setSelected(v == binding.tab2);
                // The tag is set by bindTabData, so a click before data arrives only changes which
                // tab is selected.
                if (v.getTag() instanceof ClassifyData) {
                    classAdapter.setTrackPosition((String) v.getTag(R.id.item_position));
                    classAdapter.setData(((ClassifyData) v.getTag()).itemList);
                }
                break;
        }

    }

    private void bindTabData(TextView tab, ClassifyData data) {
        // The track position is stored under item_position and the ClassifyData as the default
        // tag; onClick reads both.
        tab.setTag(R.id.item_position, data.trackPosition);
        tab.setText(data.name);
        tab.setTag(data);

    }

    private void styleTab(TextView tab, boolean left) {
        // GradientDrawable corner radii come as eight values, x and y for the top-left, top-right,
        // bottom-right and bottom-left corners, so the left tab rounds its left corners by 15 dp
        // and the right tab rounds its right corners.
        float[] leftRadius = new float[]{
                DensityUtils.dp2px(15), DensityUtils.dp2px(15),
                0, 0,
                0, 0,
                DensityUtils.dp2px(15), DensityUtils.dp2px(15)
        };

        if (!left) {
            leftRadius = new float[]{
                    0, 0,
                    DensityUtils.dp2px(15), DensityUtils.dp2px(15),
                    DensityUtils.dp2px(15), DensityUtils.dp2px(15),
                    0, 0
            };
        }


        // The two drawables differ only in their first color argument, and both use a 1 dp width
        // and the same corner radii.
        GradientDrawable select = DrawableUtils.createDrawable(getActivity(), ResourceUtil.getColor(R.color.text_tertiary_reverse_color), ResourceUtil.getColor(R.color.text_tertiary_reverse_color), DensityUtils.dp2px(1), leftRadius);
        GradientDrawable unselect = DrawableUtils.createDrawable(getActivity(), ResourceUtil.getColor(R.color.transparent), ResourceUtil.getColor(R.color.text_tertiary_reverse_color), DensityUtils.dp2px(1), leftRadius);

        com.tormelin.commonlib.view.ViewBackgroundUtil.setBackground(tab, DrawableUtils.createSelector(unselect, select));

        tab.setTextColor(ColorUtils.createColorStateList(ResourceUtil.getColor(R.color.text_tertiary_reverse_color), ResourceUtil.getColor(R.color.transparent)));
        tab.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        if (firstResume) {
            firstResume = false;
            // The load is requested before super.onResume, on the first resume only.
            getViewModel(ClassifyViewModel.class).loadData(true);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The adapter is detached from the list before it is released and dropped.
        if(binding != null)
           binding.itemList.setAdapter(null);
        if (classAdapter != null) {
            classAdapter.release();
            classAdapter = null;
        }
        super.onDestroy();
    }
}
