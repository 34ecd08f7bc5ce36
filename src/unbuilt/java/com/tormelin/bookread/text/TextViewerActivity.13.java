package com.tormelin.bookread.text;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.PayHelper;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.read.Response200184;
import com.tormelin.bookread.AppResources;
import com.tormelin.bookread.ReadingSession;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.common.BookMenuConfiger;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.MarkPanel;
import com.tormelin.bookread.lib.bookplayer.BookPlayer;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.note.NoteLoader;
import com.tormelin.bookread.note.NoteStore;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.readfile.NdActionData;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.PageMeasurer;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.warehouse.ChapterPageManager;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.Durable;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.bookread.viewmodel.factory.ReadChapterViewModelFactory;
import com.tormelin.common.BookUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ContextChecker;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.content.popupwindow.ContentPopupManager;
import com.tormelin.content.response.GetBuyChaptersInfoResponse;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.ActivityStates;
import com.tormelin.frame.UiThreadHelper;
import com.tormelin.frame.activity.ActivityHelper;
import com.tormelin.frame.activity.DayModeHost;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.netprotocol.Response200185;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observer;

/**
 * 文字小说阅读Activity
 */
public class TextViewerActivity extends ViewerActivity implements WarehouseListener, PageBackground.ReadBgListener, ChapterLoadListener, Durable.ChargeListener, Observer,
        AdAppTracker.AdCallback, ReadMenuListener, DayModeHost, ChargeBuyNowCallback {
    public static final int PAGE_TYPE_SIX = 6;
    public static final int MODE_AUTO_PLAY = 2;

    public static final int MSG_PAGE_UP = 100006;

    public static final int MSG_PAGE_DOWN = 100007;

    /**
     * 0x186a8 is 100008, which sits in the same 1000xx range as MSG_PAGE_UP, MSG_PAGE_DOWN and
     * MSG_PENDING_ACTION.
     */
    public static final int MSG_CANVAS_READY = 0x186a8;
    public static final String FILE_PATH_KEY = "filepath";

    private static final int MSG_REFRESH_VIEW = 100001;
    private static final int MSG_PENDING_ACTION = 100009;

    public static final int REQUEST_CODE_LOGIN = 12377;
    public static final int REQUEST_CODE_SETTING = 178;

    private static final int REFRESH_DELAY_CODE = 5698;
    public static final int REQUEST_PAY = 10;
    public static final int REQUEST_LOGIN2 = 11111;

    public static final int REQUEST_SHARE = 11121;

    private static final int MSG_START_LOGIN = 457;

    private static final int MSG_CANCEL_LOGIN = 458;
    public static Bundle pendingBundle = null;
    private static final boolean DEBUG = AppConfig.DEBUG;

    private ActivityHelper activityHelper;
    private ChapterPageManager.PageState pendingPageState;

    BookChapterInfo currentBookChapter; // 当前阅读的章节信息
    NdActionData pageCacheHelper;

    public TextDraw textDraw = null;
    ChapterPageManager pageWarehouse;
    ChapterPager chapterLoader;
    ReadSettings readSettings;
    ContentPopupManager contentPopupManager;
    private volatile boolean isLoading = false;
    private View bottomBar = null;
    private Animation bottomMenuShowAnim = null;
    private SparseBooleanArray selectedStates = new SparseBooleanArray();
    private BookMenuConfiger bookMenuConfig;
    private BrightnessRegulator bookMenu;
    private MarkPanel commonDialog;
    private BookPlayer bookPlayer = null;
    public int pageMode = 0;
    private Boolean autoPlayFlag2 = false;
    private PageMeasurer bookContent = null;
    private boolean isAudioWaiting = false;
    private HttpHelper httpHelper;
    private ReadingTimeAccumulator readingTimer;

    private boolean isNoteShowing = false;
    private boolean isFirstLoad = true;
    private int pendingPlayBookState;
    private String pendingText;
    public boolean autoScroll2;
    public int listenState;
    private FrameLayout rootLayout2;

    private ReadChapterViewModelFactory mViewModelFactory;
    private ReadChapterViewModel.ChapterBuyState chapterListener;

    private View.OnClickListener mOnClickListener;
    private BookMenuConfiger.MenuCallback chapterMenuCallback;
    private View.OnClickListener othreClicListener2;

    private View.OnClickListener rightButtonLisener;
    private boolean needsRefresh;

    Handler delayHandler;

    private Handler uiHandler;

    public Handler mainHandler;

    private Handler chapterHandler;

    private Handler animHandler2;

    private TextWatcher textWatcher;

    private View.OnClickListener clickListener;

    private BrightnessRegulator.BrightnessListener bookMenuListener;

    private MarkPanel.MarkListener markListener;

    private int pendingFontSize;

    private TextView pageNumberView;
    private TextView chapterTitleView;
    private StateBannerView bannerView;

    private View.OnClickListener otherHeadClickListener;
    private ReadingSession.Callback panelCallback;
    private View.OnClickListener menuClickListener;
    private View.OnClickListener prevClickListener;
    private DialogInterface.OnClickListener mDialogClickListener;
    private int chapterOffset;
    private int lastPageIndex;

    @Override
    public int getReaderType() {
        return 3;
    }

    public boolean isRefreshNeeded() {
        return needsRefresh;
    }

    public boolean hasBookId() {
        return !TextUtils.isEmpty(archivePath);
    }

    public void loadChapterNotes(final BookChapterInfo chapterInfo) {
        // Notes load only for a chapter with a book id and a chapter id that is not a preview.
        if (StringUtil.isEmpty(chapterInfo.bookId)) {
            return;
        }

        if (chapterInfo.hasPreview()) {
            return;
        }

        if (StringUtil.isEmpty(chapterInfo.getChapterId())) {
            return;
        }

        NoteLoader.loadNotes(chapterInfo.bookId, chapterInfo.getChapterId(), new NoteLoader.Callback() {
            @Override
            public void onSuccess() {
                chapterInfo.updateCommentData(NoteStore.getComments(chapterInfo.bookId, chapterInfo.getChapterId()));
                // A local copy is taken so the null check and the redraw see the same object.
                TextDraw draw = textDraw;
                if (draw != null) {
                    draw.redrawPages();
                }
            }
        });
    }

    public boolean isLoadingContent() {
        return isLoading;
    }

    public void refreshChapters() {
        BookChapterInfo info = getCurrentChapterInfo();
        // With no current chapter or a preview chapter, the current chapter is reloaded as well.
        reloadChapters(info == null || info.hasPreview());
    }

    public void switchDayMode(boolean toDayMode) {
        if (toDayMode) {
            switchToDayMode();
        } else {
            switchToNightMode();
        }
    }

    public boolean isTextViewer() {
        return true;
    }

    public void reloadChapters(boolean reloadCurrentChapter) {
        // Held weakly so a pending reload does not keep the activity alive.
        final WeakReference<TextViewerActivity> activityW = new WeakReference<>(this);
        refreshChapterList(reloadCurrentChapter, new ReadChapterViewModel.ChapterLoadCallback() {
            @Override
            public void onSuccess() {
                TextViewerActivity activity = activityW.get();
                if (activity == null) {
                    return;
                }
                if (ContextChecker.isInvalid(activity)) {
                    return;
                }
                ChapterPageManager warehouse = activity.pageWarehouse;
                if (warehouse != null && activity.textDraw != null) {
                    // The cache is cleared before the jump so pages are rebuilt from the reloaded
                    // list at the same offset.
                    warehouse.clearCache();
                    TextViewerActivity.jumpToChapter(activity, activity.pageWarehouse.getChapterInfo(true), true,
                            activity.textDraw.getActualOffset());
                }
            }
        });
    }

    public void openUrl(String url) {

    }

    public void refreshChapterList(boolean reloadCurrentChapter, final ReadChapterViewModel.ChapterLoadCallback callback) {
        ReadChapterViewModel model = getReadChapterViewModel();
        final WeakReference<TextViewerActivity> activityW = new WeakReference<>(this);
        model.reloadChapterPage(lastLoadedIndex, new ReadChapterViewModel.ChapterLoadCallback() {
            @Override
            public void onSuccess() {
                TextViewerActivity activity = activityW.get();
                if (activity == null) {
                    return;
                }
                activity.clearTitle();
                if (callback != null) {
                    callback.onSuccess();
                }
                TextViewerActivity.onChaptersReloaded(activity);
            }
        }, true);
        // The chapter reload is issued immediately and does not wait for the list callback.
        if (reloadCurrentChapter) {
            reloadChapter();
        }
    }

    public void reopenWithPath(String newRealPath) {
        if (pageWarehouse != null) {
            pageWarehouse.clearCache();
        }
        pageMode = -4;
        originalPath = newRealPath;
        if (textDraw != null) {
            // The paragraph offset is kept so the reopened file restores the reading position.
            pendingPageState = new ChapterPageManager.PageState();
            pendingPageState.paragraphOffset = textDraw.getCurrentParagraphOffset();
            pendingPageState.restore = true;
        }
        // The pending play state is consumed once, then cleared.
        listenState = pendingPlayBookState;
        pendingPlayBookState = 0;
        Handler messageHandler = handler;
        if (messageHandler != null) {
            // needReload is set only when the message could be sent.
            messageHandler.sendEmptyMessage(1);
            needReload = true;
        }
    }

    public ReadChapterViewModel getReadChapterViewModel() {
        return getViewModel(ReadChapterViewModel.class, mViewModelFactory);
    }

    @Override
    protected HttpHelper getCall() {
        return httpHelper;
    }

    /**
     * @param isPreLoad 是否预加载接口
     */
    @Override
    protected void parseFile(final boolean isPreLoad) {
        if (!TextUtils.isEmpty(originalPath)) {
            // The path is copied so a later change to originalPath does not affect this task.
            final String path = originalPath;
            ReadProfiler.Timer.start();
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // This runs on a NetExecutor thread, not the UI thread.
                    currentBookChapter = new BookChapterInfo(path, archivePath, getBookName(), primevalUrl, chapterIndex, chapterName, getBookTitle(TextViewerActivity.this));
                    String chapterId = null;
                    try {
                        // The chapter list may not be loaded yet; any failure here falls back to
                        // the intent's chapterId.
                        ChapterStore.BookChapters cache = (ChapterStore.BookChapters) getReadChapterViewModel().getChapters().getValue();
                        if (cache != null) {
                            chapterId = cache.getChapter(chapterIndex).chapter.id;
                        }
                    } catch (Exception error) {
                        // 章节列表未就绪时改用Intent中的章节ID
                    }

                    if (StringUtil.isEmpty(chapterId)) {
                        chapterId = getIntent().getStringExtra("chapterId");
                    }
                    // An empty id from both sources leaves the chapter without an id.
                    if (!StringUtil.isEmpty(chapterId)) {
                        currentBookChapter.setChapterId(chapterId);
                    }

                    // Sent from the worker thread; the handler delivers it on its own looper.
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(100002, 0);
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (!result) {
                        return;
                    }
                    onChapterInfoReady(TextViewerActivity.this);
                }
            }.executeOnExecutor(NetExecutor.get(), new Void[0]);
        }
    }

    @Override
    public void onNdAction(NdActionData data) {
        if (data == null || StringUtil.isEmpty(data.action)) {
            return;
        }
        // The data is stored before the action runs so the action can read it.
        pageCacheHelper = data;
        executeNdAction(data.action);
    }

    public void onChapterChanged(final BookChapterInfo bookChapterInfo) {

    }

    public void updateCurrentChapterStatus(int status) {
        BookChapterInfo info = getCurrentChapterInfo();
        if (info == null) {
            return;
        }
        updateChapterStatus(info, status);
    }

    @Override
    public void onGoogleRecharge(final GoogleRechargeObservable.GoogleResult result) {
        showWait();
        final WeakReference<TextViewerActivity> activityW = new WeakReference<>(this);
        NetExecutor.get().execute(new Runnable() {
            @Override
            public void run() {
                final Response200185 response = PayHelper.requestPayConfirm(result);
                // An interrupted worker skips the UI step entirely, so the wait indicator stays
                // up.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                UiThreadHelper.post(activityW.get(), new Runnable() {
                    @Override
                    public void run() {
                        TextViewerActivity activity = activityW.get();
                        if (ActivityStates.isDestroyed(activity)) {
                            return;
                        }
                        // The wait indicator is hidden before the null check, so it goes away even
                        // when no response came back.
                        activity.hideWait();
                        if (response == null) {
                            return;
                        }
                        // A successful confirm refreshes the preview cache time before reloading,
                        // so the reload sees the new time.
                        if (response.isSuc) {
                            ToastHelper.show(response.unlockTitle);
                            PreviewChapterCache.updateCacheTime();
                            activity.reloadChapter();
                        }
                    }
                });
            }
        });
    }

    public GetBuyChaptersInfoResponse.BuyChapterFromAd findBuyChapterFromAd(String chapterId, ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd> buyChapterFromAds) {
        // An empty chapterId always yields null without touching the list.
        if (TextUtils.isEmpty(chapterId)) {
            return null;
        }
        GetBuyChaptersInfoResponse.BuyChapterFromAd buyChapter = null;
        // ids are compared as strings, so numeric 123 matches "123" but not "0123". The first
        // match wins and buyChapterFromAds must not be null.
        for (GetBuyChaptersInfoResponse.BuyChapterFromAd chapter : buyChapterFromAds) {
            if (chapterId.equals(String.valueOf(chapter.chapterId))) {
                buyChapter = chapter;
                break;
            }
        }
        return buyChapter;
    }

    @Override
    public void checkPreviewExposure() {
        BookChapterInfo chapterInfo = getCurrentChapter();
        if (null == chapterInfo)
            return;
        if (httpHelper == null) {
            return;
        }
        NetRequest.RequestBuilder builder = new NetRequest.RequestBuilder();
        builder.add("bookId", chapterInfo.bookId);
        builder.add("chapterId", chapterInfo.getChapterId());
        // Read cache is enabled on this request.
        httpHelper.newBuilder().setResponseClass(Response200184.class).setRequestCode(200184).setParams(builder).setReadCache(Boolean.TRUE).setCallback(new HttpCallback<BaseData<Response200184>>() {

            @Override
            public void onError(int errorCode, @Nullable Throwable t) {
            }

            @Override
            public void onPulled(@Nullable BaseData<Response200184> ndData) {
                if (null == ndData) {
                    return;
                }
                switch (ndData.StatusCode) {
                    // Only status 10000 with isOverExposure refreshes the preview cache time and
                    // saves the current chapter; other statuses and errors are ignored.
                    case 10000: {
                        Response200184 protocolData = ndData.get();
                        if ((null != protocolData) && (protocolData.isOverExposure)) {
                            PreviewChapterCache.updateCacheTime();
                            pageWarehouse.saveCurrentChapter();
                        }
                    }
                    break;
                }
            }
        }).request();
    }

    public void reloadChapter() {
        reloadChapterWithBuyType(0);
    }

    public int getLastPageIndex() {
        return lastPageIndex;
    }

    @Override
    protected boolean openNextChapter(boolean isAutoScroll, int autoPlayBook) {
        // Only play-book mode is handled here; every other mode goes to the parent.
        if (isPlayBook(autoPlayBook)) {
            if (nextFile != null || nextChapterName != null) {
                if (textDraw != null) {
                    // The offset is captured before saveReadingRecord so the record holds the
                    // latest position.
                    actualOffset = (int) textDraw.getActualOffset();
                }
                saveReadingRecord();
                // A next chapter name with no next file means the book has ended: toast, then
                // return false.
                if (nextFile == null) {
                    ToastUtil.show(AppResources.string.textBrowser_label_isEnd);
                    onBeforeLoad();
                    return false;
                } else {
                    // An unsupported extension opens nothing, yet the method still returns true.
                    if (isFileSupported(nextFile.getAbsolutePath(),
                            AppResources.array.fileEndingText)) {
                        openTextViewer(nextFile.getAbsolutePath(), null, isAutoScroll,
                                0, autoPlayBook);
                    }
                }
                return true;
            } else {
                onBeforeLoad();
            }
        } else {
            return super.openNextChapter(isAutoScroll, autoPlayBook);
        }
        return false;
    }

    /**
     * 发送章节重新加载消息，并附带购买类型
     */
    public void reloadChapterWithBuyType(int chapterBuyType) {
        // When checkInterval rejects this chapterBuyType within its 1000 window, nothing is sent.
        if (!ClickUtils.checkInterval(chapterBuyType, 1000)) {
            return;
        }
        if (animHandler2 != null) {
            Message purchaseMessage = new Message();
            purchaseMessage.what = 15;
            //传递购买参数
            purchaseMessage.arg1 = chapterBuyType | 2;
            animHandler2.sendMessage(purchaseMessage);
        }
    }

    public int getChapterOffset() {
        return chapterOffset;
    }

    public void refreshTextDraw() {
        if (textDraw != null) {
            textDraw.redrawPages();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (bookPlayer != null && bookPlayer.interceptKeyEvent()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While waiting for audio, every touch is consumed and nothing reaches the views.
        if (isAudioWaiting) {
            return true;
        }
        if (bookPlayer != null && bookPlayer.interceptTouchEvent(event)) {
            return true;
        }
        // The super call still delivers the event, but this method always reports it as unhandled.
        super.dispatchTouchEvent(event);
        if (textDraw != null && !textDraw.isTurnRunning() && !textDraw.isPageReady() && !textDraw.isPlaying()) {
            // ACTION_MASK strips the pointer index bits so multi-touch up events compare
            // correctly.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_UP) {
                readSettings.setTouching(false);
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        // Trackball input is ignored while a page turn is running.
        if (textDraw != null && !textDraw.isTurnRunning()) {
            return textDraw.onTrackballEvent(ev);
        } else {
            return false;
        }
    }

    void retryChapter(BookChapterInfo currentBookChapterInfo) {
        retryChapterOnce(currentBookChapterInfo, false);
    }

    public int getPendingFontSize() {
        return pendingFontSize;
    }

    public void invalidateTextDraw() {
        // textDraw must not be null when this is called.
        if (textDraw.hasPages2()) {
            // In debug builds a fresh exception is logged only for its stack trace; nothing is
            // thrown.
            if (DEBUG) {
                // 调试时打印调用栈
                LogUtil2.error(new NullPointerException());
            }
            textDraw.invalidate();
        }
    }

    void retryChapterOnce(BookChapterInfo currentBookChapterInfo, boolean moneyInCorrect) {
        // Each chapter index is retried only once; after its flag is set, later calls for it do
        // nothing.
        if (!selectedStates.get(currentBookChapterInfo.chapterIndex)) {
            selectedStates.put(currentBookChapterInfo.chapterIndex, true);
            // The balance refresh is requested before the reload.
            if (moneyInCorrect) {
                UserManager.getInstance().refreshBalance();
            }
            reloadChapter();
        }
    }

    public void refreshPages() {
        if (pageWarehouse != null) {
            pageWarehouse.refreshPages();
        }
    }

    @Override
    public boolean isNightMode() {
        return ReadSettings.getInstance().isNightMode();
    }

    @Override
    protected void onBeforeLoad() {
        super.onBeforeLoad();
        loadPage(-1);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void loadChapter(final int chapter, int chapterBuyType, final ChapterPageManager.PageState param) {

        ReadChapterViewModel readerSpace = getReadChapterViewModel();
        // Bit 0x80 of chapterBuyType forces fetchDf. For example, 130 & 0x80 = 128 gives true,
        // while 2 & 0x80 = 0 gives false unless the book is special.
        final boolean fetchDf = BookUtil.isSpecialBook(archivePath) || (chapterBuyType & 0x80) == 128;
        final WeakReference<TextViewerActivity> activityW = new WeakReference<>(this);
        readerSpace.tryLoadChapter(chapter, 1, fetchDf, new ReadChapterViewModel.ChapterChangeNotifier() {
            @Override
            public void onChapterLoaded(ChapterStore.ChapterData readChapterData) {
                if (readChapterData == null) {
                    return;
                }
                // Loads can overlap, so a result for any index other than the requested one is
                // ignored.
                if (chapter != readChapterData.index) {
                    return;
                }
                TextViewerActivity activity = activityW.get();
                // The weak reference keeps a slow load from holding the activity; results that
                // arrive after destroy are dropped.
                if (activity == null || activity.isDestroyed()) {
                    return;
                }
                // Errors while applying the chapter are logged so they do not propagate into the
                // view model's notifier.
                try {
                    updateChapterDetail(activity, readChapterData, chapter, param);
                } catch (Exception ex) {
                    LogUtils.error(ex);
                }
            }

            @Override
            public void onOnlineHandler(OnlineHanderObject hanlder) {

            }
        });
    }

    @Override
    public void initFromIntent(Bundle savedInstanceState, Intent intent) {
        // The banner animation is stopped before the activity switches to the new intent.
        if (textDraw != null) {
            textDraw.stopStateBarAnimation();
        }
        setIntent(intent);
        releaseResources();
        String bookId = intent.getStringExtra("bookId");
        // getExtras() must not be null here; an intent without extras fails on this line.
        chapterIndex = intent.getExtras().getInt("chapterIndex", 0);
        // Switching to a different book cancels pending requests, clears the page cache and resets
        // the reading timer. The factory is built only after archivePath holds the new id.
        if ((!TextUtils.isEmpty(bookId)) && !bookId.equalsIgnoreCase(archivePath)) {
            BaseViewModel viewModel;
            try {
                viewModel = getViewModel(ReadChapterViewModel.class, mViewModelFactory);
            } catch (Exception ex) {
                LogUtils.error(ex);
                viewModel = null;
            }
            if (null != viewModel) {
                try {
                    viewModel.requestManager.cancelAll();
                } catch (Exception ex) {
                    LogUtils.error(ex);
                }
            }
            if (null != pageWarehouse) {
                pageWarehouse.clearCache();
            }
            lastLoadedIndex = chapterIndex;
            archivePath = bookId;
            mViewModelFactory = createViewModelFactory();
            if (readingTimer != null) {
                readingTimer.reset();
            }
            observeChapterViewModel();
        }
        super.initFromIntent(savedInstanceState, intent);
        handleSourceIntent(intent);
        autoPlayFlag2 = false;
        noOp();
        refreshStatePanel();
        refreshStateBanner();
        // With the "ro" flag or a chapteractivity/online source, chapter index, site and book id
        // come from bundleArgs instead of the intent.
        if (bundleArgs.getBoolean("ro", false) || (null != fromSource && (fromSource.equals("chapteractivity") || fromSource
                .equals("online")))) {
            chapterIndex = bundleArgs.getInt("chapterIndex");
            fromTag = bundleArgs.getString("siteID");
            archivePath = bundleArgs.getString("bookID");
            ensureBookId();
            clearTitle();
            loadCount = bundleArgs.getInt("siteFlag");
        }
        onResumeReading();

        if (fromTag == null) {
            // The info file is looked up in the directory of filePath. "/a/b/c.txt" gives
            // "/a/b/info", and a path with no '/' gives just "info".
            Book book = Book.fromFile(new File(filePath.substring(0, filePath.lastIndexOf('/') + 1) + "info"));
            if (null != book) {
                fromTag = book.getSiteId();
            }
        }

        if (fromSource != null && (fromSource.equals("RARBrowser") || fromSource.equals("history"))) {
            chapterIndex = bundleArgs.getInt("chapterIndex");
        }
        // Set only after every override above, so the page request uses the final chapter index.
        lastLoadedIndex = chapterIndex;
        final ReadChapterViewModel viewModel = getReadChapterViewModel();
        viewModel.loadChapterPage(lastLoadedIndex, new ReadChapterViewModel.ChapterLoadCallback() {
            @Override
            public void onSuccess() {
                onChapterListReady(TextViewerActivity.this, viewModel);
            }
        });
        observeChapterChange(viewModel);

        markChapterLoaded();
        if (null != pendingBundle) {
            String statePath = pendingBundle.getString("statePath");
            int stateChapter = pendingBundle.getInt("stateChapterIndex", -100);
            String stateChapterName = pendingBundle.getString("stateChapterName");
            // && binds tighter than ||, so this reads (path set and different) || (name set and
            // different) || (index different). Any one mismatch drops pendingBundle. A missing
            // stateChapterIndex reads as -100, which counts as a mismatch unless chapterIndex is
            // also -100.
            if (!TextUtils.isEmpty(statePath)
                    && !statePath.equals(getIntent().getStringExtra("absolutePath"))
                    || (!TextUtils.isEmpty(stateChapterName) && !stateChapterName
                    .equals(chapterName)) || (stateChapter != chapterIndex)) {
                pendingBundle = null;
            }
        }

        pageMode = getIntent().getIntExtra("key_jump_state", 0);
        try {
            // Menus are created once and kept across later intents. Throwable is caught so a menu
            // failure does not abort the rest of initialisation.
            if (null == bookMenuConfig) {
                bookMenuConfig = BookMenuConfiger.create(this);
                bookMenuConfig.setCallback(chapterMenuCallback);
                bookMenuConfig.bindView(bottomBar);
            }
            if (bookMenu == null) {
                bookMenu = BrightnessRegulator.create(this, rootLayout2);
                bookMenu.setListener(bookMenuListener);
            }
            if (null == commonDialog) {
                commonDialog = MarkPanel.create(this, rootLayout2);
                commonDialog.setListener(markListener);
            }
        } catch (Throwable ex) {
            LogUtil2.error(ex);
        }
        // On restore, the saved key_auto_scroll wins over the intent extra.
        autoScroll2 = (null == savedInstanceState) ? getIntent().getBooleanExtra("key_auto_scroll", false) : savedInstanceState.getBoolean("key_auto_scroll");
        // Auto-play is taken only from a fresh intent with no pending bundle; a restored state
        // always starts with listenState 0.
        if ((savedInstanceState == null) && (pendingBundle == null)) {
            listenState = getIntent().getIntExtra("key_auto_playbook", 0);
            if (listenState == MODE_AUTO_PLAY) {
                findViewById(AppResources.id.layout_black).setVisibility(View.VISIBLE);
            }
        } else {
            listenState = 0;
        }
        // A non-zero listenState makes dispatchTouchEvent swallow every touch until isAudioWaiting
        // is cleared.
        if (0 != listenState) {
            isAudioWaiting = true;
        } else {
            isAudioWaiting = false;
        }
        if (!isNoteShowing) {
            saveReadingRecord();
        }
        syncMenuShowState();
    }

    public void sendTimeUpdateMessage() {
        Message newtime = new Message();
        newtime.what = 100011;
        // animHandler2 must already be set; this method does not check.
        animHandler2.sendMessage(newtime);
    }

    @Override
    public String getPageId() {
        return "10007";
    }

    @Override
    protected void onPositionChanged(long position) {
        if (textDraw != null) {
            textDraw.resetScroll();
            redrawTextView();
        }
    }

    public void sendDelayMessage() {
        if (delayHandler != null) {
            delayHandler.sendEmptyMessage(1);
        }

    }

    /**
     * padding needs at least 4 slots, filled in the order left, top, right, bottom.
     */
    public void getPadding(int[] padding, View v) {
        padding[0] = v.getPaddingLeft();
        padding[1] = v.getPaddingTop();
        padding[2] = v.getPaddingRight();
        padding[3] = v.getPaddingBottom();
    }
}
