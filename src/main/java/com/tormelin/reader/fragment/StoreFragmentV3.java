/*
 * Builds the bookstore screen from three parts: a search bar, a pager of channel tabs, and a "last
 * read" bar that offers to reopen the newest book in the reading history. initView registers an
 * observer on StoreViewModel.storeData that turns each channel into a tab fragment, and then
 * requests the data; onResume and refresh request it again. The last-read bar is loaded through
 * DbExecutor and inflated from a ViewStub, and hideLastReadRunnable hides it after a timeout, on
 * close, on pause or on destroy. lastReadBinding is the shared state: a non-null value means the
 * bar is inflated, and its visibility decides whether the floating suspension view may show.
 */
package com.tormelin.reader.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tormelin.analytics.TrackingCallback;
import com.tormelin.beandata.bookstore.Response140;
import com.tormelin.beandata.response.Response_12041;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.AppConfigHolder;
import com.tormelin.commonlib.analytics.AnalyticsPages;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.execute.DbCallback;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.PageErrorHandler;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.utils.VipPanel;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.activity.TeenModeTipActivity;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.tab.TabFragmentAdapter;
import com.tormelin.reader.tab.TabItem;
import com.tormelin.reader.tab.TabItemBuilder;
import com.tormelin.reader.tab.TabPagerLayout;
import com.tormelin.reader.viewmodel.StoreViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import launch.ReaderLaunchParams;
import imageloader.ImageLoader;
import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.StoreLayoutV3Binding;
import reader.changdu.com.reader.databinding.StoreReadLastLayoutBinding;

public class StoreFragmentV3 extends BaseFragment<StoreLayoutV3Binding> implements View.OnClickListener, TrackingCallback {

    /**
     * Root of the included search layout, with this fragment as its click listener; onClick routes
     * it by view id.
     */
    View searchBar;

    /**
     * Stays null until showLastReadBar inflates the stub, and is reset in onDestroyView. The other
     * methods treat null as "bar not inflated".
     */
    StoreReadLastLayoutBinding lastReadBinding;
    /**
     * Set from the first history record before the field and file checks run, so it can hold a
     * record whose bar was never shown; onLastReadClick reads it.
     */
    private BookRecord lastReadRecord;

    /**
     * Created in initView and cleared, released and nulled in onDestroyView. onResume dereferences
     * it without a null check, so it depends on a live view.
     */
    private TabFragmentAdapter tabAdapter;

    /**
     * Once true, onResume no longer starts the teen-mode tip until setPopTeenModeShown(false) is
     * called.
     */
    private boolean popTeenModeShown = false;
    /**
     * Starts true so the first onResume may show the tip; it is cleared when the tip starts and
     * set again through setHasNewUserData.
     */
    private boolean hasNewUserData = true;

    @Override
    protected int getRootViewId() {
        return R.id.store_root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.store_layout_v3;
    }

    /**
     * Base tracking position of this page; onClick adds 70000 to it, so the search page receives
     * 30070000.
     */
    public long getTrackPosition() {
        return 30000000L;
    }

    @Override
    protected void initView() {
        UserInfoData data = UserManager.getInstance().getUserInfo();
        // When teen mode is on, only the tab strip is hidden; the pager and the data request are
        // still set up below.
        if (data != null && data.isEnableTeenMode()){
            binding.storeTab.setVisibility(View.GONE);

        }else {
            binding.storeTab.setVisibility(View.VISIBLE);
        }
        binding.storeTab.setOnScrollListener(new TabPagerLayout.OnScrollListener() {
            @Override
            public void onScrollStateChanged(int newState) {

            }
        });

        searchBar = binding.toSearch.getRoot();
        View searchEdit = searchBar.findViewById(R.id.search_edit);
        // Gives the search field a light-grey background with 5dp rounded corners.
        ViewBackgroundUtil.setBackground(searchEdit, DrawableUtils.createRoundDrawable(searchEdit.getContext(), Color.parseColor("#f1f1f1"), DensityUtils.dp2px(5f)));
        tabAdapter = new TabFragmentAdapter(this, binding.pager);
        // Swiping is turned off, so pages change only through the tab strip.
        binding.pager.setUserInputEnabled(false);
        searchBar.setOnClickListener(this);

        //获取商店Tab信息
        StoreViewModel viewModel = getViewModel(StoreViewModel.class);
        // Each emission rebuilds the whole tab list and hands it to the adapter, so earlier tabs
        // are replaced, not appended.
        viewModel.storeData.observe(getViewLifecycleOwner(), requestData -> {
            List<TabItem> tabItems = new ArrayList<>();
            if (requestData.channels != null) {
                for (Response140.ChannelDto childItem : requestData.channels) {
                    Bundle bundle = new Bundle();
                    // Every tab fragment receives its channel object and the response's scheme id
                    // as arguments.
                    bundle.putSerializable(StoreTabBaseFragment.channelKeyArg, childItem);
                    bundle.putInt(StoreTabBaseFragment.schemeIdKeyArg, requestData.schemeId);
                    // channelType 1 or 4 gives a normal page, 3 a rank page and 2 a classify page.
                    // Any other type adds no tab, so channels of types [1, 5, 3] produce two tabs.
                    switch (childItem.channelType) {
                        case 1:
                        case 4:
                            tabItems.add(TabItemBuilder.create().setFragmentClass(StoreNormalFragment.class).setTitle(childItem.title).setTabViewCreator(new com.tormelin.reader.tab.TabViewCreator(binding.storeTab)).setArguments(bundle).build());
                            break;
                        case 3:
                            tabItems.add(TabItemBuilder.create().setFragmentClass(StoreRankFragment.class).setTitle(childItem.title).setTabViewCreator(new com.tormelin.reader.tab.TabViewCreator(binding.storeTab)).setArguments(bundle).build());
                            break;
                        case 2:
                            tabItems.add(TabItemBuilder.create().setFragmentClass(StoreClassifyFragment.class).setTitle(childItem.title).setTabViewCreator(new com.tormelin.reader.tab.TabViewCreator(binding.storeTab)).setArguments(bundle).build());
                            break;
                    }
                }
            }
            // This runs even when channels is null, which gives an empty tab list. onResume then
            // sees zero items and requests the data again.
            tabAdapter.setTabs(0, tabItems);
            binding.storeTab.setViewPager(binding.pager);
        });

        // The request is sent only after the observer is registered, and its result comes back
        // through storeData.
        getViewModel(StoreViewModel.class).requestStoreData();
    }

    @Override
    protected boolean needLazyLoad() {
        return false;
    }
    @Override
    public boolean isImmersive() {
        return false;
    }

    public void refreshSuspension() {
        // The suspension view is made visible only while the last-read bar is not on screen, so
        // the two do not show together.
        if (lastReadBinding != null && lastReadBinding.getRoot().getVisibility() == View.VISIBLE){
            return;
        }
        com.tormelin.reader.suspension.SuspensionManager.getInstance().setVisible(true);
    }

    public boolean isPopTeenModeShown() {
        return popTeenModeShown;
    }

    public boolean isLastReadShowing(){
        return lastReadBinding != null && lastReadBinding.getRoot().getVisibility() == View.VISIBLE;
    }

    public void setHasNewUserData(boolean hasNewUserData) {
        this.hasNewUserData = hasNewUserData;
    }

    public void setPopTeenModeShown(boolean hasPopTeenMode) {
        this.popTeenModeShown = hasPopTeenMode;
    }
    @Override
    public String getPageId() {
        return "10001";
    }

    @Override
    public CharSequence getTitle() {
        return AnalyticsPages.PageIds.store;
    }
    public void refreshLastRead(boolean needUpdate){
        UserInfoData data = UserManager.getInstance().getUserInfo();
        // A missing user profile or teen mode stops the bar from loading. needUpdate plays no part
        // in the result.
        if (data == null || data.isEnableTeenMode()){
            return;
        }
        loadLastRead();
    }

    @Override
    public int getPageType() {
        return 6;
    }


    @Override
    public void onTracked() {
        // Forwards tracking to the fragment of the current page. Any exception, such as one from a
        // null adapter after the view was destroyed, is logged and dropped.
        try {
            Fragment fragment = tabAdapter.getFragment(binding.pager.getCurrentItem());
            if (fragment instanceof TrackingCallback) {
                ((TrackingCallback) fragment).onTracked();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    private void loadLastRead() {
        UserInfoData data = UserManager.getInstance().getUserInfo();
        // The bar is loaded only for users whose default page is 2.
        if (data == null || data.getDefaultPage() != 2) {
            return;
        }
        // With the bar already inflated, this call hides it and does not query again. A first
        // refreshLastRead can therefore show the bar and a second one hide it.
        if (lastReadBinding == null) {
            DbExecutor.getInstance().queryReadHistory(new DbCallback<List<BookRecord>>() {
                @Override
                public void onComplete(List<BookRecord> value) {
                    if (value == null || value.isEmpty()) {
                        return;
                    }

                    // Only the first record of the returned history is considered.
                    BookRecord record = value.get(0);
                    lastReadRecord = record;
                    String bookMarkChpterName = record.chapterName;
                    String bookMarkBookCoverUrl = record.coverUrl;
                    String bookMarkBookName = record.bookName;
                    String bookId = record.bookId;

                    // 若关键信息缺失，则不必要显示
                    if (TextUtils.isEmpty(bookMarkChpterName) || TextUtils.isEmpty(bookMarkBookCoverUrl)
                            || TextUtils.isEmpty(bookMarkBookName) || TextUtils.isEmpty(bookId)) {
                        return;
                    }
                    // The book file must exist on disk because a click on the bar opens the book
                    // from filePath.
                    if (TextUtils.isEmpty(record.filePath) || !new File(record.filePath).exists()) {
                        return;
                    }

                    tryShowLastRead(bookMarkBookCoverUrl, bookMarkBookName, bookMarkChpterName, bookId);
                }
            });
        } else {
            lastReadBinding.getRoot().setVisibility(View.GONE);
        }
    }

    private void tryShowLastRead(String bookCoverUrl, String bookName, String chapterNameToShow, String bookId) {
        // The inflated state is checked again because the database callback can arrive after
        // another call has already inflated the bar.
        if (lastReadBinding == null) {
            showLastReadBar(bookCoverUrl, bookName, chapterNameToShow, bookId);
        }
    }

    private void showLastReadBar(String bookCoverUrl, String bookName, String chapterNameToShow, String bookId) {
        // The query result can arrive after the view is gone, so it stops here instead of touching
        // a missing binding.
        if (binding == null || isDestroyed()) {
            return;
        }


        // A ViewStub can be inflated only once per view, which is why every path here requires
        // lastReadBinding to be null first.
        View rootView = binding.lastReadStub.inflate();
        rootView.setOnClickListener(this::onLastReadClick);
        lastReadBinding = StoreReadLastLayoutBinding.bind(rootView);
        // The read button gets a red background with 12dp rounded corners, and the next drawable
        // gives the bar a dark translucent background with the same radius.
        GradientDrawable gradientDrawable = DrawableUtils.createRoundDrawable(getContext(), Color.parseColor("#fc5959"), DensityUtils.dp2px(12f));
        ViewBackgroundUtil.setBackground(lastReadBinding.toRead, gradientDrawable);

        GradientDrawable gradientDrawableBg = DrawableUtils.createRoundDrawable(getContext(), Color.parseColor("#f7514f4f"), DensityUtils.dp2px(12f));
        ViewBackgroundUtil.setBackground(lastReadBinding.bg, gradientDrawableBg);

        ImageLoader.getInstance().pullForImageView(bookCoverUrl, lastReadBinding.bookCover);
        lastReadBinding.bookName.setText(bookName);
        lastReadBinding.chapterName.setText(chapterNameToShow.trim());

        // The suspension view is hidden while the bar shows; hideLastReadRunnable makes it visible
        // again.
        com.tormelin.reader.suspension.SuspensionManager.getInstance().setVisible(false);

        int maxWaitTime;
        Response_12041 response = AppConfigHolder.getInstance().getConfig();
        if (ApplicationReader.handler != null ) {
            // A configured time of 0 is replaced by 20 and written back into the shared config
            // object. With 0 the bar therefore hides after 20000 ms, and with 5 it hides after
            // 5000 ms.
            if (response.bookstorewintime == 0){
                response.bookstorewintime = 20;
            }
            maxWaitTime = response.bookstorewintime;
            // A negative wait time means no timed hide.
            if (maxWaitTime >= 0){
                ThreadHelper.postDelayedOnMain(hideLastReadRunnable, maxWaitTime * 1000L);
            }
        }

        // The close button hides the bar right away and also posts the same runnable at the front
        // of the main queue.
        lastReadBinding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable hideLastReadRunnable = StoreFragmentV3.this.hideLastReadRunnable;
                if (hideLastReadRunnable != null) {
                    hideLastReadRunnable.run();
                }
                ThreadHelper.postAtFrontOfQueue(StoreFragmentV3.this.hideLastReadRunnable);
            }
        });
    }

    /**
     * Hides the bar when one exists and always makes the suspension view visible. Running it
     * several times has the same effect as running it once, so timer, close, pause and destroy can
     * all post it.
     */
    Runnable hideLastReadRunnable = new Runnable() {
        @Override
        public void run() {
            if (lastReadBinding != null) {
                lastReadBinding.getRoot().setVisibility(View.GONE);
            }
            com.tormelin.reader.suspension.SuspensionManager.getInstance().setVisible(true);
        }
    };

    private void onLastReadClick(View view) {
        // Clicks on the same view that come within 1000 ms of each other are ignored.
        if (!PageErrorHandler.canClick(view.hashCode(), 1000)) {
            return;
        }

        BookRecord vo = lastReadRecord;
        if (vo != null) {
            // Reopens the book at the stored chapter index, offset and read percent, and marks the
            // launch as coming from the last-read bar.
            ReaderLaunchParams bookInfoArgs = new ReaderLaunchParams(vo.filePath, vo.chapterIndex, vo.offset, null, false, vo.bookId, vo.readPercent, vo.lastReadTime);
            bookInfoArgs.fromLastRead = true;
            TextViewerActivity.openBookFromFile(getActivity(), bookInfoArgs, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toSearch) {
            long trackPosition = getTrackPosition() + 70000L;
            Bundle bundle = new Bundle();
            bundle.putLong("TrackPosition", trackPosition);
            FragmentWrapperActivity.startFragment(getActivity(), SearchFragment.class, bundle);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Before the fragment is destroyed, a hide is posted at the front of the queue so the
        // suspension view is restored.
        ThreadHelper.postAtFrontOfQueue(hideLastReadRunnable);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The adapter is cleared, released and dropped together with the view, and initView builds
        // a new one.
        if (tabAdapter != null) {
            tabAdapter.clear();
            tabAdapter.release();
            tabAdapter = null;
        }
        // The inflated bar belongs to the old view, so a new view has to inflate its own stub
        // again.
        lastReadBinding = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The bar is hidden at once below, and the posted runnable then makes the suspension view
        // visible again.
        ThreadHelper.postAtFrontOfQueue(hideLastReadRunnable);
        if (lastReadBinding != null && lastReadBinding.getRoot().getVisibility() != View.GONE) {
            lastReadBinding.getRoot().setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfoData data = UserManager.getInstance().getUserInfo();
        // The tip starts only when the user data is new, the tip has not been shown yet and the
        // profile asks for it. Both flags change so that the tip shows once.
        if (hasNewUserData && !popTeenModeShown && data != null && data.needPopTeenMode()) {
            popTeenModeShown = true;
            hasNewUserData = false;
            TeenModeTipActivity.start(getActivity());
        }

        // A pending tab index from VipPanel is used only when it is in range, and it is reset to
        // -1 after use. An index of 2 with four tabs selects tab 2, while an index of 5 stays
        // pending until enough tabs exist.
        int pageIndex = VipPanel.getInstance().getStoreTabIndex();
        if (pageIndex >= 0 && pageIndex < tabAdapter.getItemCount()) {

            VipPanel.getInstance().setStoreTabIndex(-1);
            binding.storeTab.setCurrentTab(pageIndex);
        }
        // Once the fragment is initialized, an empty tab list, for example after a failed or empty
        // response, triggers another request on each resume.
        if (initialized && (tabAdapter.getItemCount() == 0)) {
            StoreViewModel viewModel = getViewModel(StoreViewModel.class);
            viewModel.requestStoreData();
        }
    }

    /** The store tab was selected: the floating welfare entry shows unless the last-read bar does. */
    public void onTabShown() {
        if (!isLastReadShowing()) {
            com.tormelin.reader.suspension.SuspensionManager.getInstance().setShow(true);
        }
    }

    /** Reloads the channel tabs, and the last-read bar when updateLastRead is true. */
    public void refresh(boolean updateLastRead) {
        // Calls made before initialization are ignored, because the view model and bindings are
        // not ready yet.
        if (!initialized) {
            return;
        }
        getViewModel(StoreViewModel.class).requestStoreData();
        if (updateLastRead) {
            refreshLastRead(true);
        }
    }
}
