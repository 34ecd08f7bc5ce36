/*
 * Shows a paged bookstore feed in a vertical RecyclerView with pull-to-refresh and load-more, fed
 * by StoreTabNormalViewModel through a StoreDataSource. initViews wires the adapter, layout
 * manager, scroll listener, refresh callbacks and the view model's load listener, then loads the
 * first page. Each loaded page replaces the adapter data, starts a StoreRefreshTask and
 * reschedules a task that exposes visible rows for tracking. Shelf changes, and book events for
 * books shown in rows of item type 4176, refresh the list at once when resumed or else set
 * needsRefresh so that onResume reloads the shelf. Scroll offsets go to optional
 * MainScrollListener and H7ScrollListener hosts, and onDestroyView detaches the listeners and the
 * adapter.
 */
package com.tormelin.reader.fragment;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import refreshlistener.RefreshCallback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.TrackingCallback;
import com.tormelin.beandata.ReportCDData;
import com.tormelin.beandata.bookstore.Response141;
import com.tormelin.welfare.data.BookInfoViewDto;
import com.tormelin.beandata.readend.Response145;
import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.bookread.common.BookEventCenter;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.ShelfRepository;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.RecyclerViewUtil;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.reader.bookstore.OnItemClickListener;
import com.tormelin.reader.bookstore.StoreBaseAdapter;
import com.tormelin.reader.bookstore.StoreBean;
import com.tormelin.reader.bookstore.StoreDataSource;
import com.tormelin.reader.bookstore.StoreRefreshTask;
import com.tormelin.reader.bookstore.viewholder.StoreDataDiffCallBack;
import com.tormelin.reader.bookstore.viewholder.StoreH7ViewHolder;
import com.tormelin.reader.suspension.SuspensionHelper;
import com.tormelin.reader.viewmodel.StoreTabNormalViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.StoreNormalLayoutBinding;

/**
 * 首页 非Rank页的主分类
 */
public class StoreNormalFragment
        extends StoreTabBaseFragment<StoreNormalLayoutBinding>
        implements TrackingCallback {

    /**
     * Receives every raw scroll delta of the feed list, passed straight through from onScrolled.
     */
    public interface MainScrollListener {

        void onMainScrolled(int dx, int dy);
    }

    /**
     * Called while the top visible row is a StoreH7ViewHolder; distance is how far that row's top
     * has moved above the list (its negated getTop), and bundleHeight is the row height, so a top
     * of -120 with height 400 gives distance 120 of 400.
     */
    public interface H7ScrollListener {

        void onItemScrolled(Response145.EndChapterBookInfoDto data, int distance, int bundleHeight);
    }

    /**
     * Called by the adapter when a book list row wants new content; the fragment reloads it
     * through the view model and splices the result into the list.
     */
    public interface BookListCallback {

        void onBookListUpdated(Response141.BookListViewDto data);
    }

    /**
     * Last started refresh task, kept so refreshStoreList can cancel it before starting another.
     */
    private StoreRefreshTask refreshTask;

    StoreBaseAdapter storeAdapter;

    StoreTabNormalViewModel viewModel;

    /**
     * Beans inserted by onPrepareData at index 0 of every loaded batch, so they must be added
     * through addExtraBean before data arrives.
     */
    protected ArrayList<StoreBean> extraBeans = new ArrayList<>();

    /**
     * Gate for the fill check in onLayoutCompleted: false lets the next layout request one more
     * page, true suppresses it. It becomes true after that check and after each load-more, and
     * returns to false only on a refresh.
     */
    protected boolean loadingMore = false;

    RecyclerView.OnScrollListener scrollListener;

    private MainScrollListener mainScrollListener;

    private H7ScrollListener h7ScrollListener;

    /**
     * Reports the currently visible rows for exposure tracking, and does nothing once the view
     * binding is gone.
     */
    private final Runnable delayedRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (binding == null) {
                return;
            }

            RecyclerViewUtil.exposeVisibleItems(binding.bookStoreList);
        }
    };

    /**
     * On each notification, reads the last book event and looks for its book id among the books of
     * every type 4176 row in the current adapter data.
     */
    Observer bookChangeObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            BookEventCenter.BookEvent bookEvent = BookEventCenter.getInstance().getLastEvent();

            StoreBaseAdapter adapter = storeAdapter;
            if (null == adapter || null == bookEvent) {
                return;
            }

            List<StoreBean> list = adapter.getDataList();
            if (list == null) {
                return;
            }

            try {
                for (int i = 0; i < list.size(); i++) {
                    StoreBean storeBean = list.get(i);
                    // Only type 4176 rows are cast to BookListViewDto below; rows of other types,
                    // and rows without data, are skipped.
                    if (storeBean.getData() == null || storeBean.getItemType() != 4176) {
                        continue;
                    }

                    // Ids are compared as strings because the DTO id is converted with
                    // String.valueOf before being matched against the event's book id.
                    List<String> idList = new ArrayList<>();
                    ArrayList<BookInfoViewDto> itemList = ((Response141.BookListViewDto) storeBean.getData()).books;

                    for (BookInfoViewDto item : itemList) {
                        idList.add(String.valueOf(item.getBookId()));
                    }

                    if (idList.contains(bookEvent.bookId)) {
                        // A hidden tab does not refresh; the flag defers the work to onResume,
                        // which reloads the shelf instead.
                        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                            refreshStoreList();
                        } else {
                            needsRefresh = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Failures such as a failed cast are logged rather than thrown back into the event
                // center.
                LogUtils.logException(e);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.store_normal_layout;
    }

    @Override
    public long getLoadTime() {
        if (super.getLoadTime() != 0) {
            return super.getLoadTime();
        }

        return 0;
    }

    @Override
    protected void initViews() {
        // The view model gets its channel, scheme id and data source before any loadData call can
        // run.
        viewModel = obtainViewModel(StoreTabNormalViewModel.class);
        viewModel.setChannel(channelDto);
        viewModel.setSchemeId(schemeId);
        viewModel.setDataSource(createDataSource());

        storeAdapter = new StoreBaseAdapter(this);
        storeAdapter.setChannel(channelDto);
        // Starts a shelf load when nothing has been published yet, so the observer below receives
        // a first value.
        if (ShelfRepository.shelfData.getValue() == null) {
            ShelfRepository.reload();
        }
        // Each shelf emission refreshes the list while resumed, or marks needsRefresh otherwise.
        ShelfRepository.shelfData.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<ShelfDataWrapper>>() {
            @Override
            public void onChanged(List<ShelfDataWrapper> shelfDataWrappers) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    refreshStoreList();
                } else {
                    needsRefresh = true;
                }
            }
        });
        // Registered here and removed in onDestroyView; the two calls must stay paired.
        BookEventCenter.getInstance().addObserver(bookChangeObserver);
        storeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // The clicked view carries its StoreBean under the book_cover tag key; a view
                // without that tag, or a bean without book info, does nothing.
                Object tag = view.getTag(R.id.book_cover);
                if (tag instanceof StoreBean) {
                    BookInfoViewDto bookInfoViewDto = ((StoreBean) tag).getBookInfo();
                    if (bookInfoViewDto != null) {
                        ActionRouter.openUrlFromView(view, bookInfoViewDto.getHref());
                    }
                }
            }
        });
        binding.bookStoreList.setAdapter(storeAdapter);
        // After each layout, if there are no children or the last child's bottom lies above the
        // list height minus its bottom padding, the screen is not full and the next page is
        // requested.
        binding.bookStoreList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                if (loadingMore) {
                    return;
                }

                int childCount = binding.bookStoreList.getChildCount();
                View lastVisibleChild = childCount == 0 ? null : binding.bookStoreList.getChildAt(childCount - 1);
                if (lastVisibleChild == null || lastVisibleChild.getBottom() < binding.bookStoreList.getHeight() - binding.bookStoreList.getPaddingBottom()) {
                    loadNextPage();// 内容未满一屏时自动加载下一页
                }

                // Set whether or not a page was requested, so the fill check runs on only one
                // layout until a refresh clears the flag.
                loadingMore = true;
            }
        });
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Dragging and settling both count as scrolling for SuspensionHelper, while
                // reaching idle reschedules the exposure task.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                    || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    SuspensionHelper.notifyScrolling();
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    rescheduleDelayedTask();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (null != mainScrollListener) {
                    mainScrollListener.onMainScrolled(dx, dy);
                }

                if (null != h7ScrollListener) {
                    // Only the first attached child is checked, which in this vertical layout is
                    // the topmost visible row.
                    View firstVisibleItemView = recyclerView.getChildAt(0);
                    if (null != firstVisibleItemView) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(firstVisibleItemView);
                        if (viewHolder instanceof StoreH7ViewHolder) {
                            Response145.EndChapterBookInfoDto data = ((StoreH7ViewHolder) viewHolder).getBookInfo();
                            int viewHeight = firstVisibleItemView.getHeight();
                            h7ScrollListener.onItemScrolled(data, -firstVisibleItemView.getTop(), viewHeight);
                        }
                    }
                }
            }
        };
        binding.bookStoreList.addOnScrollListener(scrollListener);

        storeAdapter.setBookListCallback(new BookListCallback() {
            @Override
            public void onBookListUpdated(Response141.BookListViewDto data) {
                if (viewModel != null) {
                    // The fetched beans replace every row whose data is this same DTO instance,
                    // compared by reference, and are inserted where the first such row stood: rows
                    // [A, L, L, B] with new beans [X, Y] become [A, X, Y, B]. A null or empty
                    // result, or no matching row, leaves the list unchanged.
                    viewModel.reloadBookList(data, new StoreDataSource.StoreLoadCallback() {
                        @Override
                        public void onLoaded(final List<StoreBean> storeBean) {
                            if (storeBean != null && !storeBean.isEmpty()) {
                                List<StoreBean> oldBeans = storeAdapter.getDataList();
                                List<StoreBean> needRemoves = new ArrayList<>();

                                int index = -1;
                                for (int i = 0; i < oldBeans.size(); i++) {
                                    if (oldBeans.get(i).getData() == data) {
                                        if (index == -1) {
                                            index = i;
                                        }

                                        needRemoves.add(oldBeans.get(i));
                                    }
                                }

                                if (index > -1) // 找到
                                {
                                    List<StoreBean> newDatas = new ArrayList<>(oldBeans);
                                    newDatas.removeAll(needRemoves);
                                    newDatas.addAll(index, storeBean);

                                    // The diff is computed between the old and new lists before
                                    // the new list is installed with setDataSilently, and then
                                    // dispatched, so the adapter's change events come from the
                                    // diff.
                                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new StoreDataDiffCallBack(oldBeans, newDatas));
                                    storeAdapter.setDataSilently(newDatas);
                                    diffResult.dispatchUpdatesTo(storeAdapter);
                                }
                            }
                        }
                    });
                }
            }
        });

        binding.refreshGroup.setEnableAutoLoadMore(true);
        binding.refreshGroup.setOnRefreshLoadMoreListener(new RefreshCallback() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The flag pairs distinguish the load kinds: (false, true) here, (true, false) in
                // onRefresh and (false, false) in loadFirstPage.
                viewModel.loadData(channelDto, schemeId, false, true);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Exposes the rows that are visible now, as the refresh begins.
                ThreadHelper.postAtFrontOnView(binding.getRoot(), delayedRefreshTask);
                viewModel.loadData(channelDto, schemeId, true, false);
            }
        });
        viewModel.setLoadListener(new StoreDataSource.StoreLoadListener() {
            @Override
            public void onPrepareData(List<StoreBean> data) {
                // Changes the incoming batch in place so that the extra beans lead every prepared
                // page.
                if (!extraBeans.isEmpty()) {
                    data.addAll(0, extraBeans);
                }

            }

            @Override
            public void onDataLoaded(List<StoreBean> data, boolean isLoadMore, boolean isRefresh, Response141 response141) {
                hideWait();

                if (binding == null) {
                    return;
                }

                // A load-more result keeps the fill check switched off, while a refresh switches
                // it back on so that a short first page can pull in another one.
                if (isLoadMore) {
                    loadingMore = true;
                    binding.refreshGroup.finishLoadMore();
                }

                if (isRefresh) {
                    loadingMore = false;
                    binding.refreshGroup.finishRefresh();
                }

                // The adapter gets the whole list each time, after which the refresh task runs and
                // the exposure task is rescheduled.
                storeAdapter.setNewData(data);
                refreshStoreList();

                rescheduleDelayedTask();

                if (response141 != null) {
                    // A skip of -1 in the response marks the last page, showing no-more-data and
                    // disabling load-more; any other value enables load-more again.
                    binding.refreshGroup.setNoMoreData(response141.skip == -1);
                    binding.refreshGroup.setEnableLoadMore(response141.skip != -1);
                }
            }

            @Override
            public void onNoMoreData() {
                // Ends paging without touching the adapter data.
                binding.refreshGroup.setNoMoreData(true);
                binding.refreshGroup.setEnableLoadMore(false);
            }
        });
        // Bound to the view lifecycle owner, so no reports are sent after the view is destroyed.
        viewModel.reportData.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<ReportCDData>() {
            @Override
            public void onChanged(ReportCDData reportCDData) {
                if (reportCDData == null) return;

                AnalyticsReporter.reportPlayDurationWithMap(reportCDData.position, reportCDData.type, reportCDData.time, reportCDData.hashMap);
            }
        });

        // Runs last, after the load listener is set, so the first page's results reach
        // onDataLoaded.
        loadFirstPage();
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    public void addExtraBean(StoreBean bean) {
        extraBeans.add(bean);
    }

    protected StoreDataSource createDataSource() {
        return new StoreDataSource();
    }

    /**
     * Posts the exposure task twice on the root view, once with postAtFrontOnView and again 500 ms
     * later, so rows are reported again after the list settles.
     */
    private void rescheduleDelayedTask() {
        if (binding == null) {
            return;
        }

        ConstraintLayout root = binding.getRoot();
        ThreadHelper.postAtFrontOnView(root, delayedRefreshTask);
        ThreadHelper.postDelayedOnView(root, delayedRefreshTask, 500);
    }

    @Override
    public void onPageShow() {
        rescheduleDelayedTask();
    }

    public H7ScrollListener getH7ScrollListener() {
        return h7ScrollListener;
    }

    public MainScrollListener getMainScrollListener() {
        return mainScrollListener;
    }

    /**
     * Makes the view-creation timing report go out at most once per fragment instance.
     */
    public boolean loadTimeReported = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Times super.onCreateView, and reports with type 7 and channel params only when
        // getLoadTime is positive and no report was sent yet.
        long t = System.currentTimeMillis();
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        long loadTime = getLoadTime();
        if (loadTime > 0 && !loadTimeReported) {
            loadTimeReported = true;
            AnalyticsReporter.reportPlayDurationWithMap(loadTime, 7, System.currentTimeMillis() - t, buildChannelParams());
        }

        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Clears callbacks, unregisters the book observer and detaches listeners and the adapter
        // while the binding still exists, before calling super.
        if (storeAdapter != null) {
            storeAdapter.setBookListCallback(null);
            storeAdapter.release();
        }

        BookEventCenter.getInstance().deleteObserver(bookChangeObserver);

        if (binding != null) {
            binding.refreshGroup.setOnRefreshLoadMoreListener(null);
            if (scrollListener != null) {
                binding.bookStoreList.removeOnScrollListener(scrollListener);
            }
            binding.bookStoreList.setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // A refresh deferred while paused is served by reloading the shelf, whose next emission
        // goes to the shelf observer.
        if (needsRefresh) {
            needsRefresh = false;
            ShelfRepository.reload();
        }
        super.onResume();
        rescheduleDelayedTask();
    }

    /**
     * Set when a shelf change or a matching book event arrives while the fragment is not resumed,
     * and cleared in onResume.
     */
    boolean needsRefresh = false;

    public void loadFirstPage() {
        viewModel.loadData(channelDto, schemeId, false, false);
    }

    /**
     * Called by the layout fill check; it goes through the view model's loadMore rather than
     * loadData.
     */
    public void loadNextPage() {
        viewModel.loadMore();
    }

    public void setH7ScrollListener(H7ScrollListener h7ScrollListener) {
        this.h7ScrollListener = h7ScrollListener;
    }

    public void setMainScrollListener(MainScrollListener mainScrollListener) {
        this.mainScrollListener = mainScrollListener;
    }


    /**
     * Cancels any previous refresh task, then starts a new StoreRefreshTask on the network
     * executor; without an adapter or a bound list it only cancels.
     */
    public void refreshStoreList() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        if (storeAdapter != null && binding != null && binding.bookStoreList != null) {
            refreshTask = new StoreRefreshTask(storeAdapter, binding.bookStoreList);
            refreshTask.executeOnExecutor(NetExecutor.getExecutor());
        }
    }
}
