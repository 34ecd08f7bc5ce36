/*
 * Shows a book's detail page. It asks BookDetailViewModel for the book's details, then observes
 * LiveData from BookDetailViewModel and ChapterViewModel; each observer goes through a weak
 * reference and a small forwarding method into a handler that fills views or opens a popup. The
 * comment, fans, similar-book and banner sections are ViewStubs that are inflated the first time
 * their data arrives, so their bindings stay null until then. Reading starts either through
 * ReaderOpenController with BookChapterController, which embed a reader around the page, or
 * through ChapterViewModel's readBook path, which ends in TextViewerActivity. Purchase popups
 * (full book, single chapter, batch from the last-read chapter) send their results back into the
 * view models, and readerController must exist before super.onCreate.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.batchchapter.Response_10112;
import com.tormelin.beandata.book.BookDetailData;
import com.tormelin.beandata.book.BookModule;
import com.tormelin.beandata.book.BookTag;
import com.tormelin.beandata.book.FansBar;
import com.tormelin.beandata.book.FansRankResponse;
import com.tormelin.beandata.book.SimilarData;
import com.tormelin.beandata.book.SimpleBookData;
import com.tormelin.beandata.book.VipBanner;
import com.tormelin.beandata.comment.CommentData;
import com.tormelin.beandata.response.MulityWMLInfo;
import com.tormelin.bookread.text.BatchBuyUtil;
import com.tormelin.bookread.text.BookChapterController;
import com.tormelin.bookread.text.PageErrorHandler;
import com.tormelin.bookread.text.ReaderOpenController;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.common.ChapterDownloader;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.common.data.ChaptersWrapper;
import com.tormelin.common.data.FullBookData;
import app.config.AppConfig;
import com.tormelin.commonlib.adapter.BaseHolder;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.WaitView;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.execute.DbCallback;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.content.popupwindow.ChapterBuyPopupWindow;
import com.tormelin.content.popupwindow.FullBookPopupWindow;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.viewmodel.ChapterViewModel;
import com.tormelin.detail.MarketInfoViewHolder;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.reader.adapter.BookDetailHorizontalCommentAdapter;
import com.tormelin.reader.adapter.BookDetailTagAdapter;
import com.tormelin.reader.batch.BuyOutController;
import com.tormelin.reader.common.PageLoadHelper;
import com.tormelin.reader.common.viewholder.AddChapterRewardHolder;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.pop.BatchBuyPopupWindow;
import com.tormelin.reader.share.nativeshare.ShareBuilder;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.BookDetailViewModel;
import com.tormelin.reader.viewmodel.UserViewModel;
import com.tormelin.zone.adapter.creator.widget.NavigationView;
import com.changu.imageviewlib.roundimageview.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;
import launch.ReaderLaunchParams;
import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActBookDetailNewLayoutBinding;
import reader.changdu.com.reader.databinding.BookDetailBannerLayoutBinding;
import reader.changdu.com.reader.databinding.BookDetailCommentLayoutBinding;
import reader.changdu.com.reader.databinding.BookDetailSimilarGroupLayoutBinding;
import reader.changdu.com.reader.databinding.FansGroupLayoutBinding;

/**
 * All section clicks land in onClick and are dispatched by view id;
 * ReadUtilsHolder.ReadUtilsListener supplies onBookChanged, which reloads the page when the shown
 * book changes elsewhere.
 */
public class BookDetail2Activity extends BaseViewModelActivity<ActBookDetailNewLayoutBinding> implements View.OnClickListener, ReadUtilsHolder.ReadUtilsListener {
    /**
     * Default request code used by startWithScrollToComment and startFromFragment; the caller can
     * receive RESULT_OK, which onClick sets when the user starts reading from this page.
     */
    public static int REQUEST_BOOK_DETAIL = 331;
    /**
     * Intent key for the book id; getBookId reads it back on every call instead of caching it.
     */
    public static String EXTRA_BOOK_ID = "bookid";
    /**
     * Intent key for a boolean flag; when it is true, openReader finishes this page instead of
     * launching the text viewer.
     */
    public static String EXTRA_SCROLL_TO_COMMENT = "srcoolComment";

    // 多次购买
    BuyOutController batchController;
    /**
     * Built in initViews over the add-chapter-reward stub; the page does not touch it again.
     */
    AddChapterRewardHolder addChapterRewardHolder;

    /**
     * Opened with the book id in initViews; its chapter-read callback resets the reader view, and
     * onDestroy releases it.
     */
    BookChapterController textReader;
    /**
     * Rebuilt on every showFirstChapterBuy call, which first dismisses the previous instance so
     * that only one is ever on screen.
     */
    BatchBuyPopupWindow firstChapterPopup;
    /**
     * Created on first use and then reused; openReader and a successful full-book buy dismiss it.
     */
    FullBookPopupWindow fullBookPopup;
    // 单章购买弹窗
    ChapterBuyPopupWindow chapterBuyPopup = null;
    // 阅读器控制器
    ReaderOpenController readerController;

    /**
     * Set in onCreate; onResume reports the time from here to the first resume.
     */
    private long createdTime = 0;

    /**
     * Holds the handler passed with the svip action so that onDestroy can drop its pending
     * messages; it stays null until the svip group is clicked.
     */
    private ActionHandler messageHandler;

    /**
     * Wraps one of the four similar-book cells; it sizes the cover to a fixed aspect ratio and
     * gives the same-author label a gradient background.
     */
    public static class SimilarBookHolder {
        RoundedImageView coverView;

        TextView nameView;

        TextView tagView;

        View itemRoot;

        public SimilarBookHolder(View itemView) {
            coverView = itemView.findViewById(R.id.cover_view);
            nameView = itemView.findViewById(R.id.book_name);
            tagView = itemView.findViewById(R.id.book_similar_tag);

            itemRoot = itemView;

            // The post runs after layout, when the measured width is known; the height then
            // follows the 70:94 ratio, so a width of 140 px gives a height of 188 px.
            coverView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int width = coverView.getMeasuredWidth();

                        // The width is still 0 if the view has not been laid out, and in that case
                        // the height stays at the layout's value instead of collapsing to zero.
                        if (width > 0) {
                            // 按70:94的宽高比设置高度
                            coverView.getLayoutParams().height = (int) (width / 70f * 94f);

                            coverView.requestLayout();
                        }
                    } catch (Throwable e) {
                    }
                }
            });

            // Only entries 0, 1, 4 and 5 of the eight-entry radius array get the 3 dp radius; the
            // other four stay 0.
            int radii = DensityUtils.dp2px(3f);
            float[] rs = new float[8];
            rs[0] = radii;
            rs[1] = radii;

            rs[4] = radii;
            rs[5] = radii;

            GradientDrawable drawable = DrawableUtils.createGradientDrawable(itemView.getContext(), new int[]{Color.parseColor("#ff8f3d"), Color.parseColor("#ff6541")}, GradientDrawable.Orientation.LEFT_RIGHT, rs);
            ViewBackgroundUtil.setBackground(tagView, drawable);
        }

        /**
         * A null book leaves the cell INVISIBLE rather than GONE, so the four-cell row keeps its
         * spacing when fewer books arrive.
         */
        public void bind(SimpleBookData bookData) {
            if (bookData != null) {
                tagView.setVisibility(bookData.isSameAuthor ? View.VISIBLE : View.GONE);

                // The root's tag carries the book id; the click listener set in initSimilarGroup
                // reads it to open that book's detail page.
                itemRoot.setTag(bookData.bookId);
                nameView.setText(bookData.name);
                ImageLoader.getInstance().pullForImageView(bookData.cover, R.drawable.defaultpic, coverView);

                itemRoot.setVisibility(View.VISIBLE);
            } else {
                itemRoot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Parallel to similarViews, with one holder per cell; both stay null until initSimilarGroup
     * runs.
     */
    SimilarBookHolder[] similarHolders;
    /**
     * Inflated once by initRightPanel and placed in the navigation bar; it holds the prompt, share
     * and multi-buy entries.
     */
    private View rightPanelView;

    private View shareView;

    private View multiEntryView;

    private TextView promptView;

    private BookDetailHorizontalCommentAdapter commentAdapter;

    private BookDetailTagAdapter tagAdapter;

    private boolean needsRefresh = false;

    BookDetailSimilarGroupLayoutBinding similarBinding;

    BookDetailCommentLayoutBinding commentBinding;

    BookDetailBannerLayoutBinding bannerBinding;

    FansGroupLayoutBinding fansBinding;

    /**
     * The three fan avatar views, in rank order, filled by initFansGroup; bindBookInfo shows one
     * per entry in the top-fans list.
     */
    UserHeadView[] fansHeadViews = null;

    View[] similarViews = null;

    private MarketInfoViewHolder marketInfoHolder;

    /**
     * Chapter id that the batch-buy popup starts from; loadReadProgress fills it and it is never
     * left empty after that query completes.
     */
    String lastReadChapterId = "";

    /**
     * All three starters pass the same arguments to ClickUtils.canClick, so they share one gate;
     * when it returns false, nothing is started.
     */
    public static void startWithScrollToComment(Activity act, String bookId, boolean scrollToComment) {
        if (!ClickUtils.canClick(1226, 1000))
            return;
        Intent intent = new Intent(act, BookDetail2Activity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_SCROLL_TO_COMMENT, scrollToComment);
        act.startActivityForResult(intent, REQUEST_BOOK_DETAIL);
    }

    /**
     * Same as startFromFragment; kept as a shorter entry point.
     */
    public static void start(WaitView fragment, String bookId) {
        startFromFragment(fragment, bookId);
    }

    /**
     * The intent is built with the fragment's activity, but the fragment starts it, so the result
     * goes back to the fragment; this activity passes itself here for similar-book clicks, so it
     * also acts as a WaitView.
     */
    public static void startFromFragment(WaitView fragment, String bookId) {
        if (!ClickUtils.canClick(1226, 1000))
            return;
        Intent intent = new Intent(fragment.getActivity(), BookDetail2Activity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        fragment.startActivityForResult(intent, REQUEST_BOOK_DETAIL);
    }

    /**
     * Like startWithScrollToComment without the comment flag, but with a request code chosen by
     * the caller.
     */
    public static void startForResult(Activity act, String bookId, int requestCode) {
        if (!ClickUtils.canClick(1226, 1000))
            return;
        Intent intent = new Intent(act, BookDetail2Activity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Set to 1 when the back arrow finishes the page; otherwise it keeps its initial 3.
     */
    private int navigationAction = 3;

    /**
     * Stamped in onPause; onActivityResult compares it with the time a share returns.
     */
    private long lastPauseTime = 0;

    @Override
    protected boolean useCheckNet() {
        return true;
    }

    @Override
    protected void reloadDataWhenError() {
        showWait();

        getViewModel(BookDetailViewModel.class).requestBookDetail(getBookId());
    }

    @Override
    public View createContentView() {
        // A weak reference keeps the chapter callback from holding the activity after it is
        // destroyed; the callback checks it before touching the page.
        final WeakReference<BookDetail2Activity> reference = new WeakReference<>(this);

        View view = LayoutInflater.from(this)
                .inflate(R.layout.act_book_detail_new_layout, null);

        // This loader only supplies the loading view that is shown while a chapter is being
        // prepared.
        BookChapterController.ChapterLoader dummyLoaderHolder = new BookChapterController.ChapterLoader() {

            @Override
            public View createView(Context context) {
                return LayoutInflater.from(context).inflate(R.layout.text_viewer_loading_layout, null);
            }
        };

        // Drives the batch buy panel inside the page; bindBookInfo passes it the buy-out price
        // info, and onDestroy destroys it.
        batchController = new BuyOutController(this, view.findViewById(R.id.batch_buy_panel));
        batchController.setListener(new BuyOutController.Listener() {
            @Override
            public void onSuccess() {
            }
        });

        // Bound with the book's market info each time the detail loads.
        marketInfoHolder = new MarketInfoViewHolder(view.findViewById(R.id.market_info));

        textReader = new BookChapterController(this, dummyLoaderHolder, new BookChapterController.OnChapterReadListener() {
            @Override
            public void onChapterRead(ReaderLaunchParams textDrawData) {
                BookDetail2Activity activity = reference.get();

                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                refreshReader(activity);
            }
        });

        // readerController is created in onCreate before super.onCreate, because this wrapping
        // needs it; the wrapper, not the page layout, becomes the content view.
        View readerView = readerController.wrapContent(view, dummyLoaderHolder, 0.6f);

        // The binding is made from the inner page view, so every binding field refers to the page
        // inside the reader wrapper.
        binding = ActBookDetailNewLayoutBinding.bind(view);

        // 封面底部遮罩
        binding.bookCoverBottomShadow.setImageResource(R.drawable.book_detail_cover_mask_shape);
        // svip组
        binding.svipGroup.setBackgroundResource(R.drawable.book_detail_vip_group_background);
        // 会员标记背景
        binding.bookSvipGroup.setBackgroundResource(R.drawable.book_detail_bottom_left_shape);
        // 图标
        binding.svipIcon.setImageResource(R.drawable.vip_change_drawable);
        // 开会员按钮
        binding.svipBtnOpen.setBackgroundResource(R.drawable.button_reading_setting_prompt_btn_bg);
        // The arrow starts in the "up" image, matching the collapsed state that initViews stores
        // as a false tag.
        binding.extern.setImageResource(R.drawable.extern_up_shape_selector);
        return readerView;
    }

    @Override
    public int getContentLayoutId() {
        // Returning 0 leaves all content creation to createContentView.
        return 0;
    }

    @Override
    public void initViews() {
        showWait();

        binding.navigationBar.setBackgroundColor(ResourceUtil.getColor(R.color.color_fa7b7b));
        initRightPanel();

        // A false tag means the introduction is collapsed; the introduction click toggles it.
        binding.extern.setTag(false);

        addChapterRewardHolder = new AddChapterRewardHolder(this, binding.addChapterRewardStub);

        // INVISIBLE keeps the layout measured but hidden until handleBookModule first shows the
        // loaded data.
        binding.contentGroup.setVisibility(View.INVISIBLE);

        loadBookDetail();

        String bookId = getBookId();
        textReader.openBook(bookId);

        initTagList();

        observeViewModels();
    }

    private void initTagList() {
        tagAdapter = new BookDetailTagAdapter(this);
        binding.tagList.setAdapter(tagAdapter);
        // Each tag view carries its BookTag, and a click runs that tag's action URL.
        tagAdapter.setTagClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object o = v.getTag();
                if (o instanceof BookTag) {
                    executeNdAction(((BookTag) o).actionUrl);
                }
            }
        });
    }

    /**
     * Resetting returns the reader wrapper to its initial state after a chapter has been read;
     * nothing happens if the controller is already gone.
     */
    private void refreshReaderView() {
        if (readerController == null)
            return;

        readerController.reset();
    }

    @Override
    public void onBookChanged(String bookId) {
        String bookIdInContext = getBookId();
        if (!TextUtils.isEmpty(bookId) && bookId.equals(bookIdInContext)) {

            final WeakReference<BookDetail2Activity> reference = new WeakReference<>(this);

            ThreadHelper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookDetail2Activity activity = reference.get();
                    if (ActivityUtils.isInvalid(activity)) {
                        return;
                    }

                    reloadBook(activity);
                    activity.getViewModel(ChapterViewModel.class).reloadChapters();
                }
            }, 800);
        }
    }

    @Override
    public String getPageId() {
        // Fixed page id string returned to the base class.
        return "10006";
    }

    /**
     * Every observer is bound to this activity's lifecycle, and each one also checks the weak
     * reference, then hands the value to a forwarding method that calls the real handler.
     */
    private void observeViewModels() {
        binding.content.setOnClickListener(this);
        binding.svipGroup.setOnClickListener(this);
        binding.updateTime.setOnClickListener(this);
        binding.lastChapter.setOnClickListener(this);
        binding.addShelfIm.setOnClickListener(this);
        binding.readNowTv.setOnClickListener(this);

        // Shared by several observers below and passed on to the batch-buy popup so that its
        // success callback can reload the detail.
        BookDetailViewModel bookViewModel = getViewModel(BookDetailViewModel.class);

        final WeakReference<BookDetail2Activity> reference = new WeakReference<>(this);

        // 加载书籍数据
        bookViewModel.getBookModuleData().observe(this, new Observer<BookModule>() {
            @Override
            public void onChanged(BookModule book) {
                BookDetail2Activity activity = reference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }
                onBookModuleLoaded(activity, book);
            }
        });

        // 加载章节列表
        getViewModel(ChapterViewModel.class).getChaptersData().observe(this, new Observer<ChaptersWrapper>() {
            @Override
            public void onChanged(ChaptersWrapper chaptersWrapper) {
                BookDetail2Activity activity = reference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                onChaptersLoaded(activity, chaptersWrapper);
            }
        });

        // 显示购买弹窗
        getViewModel(ChapterViewModel.class).getBuyTipData().observe(this, new Observer<ChapterBuyTipData>() {
            @Override
            public void onChanged(ChapterBuyTipData chapterBuyTipData) {
                BookDetail2Activity activity = reference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                onChapterBuyTip(activity, chapterBuyTipData);
            }
        });

        // 启动阅读
        getViewModel(ChapterViewModel.class).getReadData().observe(this, new Observer<ReaderLaunchParams>() {
            @Override
            public void onChanged(ReaderLaunchParams readData) {
                BookDetail2Activity activity = reference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                onReadDataReady(activity, readData);
            }
        });

        getViewModel(ChapterViewModel.class).getMultiWmlData().observe(this, new Observer<ArrayList<MulityWMLInfo>>() {
            @Override
            public void onChanged(ArrayList<MulityWMLInfo> mulityWMLInfos) {
                BookDetail2Activity activity = reference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                onMultiWml(activity, mulityWMLInfos);
            }
        });

        // 添加到书架
        bookViewModel.getShelfStateData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean state) {
                BookDetail2Activity activity = reference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                onAddShelfState(activity, state);
            }
        });

        // 全本购买
        getViewModel(ChapterViewModel.class).getFullBookData().observe(this, new Observer<FullBookData>() {
            @Override
            public void onChanged(FullBookData fullBookData) {
                BookDetail2Activity activity = reference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                onFullBookBuy(activity, fullBookData);
            }
        });

        // 批量购买
        bookViewModel.getBatchBuyData().observe(this, new Observer<Response_10112>() {
            // The view model is passed along so that a successful batch buy can store the chapter
            // file and ask for the detail again.
            @Override
            public void onChanged(Response_10112 chapterBuyTipData) {
                final BookDetail2Activity activity = reference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                onFirstChapterBuy(activity, chapterBuyTipData, bookViewModel);
            }
        });

        // 立即阅读
        bookViewModel.getFirstChapterData().observe(this, new Observer<String>() {
            // The value is a string; a non-empty one makes onReadNowReady simulate a tap on the
            // read-now button.
            @Override
            public void onChanged(String fulfillReference) {
                BookDetail2Activity activity = reference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                onReadActionReady(activity, fulfillReference);
            }
        });

        // 监听等待
        getViewModel(ChapterViewModel.class).getWaitingData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean waiting) {
                BookDetail2Activity activity = reference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                onWaitChanged(activity, waiting);
            }
        });

        // 加载相似书籍
        bookViewModel.getSimilarData().observe(this, new Observer<SimilarData>() {
            @Override
            public void onChanged(SimilarData similarData) {
                BookDetail2Activity activity = reference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                onSimilarUpdated(activity, similarData);
            }
        });

        // The back arrow records navigation action 1, hides the keyboard and finishes.
        binding.navigationBar.setUpLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNavigationAction(BookDetail2Activity.this, 1);
                NavigationView.hideKeyboard(v);
                finish();
            }
        });
    }

    /**
     * Inflates the panel only once; share and multi-buy start hidden, and bindBookInfo shows them
     * when the detail has a share link or isMulti is non-zero.
     */
    private void initRightPanel() {
        if (rightPanelView == null) {
            rightPanelView = LayoutInflater.from(this).inflate(R.layout.book_detail_right_panel, null);

            promptView = rightPanelView.findViewById(R.id.right_panel_text);
            ViewBackgroundUtil.setBackground(promptView, DrawableUtils.createRoundDrawable(this, ResourceUtil.getColor(R.color.themeColor), DensityUtils.dp2px(2f))
            );

            shareView = rightPanelView.findViewById(R.id.share_im);
            multiEntryView = rightPanelView.findViewById(R.id.multi_text);

            multiEntryView.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);

            binding.navigationBar.setUpRightPanel(rightPanelView);
        }
    }

    /**
     * Read from the intent on every call; only a debug build replaces a missing id with a fixed
     * one, so in other builds callers can get null.
     */
    private String getBookId() {
        String bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        if (bookId == null && AppConfig.isDebug) {
            bookId = String.valueOf(18105322);
        }

        return bookId;
    }

    private void loadBookDetail() {
        String bookId = getBookId();
        getViewModel(BookDetailViewModel.class).requestBookDetail(bookId);
    }

    /**
     * Works out which chapter the batch-buy popup should start from, then asks for the batch data;
     * the answer comes back through the batch-buy observer to showFirstChapterBuy.
     */
    private void loadReadProgress(BookDetailData detailData) {
        // 获取上次阅读章节
        if (detailData != null) {

            DbExecutor.getInstance().queryBookRecord(String.valueOf(detailData.bookId), new DbCallback<BookRecord>() {
                @Override
                public void onComplete(BookRecord data) {
                    // A stored reading record wins; with no record, the value from an earlier call
                    // stays, and only an empty value falls back to the detail's chapterId and then
                    // to "0".
                    if (data != null) {
                        lastReadChapterId = data.chapterId;
                    }

                    // For example, with no record and an empty field, a detail chapterId of 12
                    // gives "12".
                    if (TextUtils.isEmpty(lastReadChapterId)) {
                        lastReadChapterId = String.valueOf(detailData.chapterId);
                    }

                    if (TextUtils.isEmpty(lastReadChapterId)) {
                        lastReadChapterId = "0";
                    }
                    getViewModel(BookDetailViewModel.class).requestBatchBuy(detailData.bookId, lastReadChapterId);
                }
            });
        }
    }

    /**
     * Called with the launch data from ChapterViewModel; it dismisses any open full-book popup
     * before leaving the page.
     */
    private void openReader(ReaderLaunchParams textDrawData) {
        hideWait();

        if (fullBookPopup != null) {
            fullBookPopup.dismiss();
        }

        // A page opened with the scroll-to-comment flag finishes here instead of opening the
        // reader.
        if (getIntent().getBooleanExtra(EXTRA_SCROLL_TO_COMMENT, false)) {
            finish();
            return;
        }

        TextViewerActivity.openBookFromFile(this, textDrawData, false);
    }

    /**
     * A non-empty reference replays the read-now click, which starts the full chapter-loading path
     * in onClick, and closes the batch popup; an empty one only hides the wait view.
     */
    private void onReadNowReady(String fulfillReference) {
        hideWait();

        if (!TextUtils.isEmpty(fulfillReference)) {
            if (binding != null) {
                binding.readNowTv.performClick();
            }

            if (firstChapterPopup != null) {
                firstChapterPopup.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createdTime = System.currentTimeMillis();
        readerController = new ReaderOpenController(this);
        super.onCreate(savedInstanceState);
        ReadUtilsHolder.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        getViewModel(BookDetailViewModel.class).onPageResume();

        // The guard flag makes the load-time report happen only once per instance, on the first
        // resume.
        if (!isUpLoadTime) {
            isUpLoadTime = true;
            AnalyticsReporter.reportPlayDuration(60000000L, 7, System.currentTimeMillis() - createdTime);
        }
    }

    /**
     * Expects book and book.book to be non-null, since both are read before any check; it reports
     * an exposure, passes the title, author and cover to ChapterViewModel, then binds and reveals
     * the page.
     */
    private void handleBookModule(BookModule book) {
        ArrayList<String> list = new ArrayList<>();
        list.add(String.valueOf(book.book.bookId));
        AnalyticsReporter.reportExposure(60000000L, list);

        getViewModel(ChapterViewModel.class).setBookInfo(book.book.name, book.book.author, book.book.cover);

        // 更新列表
        bindBookInfo(book);

        binding.contentGroup.setVisibility(View.VISIBLE);

        hideWait();
        PageLoadHelper.onPageLoaded();
    }

    /**
     * Picks which chapter to load from the loaded page of chapters; any exception, such as an
     * index outside the list, is logged, and then nothing opens.
     */
    private void handleChapters(ChaptersWrapper chaptersWrapper) {
        try {
            int currentChapterIndex = getViewModel(ChapterViewModel.class).getChapterIndex();

            BookModule bookModule = getViewModel(BookDetailViewModel.class).getBookModuleData().getValue();

            ContentResponse.PandaChapterInfoForBinary chapter;
            // If the current index equals the book's latest chapter index, the last chapter in the
            // page is taken; otherwise the index is reduced to a position inside the page, so with
            // a page size of 50, index 123 maps to position 23.
            if (bookModule != null && currentChapterIndex == bookModule.book.latestChapterIndex) {
                // 最后一章
                chapter = chaptersWrapper.chapters.get(chaptersWrapper.chapters.size() - 1);
            } else {
                int index = currentChapterIndex % ChapterViewModel.PAGE_SIZE;
                chapter = chaptersWrapper.chapters.get(index);
            }

            FullBookData fullBookData = chaptersWrapper.bookData;
            // Only a read-now request acts; with full-book data present, the chosen chapter and
            // index are stored on it so that a successful purchase can load exactly that chapter.
            if (chaptersWrapper.readNow) {
                if (fullBookData == null) {
                    getViewModel(ChapterViewModel.class).loadChapter(chapter, currentChapterIndex);
                } else {
                    fullBookData.chapter = chapter;
                    fullBookData.chapterIndex = currentChapterIndex;
                    showFullBookBuy(fullBookData);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Fills every section from one BookModule; sections in ViewStubs are inflated on first use,
     * and an older binding is updated in place.
     */
    private void bindBookInfo(BookModule book) {

        if (book == null) {
            return;
        }

        initCommentGroup();
        // 评论
        if (commentBinding != null) {
            // With no comments, only the "no comment" view shows; from one comment up, the count,
            // the link to all comments and the horizontal list show.
            if (book.commentCount < 1) {
                commentBinding.notComment.setVisibility(View.VISIBLE);
                commentBinding.commentCount.setVisibility(View.GONE);
                commentBinding.showBookComment.setVisibility(View.GONE);
                commentBinding.commentContentList.setVisibility(View.GONE);
            } else {
                commentBinding.notComment.setVisibility(View.GONE);
                commentBinding.commentCount.setVisibility(View.VISIBLE);
                commentBinding.showBookComment.setVisibility(View.VISIBLE);
                commentBinding.commentContentList.setVisibility(View.VISIBLE);
            }
            commentBinding.commentCount.setText(FormatUtil.format(R.string.book_detail_rating_count, book.commentCount));

            commentAdapter.setDataList(book.commentList);
        }

        BookDetailData detailData = book.book;

        if (detailData != null) {
            // 封面
            binding.bookCover.setCover(detailData.cover);
            binding.bookCover.setCornerMark(detailData.cornerMark);

            // 标签
            boolean showTagInfo = detailData.tagInfoList != null && !detailData.tagInfoList.isEmpty();
            binding.tagGroup.setVisibility(showTagInfo ? View.VISIBLE : View.GONE);

            tagAdapter.setTags(detailData.tagInfoList);

            binding.bookName.setText(detailData.name);
            binding.author.setText(getString(R.string.book_detail_author, detailData.author));
            binding.introduce.setText(detailData.introduce);
            binding.classify.setText(FormatUtil.format(R.string.book_detail_category, detailData.category));
            binding.scoreTv.setText(detailData.score);
            binding.readNum.setText(detailData.readNumStr);
            binding.wordCount.setText(detailData.wordCount);
            try {
                binding.rating.setRating(Float.valueOf(detailData.score));
            } catch (Throwable e) {
                LogUtils.logError(e);
            }

            binding.lastChapter.setText(detailData.latestChapter);
            binding.updateTime.setText(detailData.update);

            // Measures the introduction at the screen width minus 26 dp, using the TextView's own
            // paint, to see how many lines it would take.
            int w = getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(26);
            StaticLayout staticLayout = new StaticLayout(detailData.introduce, binding.introduce.getPaint(), w, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

            // Three lines or fewer need no toggle, so the arrow is hidden; for example, a
            // five-line text keeps the arrow and gets the click listener.
            if (3 >= staticLayout.getLineCount()) {
                binding.extern.setVisibility(View.GONE);
            } else {
                // 添加向下的展开内容行
                binding.introduceGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object o = binding.extern.getTag();
                        if (o instanceof Boolean) {
                            // A false tag means collapsed, so the click expands to unlimited lines
                            // and shows the "down" arrow; a true tag goes back to three lines.
                            if (!((boolean) o)) {
                                binding.introduce.setMaxLines(Integer.MAX_VALUE);
                                binding.extern.setImageResource(R.drawable.extern_down_shape_selector);
                            } else {
                                binding.introduce.setMaxLines(3);
                                binding.extern.setImageResource(R.drawable.extern_up_shape_selector);
                            }
                            binding.extern.setTag(!((boolean) o));
                        }
                    }
                });
            }

            // Pushing the similar list into the LiveData sends it through the similar observer,
            // which inflates and binds that group.
            SimilarData similarData = detailData.hobitList;

            getViewModel(BookDetailViewModel.class).getSimilarData().setValue(similarData);

            binding.peopleRate.setText(detailData.peopleRate);

            // Share is made visible only when a link exists; an empty link leaves the view as it
            // already is.
            if (!TextUtils.isEmpty(book.book.bookShareLink)) {
                shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ShareBuilder.with(BookDetail2Activity.this)
                                .setMimeType("text/plain")
                                .setText(book.book.bookShareLink)
                                .setRequestCode(ShareBuilder.REQUEST_CODE)
                                .build()
                                .share();
                    }
                });

                shareView.setVisibility(View.VISIBLE);
            }

            // 右侧文本
            promptView.setVisibility(TextUtils.isEmpty(detailData.prompt) ? View.GONE : View.VISIBLE);
            promptView.setText(detailData.prompt);

            // isMulti 0 hides the entry; any other value shows it, but a click acts only for 2
            // (full-book request) and 1 (batch buy from the last-read chapter).
            if (detailData.isMulti == 0) {
                multiEntryView.setVisibility(View.GONE);
            } else {
                // 全本购买
                multiEntryView.setVisibility(View.VISIBLE);
                multiEntryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the book that is current at click time, which after a reload can
                        // be newer than the one bound here.
                        BookModule bookModule = getViewModel(BookDetailViewModel.class).getBookModuleData().getValue();

                        if (bookModule != null) {
                            BookDetailData bookData = bookModule.book;
                            int multiType = bookData.isMulti;

                            if (multiType == 2) {
                                // 全本
                                FullBookData fullBookData = new FullBookData();
                                fullBookData.author = bookModule.book.author;
                                fullBookData.BookId = String.valueOf(bookModule.book.bookId);
                                fullBookData.bookName = bookModule.book.name;

                                fullBookData.needCoin = String.valueOf(bookModule.book.fullPrice);
                                fullBookData.cover = bookModule.book.cover;

                                // 弹出全本
                                getViewModel(ChapterViewModel.class).requestFullBook(String.valueOf(bookModule.book.bookId), fullBookData, true);
                            } else if (multiType == 1) {
                                onMultiBuy(BookDetail2Activity.this, bookData);
                            }
                        }
                    }
                });
            }
        }

        //粉丝信息
        FansBar fansBar = book.fansBar;

        initFansGroup();

        List<FansRankResponse> fansRankResponses = fansBar.topFansRank;
        // There are three avatar slots: a null list hides them all, and a list of two entries
        // shows the first two and hides the third.
        for (int i = 0; i < fansHeadViews.length; i++) {
            UserHeadView head = fansHeadViews[i];
            if (fansRankResponses == null) {
                head.setVisibility(View.GONE);
            } else {
                if (fansRankResponses.size() > i) {
                    FansRankResponse data = fansRankResponses.get(i);
                    head.setVisibility(View.VISIBLE);
                    head.setHeadUrl(data.headImg);
                    head.showHeadFrame(false, data.headFrameImg);
                } else {
                    // 不显示
                    head.setVisibility(View.GONE);
                }
            }
        }
        // The reward URL is kept as the view's tag, and onClick runs it as an action.
        if (TextUtils.isEmpty(fansBar.RewardUrl)) {
            fansBinding.rewardGroup.setVisibility(View.GONE);
        } else {
            fansBinding.rewardGroup.setVisibility(View.VISIBLE);
            fansBinding.rewardGroup.setOnClickListener(this);
            fansBinding.rewardGroup.setTag(fansBar.RewardUrl);
        }

        // 超级vip图标
        VipBanner vipBanner = book.vipBanner;
        // The vip banner shows only for a non-vip user when title, action, subTitle and underTitle
        // are all non-empty; subTitle goes on the button and underTitle on the second line.
        boolean showVipTag = vipBanner != null && !vipBanner.isVip && !TextUtils.isEmpty(vipBanner.title) && !TextUtils.isEmpty(vipBanner.ndaction) && !TextUtils.isEmpty(vipBanner.subTitle) && !TextUtils.isEmpty(vipBanner.underTitle);
        binding.svipGroup.setVisibility(showVipTag ? View.VISIBLE : View.GONE);
        if (showVipTag) {
            binding.svipTitle.setText(vipBanner.title);
            binding.svipSubTitle.setText(vipBanner.underTitle);
            binding.svipBtnOpen.setText(vipBanner.subTitle);
            binding.svipGroup.setTag(vipBanner.ndaction);
        }

        if (marketInfoHolder != null) {
            marketInfoHolder.bind(book.marketInfo);
        }

        // When buy-out price info is present, the batch panel takes over and the svip group is
        // hidden even if it was just shown.
        batchController.bind(book.buyOutPriceInfo);

        if (book.buyOutPriceInfo != null) {
            binding.svipGroup.setVisibility(View.GONE);
        }

        // The banner group is inflated and shown only when an ad banner exists; its jump URL is
        // kept as the tag for onClick.
        if ( book.adsbanner != null) {
            initBannerGroup();
            bannerBinding.bannerGroup.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().pullForImageView(book.adsbanner.imgUrl,bannerBinding.banner);
            bannerBinding.bannerGroup.setTag(book.adsbanner.jumpUrl);
        }

    }

    /**
     * The popup is created and given its book data, user data and listener only the first time;
     * later calls reuse that instance as it is.
     */
    private void showFullBookBuy(FullBookData fullBookData) {
        if (fullBookPopup == null) {
            fullBookPopup = new FullBookPopupWindow(this);
            fullBookPopup.setBookData(fullBookData);
            // 继续刷新用户数据，例如是否vip/小说币数量
            fullBookPopup.setUserData(getViewModel(UserViewModel.class).getUserLiveData().getValue());
            fullBookPopup.setListener(new FullBookPopupWindow.Listener() {
                @Override
                public void onRecharge() {
                    // 充值
                    RechargeActivity.startRecharge(BookDetail2Activity.this);
                }

                @Override
                public void onBuy(FullBookData bookData) {
                    // On success, the chapter and index stored on the data by handleChapters are
                    // loaded, and the popup closes.
                    getViewModel(ChapterViewModel.class).buyFullBook(bookData, new ChapterViewModel.FullBookBuyCallback() {
                        @Override
                        public void onSuccess(FullBookData bookData) {
                            getViewModel(ChapterViewModel.class).loadChapter(bookData.chapter, bookData.chapterIndex);

                            if (fullBookPopup != null) {
                                fullBookPopup.dismiss();
                            }
                        }

                        @Override
                        public void onError(String reason) {
                            ToastUtil.show(reason);
                        }
                    });
                }
            });
        }

        // 显示全本购买
        if (!fullBookPopup.isShowing() && !isFinishing() && !isDestroyed()) {
            fullBookPopup.show();
        }
    }

    /**
     * Replaces any previous batch popup with a new one that starts at lastReadChapterId, so
     * loadReadProgress must have filled that first; a null response does nothing.
     */
    private void showFirstChapterBuy(Response_10112 chapterBuyData, BookDetailViewModel bookViewModel) {
        if (chapterBuyData == null) {
            return;
        }

        if (firstChapterPopup != null) {
            firstChapterPopup.dismiss();
        }

        // The time spent building the popup is measured and reported even when the activity is
        // finishing and the popup is never shown.
        long startTime = System.currentTimeMillis();

        firstChapterPopup = new BatchBuyPopupWindow(this, getBookId(), lastReadChapterId);

        long endTime = System.currentTimeMillis();

        long duration = endTime - startTime;

        if (!isFinishing() && !isDestroyed()) {
            firstChapterPopup.setBuyListener(new BatchBuyUtil.BatchBuyListener() {
                @Override
                public void onBuySuccess(BatchBuyUtil.BatchBuyInfo batchBuyInfo, String filePath) {
                    if (bookViewModel != null) {
                        bookViewModel.setFirstChapterPath(filePath);
                        bookViewModel.requestBookDetail(getBookId());
                    }
                }

                @Override
                public void onBuyFailed(BatchBuyUtil.BatchBuyInfo batchBuyInfo) {
                    PageErrorHandler.handle(this, batchBuyInfo);
                }
            });

            // 显示批量购买
            firstChapterPopup.show();
            firstChapterPopup.setData(chapterBuyData);
        }

        AnalyticsReporter.reportPlayDuration(60000015L, 7, duration);
    }

    /**
     * The popup is created once with a listener that routes buy requests back to ChapterViewModel;
     * its data is replaced on every call before it is shown.
     */
    private void showChapterBuyTip(ChapterBuyTipData buyTipData) {
        if (chapterBuyPopup == null) {
            chapterBuyPopup = new ChapterBuyPopupWindow(this);
            chapterBuyPopup.setBuyListener(new ChapterBuyPopupWindow.BuyListener() {
                @Override
                public void onRequestBuy(String baseUrl, ChapterBuyTipData chapterBuyTipData) {
                    // The buy request passes null as the third argument.
                    getViewModel(ChapterViewModel.class).requestChapterBuy(baseUrl, chapterBuyTipData, null);
                }

                @Override
                public void onBought(ChapterBuyTipData chapterBuyTipData, boolean noTip) {
                    try {
                        getViewModel(ChapterViewModel.class).openChapter(chapterBuyTipData.chapter,
                                getViewModel(ChapterViewModel.class).getContentData().getValue(),
                                chapterBuyTipData.filePath,
                                chapterBuyTipData.chapterIndex);

                        if (noTip) {
                            ChapterDownloader.markBookBought(getBookId());
                        }
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }
                }
            });
        }

        chapterBuyPopup.setData(buyTipData);

        if (!isFinishing() && !isDestroyed()) {
            chapterBuyPopup.show();
        }
    }

    /**
     * The WML list is ignored if the single-chapter popup has never been created.
     */
    private void showMultiWml(ArrayList<MulityWMLInfo> mulityWMLInfos) {
        if (chapterBuyPopup != null) {
            chapterBuyPopup.setMultiWml(mulityWMLInfos);
        }
    }

    /**
     * Alpha 0.45 marks the book as already on the shelf; onClick treats any alpha other than 1 as
     * "already added" and ignores the tap.
     */
    private void updateAddShelfState(Boolean state) {
        binding.addShelfIm.setAlpha(state ? 0.45f : 1f);
        binding.readNowTv.setText(getString(state ? R.string.book_detail_load_chapter : R.string.book_detail_read_book));
    }

    // 固定4个控件
    private void updateSimilar(SimilarData similarData) {
        initSimilarGroup();

        bindSimilar(similarData);
    }

    /**
     * Only a false value hides the wait view; true changes nothing here, because the wait view is
     * shown by the caller that starts the work.
     */
    private void updateWaiting(Boolean waiting) {
        if (!waiting) {
            hideWait();
        }
    }

    /**
     * Releases the reader parts, unregisters the book-change listener, drops any pending svip
     * handler messages and destroys the batch controller before the base class cleans up.
     */
    @Override
    protected void onDestroy() {
        if (textReader != null) {
            textReader.release();
        }

        if (readerController != null) {
            readerController.release();
        }

        ReadUtilsHolder.unregister(this);

        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;

        }

        if (batchController != null) {
            batchController.destroy();
            batchController = null;
        }

        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Every click is ignored until the book detail has loaded, because most branches read data
        // from it.
        if (getViewModel(BookDetailViewModel.class).getBookModuleData().getValue() == null) {
            return;
        }

        BookDetailData data = getViewModel(BookDetailViewModel.class).getBookModuleData().getValue().book;
        switch (v.getId()) {
            // These three views keep an action string in their tag, and a click runs it.
            case R.id.add_chapter_btn:
            case R.id.banner_group:
            case R.id.reward_group:
                if (v.getTag() instanceof String) {
                    executeNdAction((String) v.getTag());
                }
                break;
            case R.id.add_shelf_im:
                // 添加到书架
                if (v.getAlpha() != 1f) {
                    return;
                }

                final WeakReference<BookDetail2Activity> reference = new WeakReference<>(this);

                BookDetailViewModel viewModel = getViewModel(BookDetailViewModel.class);
                // A failure shows the reason as a toast; success is checked against the weak
                // reference before the page reacts.
                viewModel.addToShelf(getBookId(), new BindCallback() {
                    @Override
                    public void onError(String reason) {
                        ToastUtil.show(reason);
                    }

                    @Override
                    public void onSuccess() {
                        BookDetail2Activity activity = reference.get();
                        if (ActivityUtils.isInvalid(activity)) {
                            return;
                        }

                        onShelfAdded(activity);
                    }
                });

                break;
            case R.id.content: {
                // The reading record is looked up first; if the reader is ready, it opens at the
                // record's chapter index, or at 0 when there is no record.
                DbExecutor.getInstance().queryBookRecord(String.valueOf(data.bookId), new DbCallback<BookRecord>() {
                    @Override
                    public void onComplete(BookRecord record) {
                        if (readerController.isReady()) {
                            readerController.open(new Runnable() {
                                @Override
                                public void run() {
                                    textReader.onChapterSelected(record == null ? 0 : record.chapterIndex);
                                    textReader.clearAdapter();
                                }
                            });

                        }
                    }
                });

                // The result is set at once, before the record query returns.
                setResult(RESULT_OK);
            }
            break;
            case R.id.fans_group:
                FansRankActivity.start(this, String.valueOf(data.bookId));
                break;
            case R.id.last_chapter:
            case R.id.update_time:
                // 打开最新章节
                final int lastIndex = Long.valueOf(data.latestChapterIndex).intValue();

                final String bookId = String.valueOf(data.bookId);

                if (readerController.isReady()) {
                    readerController.open(new Runnable() {
                        @Override
                        public void run() {
                            textReader.onChapterSelected(lastIndex);
                        }
                    });
                }
                break;
            case R.id.read_now_tv:
                // Read-now sets the chapter index from the reading record, or from the detail's
                // index when there is none, then calls readBook; later steps arrive through the
                // ChapterViewModel observers and end in openReader or a buy popup.
                showWait();
                if (data != null) {
                    DbExecutor.getInstance().queryBookRecord(String.valueOf(data.bookId), new DbCallback<BookRecord>() {
                        @Override
                        public void onComplete(BookRecord record) {
                            ChapterViewModel model = getViewModel(ChapterViewModel.class);
                            model.setChapterIndex(record != null ? record.chapterIndex : Long.valueOf(data.index).intValue());
                            model.readBook(String.valueOf(data.bookId));
                        }
                    });
                }
                setResult(RESULT_OK);
                break;
            case R.id.refresh_tv:
                getViewModel(BookDetailViewModel.class).refreshSimilar();
                break;
            case R.id.show_book_comment:
                BookCommentActivity.start(this, String.valueOf(data.bookId));
                break;
            case R.id.svip_group:
                if (v.getTag() instanceof String){
                    // The handler is kept in messageHandler so that onDestroy can clear it; when
                    // it gets message 10000, the detail is requested again.
                    executeNdAction((String) v.getTag(),  messageHandler = new ActionHandler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 10000) {
                                needsRefresh = true;

                                getViewModel(BookDetailViewModel.class).requestBookDetail(getBookId());

                            }
                        }
                    });
                }
                break;
            case R.id.to_comment:
                CommentActivity.start(this, getBookId());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BookCommentActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // 重新加载书籍详情
                getViewModel(BookDetailViewModel.class).requestBookDetail(getBookId());
            }
        }

        if (requestCode == RewardChapterActivity.REWARD_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                getViewModel(BookDetailViewModel.class).refreshAfterReward();
            }
        }

        if (requestCode == ShareBuilder.REQUEST_CODE) {
            // A share counts only if more than 3000 ms passed since onPause; a return 5000 ms
            // after pausing is reported, one after 1000 ms is not.
            if (System.currentTimeMillis() - lastPauseTime > 3000) {
                getViewModel(BookDetailViewModel.class).onShareResult();// 分享回调成功
            }
        }
    }

    /**
     * A ViewStub can be inflated only once, so the null binding guards against a second inflate.
     */
    private void initBannerGroup() {
        if (bannerBinding == null) {
            ViewStub similarGroupStub = binding.bannerGroupStub;
            bannerBinding = BookDetailBannerLayoutBinding.bind(similarGroupStub.inflate());
            bannerBinding.bannerGroup.setOnClickListener(this);
        }
    }

    /**
     * Inflates the comment section once, wires its buttons to onClick, and sets up a horizontal
     * list whose callbacks handle detail, like, reply and delete actions.
     */
    private void initCommentGroup() {
        if (commentBinding == null) {
            ViewStub similarGroupStub = binding.bookDetailCommentLayoutStub;
            commentBinding = BookDetailCommentLayoutBinding.bind(similarGroupStub.inflate());
            commentBinding.toComment.setOnClickListener(this);
            commentBinding.showBookComment.setOnClickListener(this);

            commentAdapter = new BookDetailHorizontalCommentAdapter();
            commentAdapter.setCommentListener(new BookDetailHorizontalCommentAdapter.CommentListener() {
                @Override
                public void onContentClick(BaseHolder holder, CommentData comment, int position) {
                    CommentDetailActivity.start(BookDetail2Activity.this, getBookId(), String.valueOf(comment.CommentId));
                }

                @Override
                public void onSupportClick(BaseHolder holder, final CommentData comment, final int position) {
                    final WeakReference<BaseHolder> reference = new WeakReference<>(holder);
                    final WeakReference<BookDetailHorizontalCommentAdapter> adapterWeakReference = new WeakReference<>(commentAdapter);
                    getViewModel(BookDetailViewModel.class).supportComment(comment, new BindCallback() {
                        @Override
                        public void onSuccess() {

                            BaseHolder activity = reference.get();
                            if (activity == null) {
                                return;
                            }

                            BookDetailHorizontalCommentAdapter adapter = adapterWeakReference.get();
                            if (adapter == null) {
                                return;
                            }
                            comment.HasSupport = !comment.HasSupport;
                            //true代表点赞，不是取消，所以supportNum应该加1
                            int change = comment.HasSupport ? 1 : -1;
                            comment.SupportNum += change;
                            if (null != comment)
                                adapter.onBindViewHolder(activity, position);
                        }

                        @Override
                        public void onError(String reason) {

                        }
                    });
                }

                @Override
                public void onReplyClick(BaseHolder holder, CommentData comment, int position) {
                    CommentDetailActivity.start(BookDetail2Activity.this, getBookId(), String.valueOf(comment.CommentId));
                }

                // The wait view stays up until the server answers: an error hides it, and success
                // removes the comment through updateComments, which also hides it.
                @Override
                public void onDeleteClick(BaseHolder holder, final CommentData comment, int position) {
                    // 显示加载框
                    showWait();

                    final WeakReference<BookDetail2Activity> activityWeakReference = new WeakReference<>(BookDetail2Activity.this);

                    getViewModel(BookDetailViewModel.class).deleteComment(comment, new BindCallback() {
                        @Override
                        public void onError(String reason) {
                            hideWait();
                        }

                        @Override
                        public void onSuccess() {
                            BookDetail2Activity activity = activityWeakReference.get();
                            if (ActivityUtils.isInvalid(activity)) {
                                return;
                            }

                            onCommentUpdated(activity, comment);
                        }
                    });
                }
            });
            commentBinding.commentContentList.setAdapter(commentAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            commentBinding.commentContentList.setLayoutManager(layoutManager);
        }
    }

    /**
     * Removes the deleted comment from the list; does nothing if the comment section was never
     * inflated.
     */
    private void updateComments(CommentData commentData) {
        if (commentAdapter == null) {
            return;
        }

        commentAdapter.removeItem(commentData);

        hideWait();
    }

    /**
     * Null data hides the group; otherwise cells past the end of the list get null and turn
     * INVISIBLE, so two books leave cells three and four blank, and a null book list leaves the
     * cells as they were.
     */
    private void bindSimilar(SimilarData similarData) {
        if (similarData == null || similarBinding == null) {
            // 相似推荐
            similarBinding.similarGroup.setVisibility(View.GONE);
            return;
        }

        // 相似推荐
        similarBinding.similarGroup.setVisibility(View.VISIBLE);

        similarBinding.similarTitle.setText(similarData.title);
        if (similarData.data != null) {
            for (int i = 0; i < similarHolders.length; i++) {
                SimpleBookData bookData = null;
                if (similarData.data.size() > i) {
                    bookData = similarData.data.get(i);
                }
                similarHolders[i].bind(bookData);
            }
        }
    }

    //系统的分享回调
    @Override
    protected void onPause() {
        // The pause time lets onActivityResult tell a finished share from a quick return.
        super.onPause();
        lastPauseTime = System.currentTimeMillis();
    }

    /**
     * Inflates the similar group once, builds the four holders over its cells, and gives every
     * cell one listener that opens the book id stored in its tag.
     */
    private void initSimilarGroup() {
        if (similarBinding == null) {
            ViewStub similarGroupStub = binding.similarGroupStub;
            similarBinding = BookDetailSimilarGroupLayoutBinding.bind(similarGroupStub.inflate());

            GradientDrawable drawable = DrawableUtils.createRoundDrawable(this, Color.parseColor("#0dff2122"), DensityUtils.dp2px(10));

            ViewBackgroundUtil.setBackground(similarBinding.refreshTv, drawable);

            similarBinding.refreshTv.setOnClickListener(this);

            similarViews = new View[]{
                    similarBinding.similar1.getRoot(),
                    similarBinding.similar2.getRoot(),
                    similarBinding.similar3.getRoot(),
                    similarBinding.similar4.getRoot(),
            };

            similarHolders = new SimilarBookHolder[]{
                    new SimilarBookHolder(similarViews[0]),
                    new SimilarBookHolder(similarViews[1]),
                    new SimilarBookHolder(similarViews[2]),
                    new SimilarBookHolder(similarViews[3]),
            };

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object o = v.getTag();
                    if (o instanceof String) {
                        // A similar book opens as a new detail page on top of this one, using the
                        // activity as its own WaitView.
                        BookDetail2Activity.startFromFragment(BookDetail2Activity.this, (String) o);
                    }
                }
            };

            for (View view : similarViews) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Inflates the fans group once; both the reward row and the group itself route to onClick,
     * which tells them apart by id.
     */
    private void initFansGroup() {
        if (fansBinding == null) {
            ViewStub noticeGroupStub = binding.fansGroupStub;
            fansBinding = FansGroupLayoutBinding.bind(noticeGroupStub.inflate());

            fansBinding.rewardGroup.setOnClickListener(this);

            fansBinding.fansGroup.setOnClickListener(this);

            fansHeadViews = new UserHeadView[]{
                    fansBinding.fans1, fansBinding.fans2, fansBinding.fans3
            };
        }
    }

    /**
     * The forwarding methods get the activity from the weak reference, so the real handler runs
     * only on a live page.
     */
    private void onBookModuleLoaded(BookDetail2Activity bookDetailActivity, BookModule book) {
        bookDetailActivity.handleBookModule(book);
    }

    private void onChaptersLoaded(BookDetail2Activity bookDetailActivity, ChaptersWrapper chaptersWrapper) {
        bookDetailActivity.handleChapters(chaptersWrapper);
    }

    private void onReadDataReady(BookDetail2Activity bookDetailActivity, ReaderLaunchParams readData) {
        bookDetailActivity.openReader(readData);
    }

    private void onReadActionReady(BookDetail2Activity bookDetailActivity, String uri) {
        bookDetailActivity.onReadNowReady(uri);
    }

    private void onChapterBuyTip(BookDetail2Activity bookDetailActivity, ChapterBuyTipData chapterBuyTipData) {
        bookDetailActivity.showChapterBuyTip(chapterBuyTipData);
    }

    private void onMultiWml(BookDetail2Activity bookDetailActivity, ArrayList<MulityWMLInfo> mulityWMLInfos) {
        bookDetailActivity.showMultiWml(mulityWMLInfos);
    }

    private void onAddShelfState(BookDetail2Activity bookDetailActivity, Boolean state) {
        bookDetailActivity.updateAddShelfState(state);
    }

    private void onCommentUpdated(BookDetail2Activity bookDetailActivity, CommentData commentData) {
        bookDetailActivity.updateComments(commentData);
    }

    private void onFirstChapterBuy(BookDetail2Activity bookDetailActivity, Response_10112 data, BookDetailViewModel bookViewModel) {
        bookDetailActivity.showFirstChapterBuy(data, bookViewModel);
    }

    private void onSimilarUpdated(BookDetail2Activity bookDetailActivity, SimilarData similarData) {
        bookDetailActivity.updateSimilar(similarData);
    }

    private void onWaitChanged(BookDetail2Activity bookDetailActivity, Boolean waiting) {
        bookDetailActivity.updateWaiting(waiting);
    }

    /**
     * Reloading here asks for the detail only; the chapter reload is started separately by
     * onBookChanged.
     */
    private static void reloadBook(BookDetail2Activity activity) {
        activity.loadBookDetail();
    }

    /**
     * After a successful shelf add, a toast showing the no_chapter layout appears; the button's
     * look is not changed here.
     */
    private void onShelfAdded(BookDetail2Activity activity) {
        activity.showEmptyPlaceholder();
    }

    private void onMultiBuy(BookDetail2Activity activity, BookDetailData bookDetailData) {
        // 获取上次阅读章节
        activity.loadReadProgress(bookDetailData);
    }

    private void onFullBookBuy(BookDetail2Activity activity, FullBookData fullBookData) {
        activity.showFullBookBuy(fullBookData);
    }

    /**
     * Static, so the chapter callback reaches the page only through the instance it was given.
     */
    private static void refreshReader(BookDetail2Activity activity) {
        activity.refreshReaderView();
    }

    /**
     * Static setter that records how the user left the page.
     */
    private static void setNavigationAction(BookDetail2Activity activity, int action) {
        activity.navigationAction = action;
    }

    /**
     * Inflates the no_chapter layout and shows it as the content of a toast.
     */
    private void showEmptyPlaceholder() {
        View view = View.inflate(this, R.layout.no_chapter, null);

        ToastUtil.showView(view);
    }
}
