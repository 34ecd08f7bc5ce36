/*
 * Drives a book's table-of-contents panel, which a ChapterLoader binds lazily and ChapterViewModel
 * LiveData feeds. setReadTarget or openBook stores the book id, chapter index and fromRead flag on
 * the loader. When loadContent runs, the first successful tryLoad calls initViews and loadBook
 * once, and later calls only reload chapters with the needRefresh flag. initViews registers
 * observers for book detail, chapter list, buy state and purchase data, plus click handlers that
 * open the chosen chapter in TextViewerActivity. A chapter selection or day mode requested before
 * the adapter exists is retried from idle handlers on the calling thread's queue, and release()
 * detaches observers and drops the activity.
 */
package com.tormelin.bookread.text;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.BookCategoryBinding;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.common.ViewHelper;
import com.tormelin.common.data.FullBookData;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.content.adapter.ChapterListAdapter;
import com.tormelin.content.popupwindow.ChapterBuyPopup;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.viewmodel.ChapterViewModel;

import imageloader.ImageLoader;
import params.ActivityParams;
import launch.ReaderLaunchParams;

import java.util.ArrayList;

public class BookChapterController {

    private static final String TAG = "BookChapterController";

    private BaseActivity activity;

    private View categoryView;

    ChapterViewModel chapterViewModel;

    private ChapterListAdapter chapterAdapter;

    ChapterBuyPopup chapterPopup;

    /**
     * Chapter index treated as current, not a list position; it is turned into a position with
     * getPositionOfChapter before scrolling.
     */
    private int chapterIndex;

    private BookCategoryBinding binding;

    /**
     * Consumed by the next loadContent once the panel is ready: passed to loadChapters and then
     * reset to false.
     */
    private boolean needRefresh = false;//是否需要刷新数据

    private ChapterLoader holder;

    Observer chapterObserver;

    /**
     * Set only by setDayMode and applyDayMode; the purchase-data observer configures and shows the
     * buy popup only while this is true.
     */
    private boolean dayMode;

    private ReadChapterViewModel readViewModel;

    /**
     * Refreshes the chapter list each time the bound ReadChapterViewModel's progressLive emits;
     * registered in bindReadViewModel and removed in release.
     */
    Observer<Object> dataObserver = new Observer<Object>() {
        @Override
        public void onChanged(Object lineEntrys) {
            if (chapterAdapter != null) {
                chapterAdapter.refresh();
            }
        }

    };

    public interface OnChapterReadListener {
        void onChapterRead(ReaderLaunchParams data);
    }

    /**
     * Lazy loader holding the link to its controller; release() clears controller and listener so
     * later loadContent calls return early.
     */
    public static abstract class ChapterLoader extends LazyContentLoader {

        OnChapterReadListener listener;

        BookChapterController controller;

        /**
         * Becomes true only after initViews and loadBook both finish without throwing, and is
         * never reset, so the panel is initialized once per loader.
         */
        boolean loaded = false;

        String bookId = null;

        boolean fromRead = false;

        @UiThread
        @Override
        public void release() {
            controller = null;
            listener = null;
            super.release();
        }

        @Override
        protected void onEnter(boolean b) {

        }

        @UiThread
        @Override
        protected void loadContent(boolean isRefresh) {
            if (controller == null) return;

            // Once initialized, each further load only re-requests chapters, using and then
            // clearing needRefresh; before that it attempts the one-time initialization.
            if (controller.isReady()) {
                if (controller.chapterViewModel != null) {
                    controller.chapterViewModel.loadChapters(controller.holder.bookId, null, false, controller.needRefresh);
                    controller.setNeedRefresh(false);
                }
                return;
            }
            // The result is ignored here; when tryLoad returns false (no view, invalid activity or
            // empty bookId), loaded stays false and the next loadContent tries again.
            controller.holder.tryLoad();
        }

        @MainThread
        public boolean tryLoad() {
            // Returns true when already loaded or when an attempt was made, even if it threw and
            // loaded stayed false; false means the attempt could not start.
            if (loaded) return true;
            View view = getContentView();

            if (!ActivityUtils.isInvalid(controller.activity) && view != null) {
                // An empty bookId stops the attempt, so setReadTarget or openBook has to run
                // before the panel can load.
                if (TextUtils.isEmpty(bookId)) {
                    return false;
                }

                try {
                    // 使用该view去初始化一遍
                    controller.initViews(controller.activity, view, listener);

                    controller.loadBook(bookId, fromRead);
                    loaded = true;
                } catch (Exception e) {
                    LogUtils.printException(e);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Links the loader back to this controller; no view is touched until the loader's tryLoad
     * calls initViews.
     */
    public BookChapterController(BaseActivity activity, ChapterLoader loader, OnChapterReadListener listener) {
        holder = loader;
        loader.controller = this;
        loader.listener = listener;

        this.activity = activity;
    }

    /**
     * Ready means the loader finished its one-time load and still has a content view; the deferred
     * idle handlers and scrollToChapter depend on this check.
     */
    private boolean isReady() {
        return holder != null && holder.loaded == true && holder.getContentView() != null;
    }

    private void initViews(final BaseActivity activity, View container, OnChapterReadListener listener) {
        chapterViewModel = getViewModel(activity, ChapterViewModel.class);
        // 阅读页，章节
        chapterObserver = new Observer<ReaderLaunchParams>() {
            @Override
            public void onChanged(ReaderLaunchParams launchParams) {
                chapterViewModel.updateReadChapter(launchParams.chapterInfo);
                TextViewerActivity.openBookFromFile(activity, launchParams, false);
                if (listener != null) {
                    listener.onChapterRead(launchParams);
                }
            }
        };

        // If the stub is still present it is inflated and the inflated layout is used; otherwise
        // the container itself is bound as the category layout.
        View category = container.findViewById(R.id.category_stub);
        if (category instanceof ViewStub) {
            categoryView = ((ViewStub) category).inflate();
        } else {
            categoryView = container;
        }
        this.binding = BookCategoryBinding.bind(categoryView);
        ChapterListAdapter taskAdapter = chapterAdapter = new ChapterListAdapter(activity);
        binding.chapterList.setAdapter(taskAdapter);

        // The first purchase-data emission creates the buy popup, and later ones reuse it. A
        // successful purchase reads the bought chapter through readChapter and closes the popup;
        // an error shows a toast.
        chapterViewModel.getFullBookData().observe(activity, new Observer<FullBookData>() {
            @Override
            public void onChanged(FullBookData data) {
                if (chapterPopup == null) {
                    chapterPopup = new ChapterBuyPopup(activity);
                    chapterPopup.setOnActionListener(new ChapterBuyPopup.OnActionListener() {
                        @Override
                        public void onGoToPay() {
                            ActivityParams params = new ActivityParams();
                            params.activity = activity;
                            CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, params);
                        }

                        @Override
                        public void onBuyChapter(FullBookData fullBookData) {
                            chapterViewModel.buyChapter(fullBookData, new ChapterViewModel.BuyCallback() {
                                @Override
                                public void onSuccess(FullBookData fullBookData) {
                                    // 跳转阅读界面
                                    chapterViewModel.readChapter(fullBookData.chapter, fullBookData.chapterIndex);

                                    if (chapterPopup != null) {
                                        chapterPopup.dismiss();
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    ToastUtil.show(msg);
                                }
                            });
                        }
                    });
                }
                if (dayMode) {
                    if (dayMode) {
                        chapterPopup.applyDayStyle();
                    }
                    chapterPopup.setData(data);

                    // Skips show() so the popup is not opened on an activity that is going away.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        chapterPopup.show();
                    }
                }
            }
        });
        // 排序
        binding.sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state flips with each tap as the order indicator; the
                // adapter order is reversed and the list jumps back to the top.
                v.setSelected(!v.isSelected());
                chapterAdapter.reverseOrder();
                binding.chapterList.setSelection(0);
            }
        });
        // 跳转到某一章节
        binding.chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentResponse.PandaChapterInfoForBinary chapter = ((ChapterListAdapter.ChapterItem) chapterAdapter.getItem(position)).chapter;
                // The clicked position is mapped to a chapter index through the adapter, and that
                // index becomes current before reading.
                int index = chapterAdapter.getChapterIndex(position);
                chapterIndex = index;
                chapterAdapter.setCurrentChapter(chapterIndex);
                chapterAdapter.notifyDataSetChanged();
                chapterViewModel.readChapter(chapter, index);
                // LiveData ignores re-observing with the same observer and owner, so later clicks
                // add no extra observers and the reader opens once per launch-params emission.
                chapterViewModel.getLaunchParams().observe(activity, chapterObserver);
            }
        });

        // 下拉定位
        binding.refreshGroup.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh only recenters: it ends the refresh at once and scrolls to the
                // current chapter after the 1000 ms delay that smooth selects.
                binding.refreshGroup.finishRefresh();
                int position = chapterAdapter.getPositionOfChapter(chapterIndex);
                scrollToChapter(position, true);
            }
        });
        chapterViewModel.getBookDetail().observe(activity, new Observer<ContentResponse>() {
            @Override
            public void onChanged(ContentResponse data) {
                // A response without detail leaves the header unchanged; otherwise name, author
                // and cover go to the view model and the header.
                ContentResponse.BookInfoDetail detail = data.bookInfoDetail;
                if (detail != null) {
                    chapterViewModel.setBookInfo(detail.bookName, detail.bookAuthor, detail.bookImg);
                    binding.bookName.setText(detail.bookName);
                    binding.author.setText(detail.bookAuthor);
                    binding.type.setText(detail.bookGenre);
                    ImageLoader.getInstance().pullForImageView(detail.bookImg, R.drawable.default_book_1, binding.bookImg);
                }
            }
        });
        chapterViewModel.getChapterList().observe(activity, new Observer<ArrayList<ContentResponse.PandaChapterInfoForBinary>>() {
            @Override
            public void onChanged(ArrayList<ContentResponse.PandaChapterInfoForBinary> list) {
                chapterAdapter.setChapters(list);
                // Reapplies the current chapter after each new list so the highlight survives a
                // reload.
                chapterAdapter.setCurrentChapter(chapterIndex);
            }
        });
        chapterViewModel.getBuyState().observe(activity, new Observer<ReadChapterViewModel.ChapterBuyState>() {
            @Override
            public void onChanged(ReadChapterViewModel.ChapterBuyState state) {
                if (state != null) {
                    chapterAdapter.setBuyState(state);
                }
            }
        });
    }

    /**
     * Idle-handler body: returning true while not ready keeps the handler queued for the next idle
     * pass; returning false removes it once the selection is applied.
     */
    private boolean selectChapter(int position) {
        if (!isReady()) return true;
        chapterAdapter.setCurrentChapter(position);
        chapterAdapter.notifyDataSetChanged();
        scrollToChapter(chapterAdapter.getPositionOfChapter(position), false);
        return false;
    }

    /**
     * Same idle-handler contract as selectChapter: true keeps retrying until ready, false ends it
     * after the mode is applied.
     */
    private boolean applyDayMode(boolean dayMode) {
        if (!isReady()) return true;
        this.dayMode = dayMode;
        ViewHelper.applyNightMode(categoryView, dayMode ? 0 : 1);
        chapterAdapter.setDayMode(dayMode);
        return false;
    }

    /**
     * smooth only changes the delay (1000 ms versus 0), and setSelection jumps in both cases.
     * Posting moves the jump to a later main-thread message even when the delay is 0.
     */
    public void scrollToChapter(final int position ,boolean smooth){
        if (!isReady()) return ;
        binding.chapterList.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.chapterList.setSelection(position);
            }
        }, smooth ? 1000L : 0L);
    }

    /**
     * Fetches the activity-scoped view model lazily (ViewModelProvider returns the same instance
     * for the same activity) and asks it to refresh; any throwable is only logged.
     */
    public void reloadChapters() {
        try {
            if (null == chapterViewModel) {
                chapterViewModel = getViewModel(activity, ChapterViewModel.class);
            }
            chapterViewModel.refreshChapterList();
        } catch (Throwable e) {
            LogUtils.printException(e);
        }
    }

    public void onChapterSelected(int position) {
        // The index is stored first so a later chapter list or pull-to-refresh uses it; without an
        // adapter, the highlight and scroll wait for an idle pass where the panel is ready.
        chapterIndex = position;
        if (chapterAdapter != null) {
            chapterAdapter.setCurrentChapter(chapterIndex);
            chapterAdapter.notifyDataSetChanged();
            scrollToChapter(chapterAdapter.getPositionOfChapter(chapterIndex), false);
        } else {
            Looper.myQueue().addIdleHandler(() -> selectChapter(position));
        }
    }

    public void applyDayModeFromSettings() {
        setDayMode(ReadSettings.getInstance().isDayMode());
    }

    /**
     * Defers the same way as onChapterSelected; dayMode maps to night-mode flag 0 for day and 1
     * for night.
     */
    public void setDayMode(boolean dayMode) {
        if (chapterAdapter != null) {
            this.dayMode = dayMode;

            ViewHelper.applyNightMode(categoryView, dayMode ? 0 : 1);
            chapterAdapter.setDayMode(dayMode);
        } else {
            Looper.myQueue().addIdleHandler(() -> applyDayMode(dayMode));
        }
    }

    public <T extends ViewModel> T getViewModel(BaseActivity activity, Class<T> cls) {
        return new ViewModelProvider(activity).get(cls);
    }

    public void openBook(String bookId) {
        setReadTarget(bookId, 0, false);
    }

    /**
     * Only records the target on the controller and loader; nothing loads until the loader's
     * tryLoad runs with a non-empty bookId.
     */
    public void setReadTarget(String bookId, int chapterIndex, boolean fromRead) {
        this.chapterIndex = chapterIndex;
        holder.bookId = bookId;
        holder.fromRead = fromRead;
    }

    /**
     * Shows loading for bookId and requests book detail, then reloads the chapter list only when
     * not opened from the reader. A throwable from the detail request is caught without logging,
     * and the chapter reload still runs.
     */
    void loadBook(String bookId, boolean fromRead) {
        chapterAdapter.showLoading(bookId);// 显示loading
        try {
            if (null == chapterViewModel) {
                chapterViewModel = getViewModel(activity, ChapterViewModel.class);
            }
            chapterViewModel.loadBookDetail(bookId,false);

        } catch (Throwable thr) {
        }
        if (!fromRead) {
            reloadChapters();
        }
    }

    public void clearAdapter() {
        if (chapterAdapter != null) {
            chapterAdapter.refresh();
        }
    }

    /**
     * The launch-params observer is removed before the view model is dropped. dataObserver is then
     * detached, and the adapter and loader are released (which clears the loader's controller
     * link) before the activity is dropped.
     */
    public void release() {
        if (chapterViewModel != null) {
            if(chapterViewModel.getLaunchParams()!=null){
                chapterViewModel.getLaunchParams().removeObserver(chapterObserver);
            }
            chapterViewModel = null;
        }
        chapterPopup = null;
        if (readViewModel != null) {
            readViewModel.progressLive.removeObserver(dataObserver);
            readViewModel = null;
        }
        if (chapterAdapter != null) {
            chapterAdapter.release();
        }
        if (holder != null) {
            holder.release();
            holder = null;
        }
        activity = null;
    }

    public void onPause() {
    }

    public void reloadCurrentBook() {
        // Uses the book id the adapter currently holds, and does nothing before a book has been
        // shown there.
        if (chapterViewModel != null && chapterAdapter != null && !TextUtils.isEmpty(chapterAdapter.getBookId())) {
            chapterViewModel.reloadBook(chapterAdapter.getBookId());
        }
    }

    public void setNeedRefresh(boolean needRefreshContent) {
        LogUtil.d("=======================刷新目录============setNeedRefreshContent=" + needRefreshContent + "==");
        this.needRefresh = needRefreshContent;
    }

    /**
     * The activity is the lifecycle owner, so progress updates stop once it is destroyed; an
     * exception while registering is logged.
     */
    public void bindReadViewModel(ReadChapterViewModel viewModel) {
        this.readViewModel = viewModel;
        try {
            if (readViewModel != null && readViewModel.progressLive != null) {
                readViewModel.progressLive.observe(activity, dataObserver);
            }
        } catch (Exception e) {
            LogUtils.printException(e);
        }

    }
}
