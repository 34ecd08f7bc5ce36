package com.tormelin.bookread.text;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.read.PopPriceDiscountVo;
import com.tormelin.beandata.response.Action_20018_Response;
import com.tormelin.beandata.response.Response20018Wrapper;
import com.tormelin.bookread.BookManager;
import com.tormelin.bookread.R;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.common.BookStateHelper;
import com.tormelin.bookread.common.CacheTask;
import com.tormelin.bookread.common.CommonDialog;
import com.tormelin.bookread.lib.util.FileUtil2;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.note.NoteManager;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.SettingSchemeHelper;
import com.tormelin.bookread.text.advertise.AdBanner;
import com.tormelin.bookread.text.menu.BottomMenuHelper;
import com.tormelin.bookread.text.menu.ChapterDiscountInfoDialog;
import com.tormelin.bookread.text.note.NoteMenu;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.PageMeasurer;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.bookread.viewmodel.factory.ReadChapterViewModelFactory;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.content.ContentReadActivity;
import com.tormelin.content.popupwindow.ContentPopupMenu;
import com.tormelin.content.popupwindow.ContentPopupWindow;
import com.tormelin.content.response.BookBasicInfo;
import com.tormelin.content.response.Response_80009;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.FrameUtil;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.DayModeHost;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.netprotocol.Response_200186;
import com.jaygoo.widget.RangeSeekBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class TextViewerActivity extends ViewerActivity implements WarehouseListener,
        ReadBgManager.ReadBgListener, ChapterLoadListener, ReadUtilsHolder.ReadUtilsListener, Observer,
        AdAppTracker.AdCallback, ReadMenuListener, DayModeHost, ChargeBuyNowCallback {
    public static final int STATE_TWO = 2;
    private static final int STATE_ZERO = 0;
    private static final int STATE_ONE = 1;
    public static final int REQUEST_CODE_CONTENT = 3328;
    private static final int DELAY_MILLIS = 500;
    private static final int CODE_ZERO = 0;
    private static final int SCREEN_HEIGHT_REF = 460;
    public static final int CODE_ONE = 1;
    private static final int SCREEN_WIDTH_REF = 462;
    public static final int CODE_TWO = 2;

    public static final int CODE_THREE = 3;

    public static final int CODE_FOUR = 4;

    public static final int REQUEST_SCROLL_SETTING = 1237;
    public static final int REQUEST_BUY_PAGE = 1238;

    public static final int CODE_SIX = 6;
    public static final int MSG_RETRY_LIMIT = 7;
    private final static boolean DEBUG = AppConfig.DEBUG;

    private PopupWindow menuPopupWindow;
    BookChapterInfo currentBookChapter;
    private int readState;
    private CacheTask cacheTask;
    ReadPageHelper pageHelper;
    private CommonDialog commonDialog;
    private ReadingTimeAccumulator readingTimer;
    private boolean isSkipKeyGuide;
    private boolean autoPlayFlag;
    public boolean autoScroll2;
    public int listenState;
    private NoteManager noteManager;
    public long lastKeyTime;
    private ReadChapterViewModelFactory mViewModelFactory;
    private View loadingView;
    ContentPopupWindow contentPopupManager;
    private PopupManager popupManager;
    private TextView chapterPercentText;
    private ReadChapterViewModel.ChapterBuyState mBuyState;
    private TextView commentCountView;
    private ReadAdHelper adHelper2;
    private String readFrom;
    private StateBannerView stateBannerView;
    private BookStateHelper bookStateHelper;
    private HttpHelper httpHelper;
    AdBanner adBanner;
    public TextDraw textDraw = null;
    private volatile boolean isLoading = false;
    private RangeSeekBar seekBarView = null;
    private Dialog dialog = null;
    private View bottomMenuView = null;
    private TextView pageNumberView = null;
    private TextView titleTextView = null;
    private View bottomBarView = null;
    private View bottomBar = null;
    private View jumpPanel = null;
    private float savedProgress = 0.0F;
    private Animation fadeInAnimation = null;
    private Animation popupInAnimation = null;
    private String filePath = null;
    private Bundle savedBundle = null;
    private int pageCounter = 0;
    private boolean pendingRefresh = false;
    public int pageMode = 0;
    private Boolean autoPlayFlag2 = Boolean.FALSE;
    private PageMeasurer bookContent = null;
    private boolean canShowMenu = true;
    private boolean autoScrollFlag = true;
    private Boolean hasRobot = Boolean.TRUE;
    private String bookInfo = null;
    private String extraInfo = null;
    private final int baseValue;
    private int pageMode2;
    ReadSettings readSettings;
    ContentPopupMenu contentPopupMenu;
    private boolean waitingResult;
    private String mDirectionalTaskName;
    private Handler uiHandler;
    private View.OnClickListener menuClickListener;
    private View.OnClickListener settingClickListener;
    int lastProgress;
    int currentProgress;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    private View.OnClickListener backClickListener;
    private Handler loadHandler;
    private Handler pageHandler;
    private Handler noteHandler;
    private Handler chapterHandler;
    private CommonDialog.DialogListener dialogListener;
    private int selectedIndex;
    private boolean menuExpanded;
    private View.OnClickListener chapterClickListener;

    /**
     * Asks the server to record a chapter state change, with ActType 19 and the given status. Only
     * a response with StatusCode 10000 writes the status into the cached preview file. Network
     * errors are dropped, so the local file can then disagree with the server.
     */
    public static void reportChapterState(BookChapterInfo bookChapterInfo, final int status) {
        String bookId = bookChapterInfo.bookId;
        NetRequest.Builder builder = new NetRequest.Builder();
        builder.put("ID", bookId);
        builder.put("ActType", 19);
        builder.put("StateType", status);
        String url = builder.buildUrl(7001);
        HttpHelper.Companion.getInstance().create().responseType(Void.class).protocol(7001).url(url).useCache(Boolean.TRUE)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<Void> data) {
                        // 服务端确认后同步本地缓存的章节状态
                        if (data != null && data.StatusCode == 10000) {
                            updateStoredChapterStatus(bookChapterInfo, status);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                    }
                }).execute();
    }

    /**
     * These static accessors let other classes in the package reach private members of the
     * activity.
     */
    static String getDirectionalTaskName(TextViewerActivity activity) {
        return activity.mDirectionalTaskName;
    }

    static void setSelectedIndex(TextViewerActivity activity, int selectedIndex) {
        activity.selectedIndex = selectedIndex;
    }

    static void invokeResumeAudioPlayback(TextViewerActivity activity, boolean resume) {
        activity.resumeAudioPlayback(resume);
    }

    /**
     * Does nothing until the book info has loaded. Otherwise the result comes back under request
     * code 1236.
     */
    private void launchContentRead() {
        ensureBookId();
        BookBasicInfo basicInfo = getContentViewModel().getBookInfo().getValue();
        if (basicInfo != null)
            ContentReadActivity.launchForResultWithDayMode(this, 1236, chapterIndex, archivePath, basicInfo.bookName, basicInfo.authorName, basicInfo.imgUrl, true);
    }

    /**
     * A missing current chapter counts as "not short of money". A missing ad helper counts as "no
     * ad showing".
     */
    private void updateReadingTimer() {
        if (readingTimer != null) {
            ensureBookId();

            BookChapterInfo b = getCurrentChapterInfo();
            boolean showFlag = adHelper2 != null ? adHelper2.isAdShowing() : false;

            readingTimer.update(archivePath, b != null && !b.hasEnoughMoney(),
                    showFlag);
        }
    }

    /**
     * Writes the status into the first entry of the cached 20018 response kept at the preview
     * path. A missing file leaves everything untouched. Any failure, including an empty entry
     * list, ends in the catch before the write runs, so the file keeps its old contents.
     */
    public static void updateStoredChapterStatus(BookChapterInfo bookChapterInfo, int status) {
        try {
            String rawPath = bookChapterInfo.filePath;
            String transPath = PreviewChapterCache.toPreviewNdPath(rawPath);
            File file = new File(transPath);
            if (!file.exists())
                return;

            byte[] contentBytes = FileUtil2.readFile(transPath);
            String content = new String(contentBytes);
            Response20018Wrapper response = JSON.parseObject(content, Response20018Wrapper.class);
            if (response != null) {
                List<Action_20018_Response> responseObject = response.ResponseObject;
                if (responseObject != null)
                    responseObject.get(0).status = status;
            }

            FileUtil2.writeFile(JSON.toJSONString(response).getBytes(), transPath);
        } catch (Throwable tr) {
            LogUtils.logThrowable(tr);
        }
    }

    static int getPageCounter(TextViewerActivity activity) {
        return activity.pageCounter;
    }

    static void invokeUpdateMenuState(TextViewerActivity activity, boolean state) {
        activity.updateMenuState(state);
    }

    static void invokeRefreshView(TextViewerActivity activity) {
        activity.refreshView();
    }

    /**
     * The loading indicator is dismissed before drawing settles, and its earlier state is carried
     * into the new PageMeasurer. That way the previous chapter knows it replaced a loading screen.
     * Nothing is measured or jumped to until isReady() holds.
     */
    private void switchChapterView(boolean showChapterName, boolean jumpToEnd, boolean isNeedAnim, boolean forceLoadPreChapter) {
        boolean wasLoading = false;
        autoScrollFlag = false;
        if (isLoading) {
            dismissLoading(false);
            wasLoading = true;
        }

        // Waits for any draw in progress to finish, so the PageMeasurer below does not replace
        // content while it is still being drawn.
        waitForDrawIdle();

        if (isReady()) {
            bookContent = new PageMeasurer(null);
            bookContent.setLoadingContent(wasLoading);
            jumpToPrevChapter(isNeedAnim, forceLoadPreChapter);
        }
    }

    /**
     * Applied only in orientation 1 with the orientation locked, and only if TextDraw does not
     * already have it. This avoids applying it a second time.
     */
    private void applyReadMode() {
        if (textDraw != null
                && ReadSettings.getInstance().getReadOrientation() == 1 && ReadSettings.getInstance().isOrientationLocked()
                && !BitmapUtil.isOrientationApplied(textDraw)) {
            BitmapUtil.applyOrientation(textDraw, 2);
        }
    }

    static int getReadState(TextViewerActivity activity) {
        return activity.readState;
    }

    static void invokeHandleCloseLink(TextViewerActivity activity) {
        activity.handleCloseLinkAndFinish();
    }

    static void invokeLoadChapterFile(TextViewerActivity activity, BookChapterInfo info, ReadChapterViewModel model, int first, int second) {
        activity.loadChapterFile(info, model, first, second);
    }

    private void fetchReadInfo() {
        if (TextUtils.isEmpty(archivePath))
            return;

        NetRequest.Builder builder = new NetRequest.Builder();
        builder.put("bid", archivePath);
        String url = builder.buildUrl(80009);
        if (!TextUtils.isEmpty(url)) {
            httpHelper.create().responseType(Response_80009.class).url(url).protocol(80009).useCache(true).callback(new HttpCallback<BaseData<Response_80009>>() {
                @Override
                public void onPulled(@Nullable BaseData<Response_80009> ndData) {
                    // The comment badge changes only for a non-zero count, and anything above 99
                    // is shown as "99+". For example, 150 gives "99+" and 42 gives "42".
                    if (ndData.StatusCode == 10000) {
                        Response_80009 response = ndData.get();
                        if (response.newCommentCount != 0) {
                            if (response.newCommentCount > 99)
                                updateBookInfoCount("99+");
                            else
                                updateBookInfoCount("" + response.newCommentCount);
                        }

                        // Books without robot voice have their listen entry disabled in the bottom
                        // menu.
                        if (!response.HasRobotVoice) {
                            setHasRobot(TextViewerActivity.this, Boolean.FALSE);
                            BottomMenuHelper.setListenEnabled(getMenuPanel(TextViewerActivity.this), false);
                        }
                        if (getBookInfoPanel(TextViewerActivity.this) != null) {
                            getBookInfoPanel(TextViewerActivity.this).update(response);
                        }
                        BitmapUtil.addToShelfNum = response.addToShelfNum;
                        setTitleText(TextViewerActivity.this, response.closeLink);
                        if (!TextUtils.isEmpty(response.inviteFriendsCodeLink)) {
                            setLastQuery(TextViewerActivity.this, response.inviteFriendsCodeLink);
                        }
                        if(adBanner != null) {
                            adBanner.setLink(response.jiFenLink);
                        }
                        setPendingBookId(TextViewerActivity.this, response.rewardUrl);
                    }
                }

                @Override
                public void onError(int i, @Nullable Throwable tr) {
                    ToastUtil.show(ResourceUtil.getString(com.tormelin.commonlib.R.string.no_net_toast));
                }
            }).execute();
        }
    }

    private void buyChapter(int currentPage, int buyNum) {
        requestChapterBuy(currentPage, buyNum, null);
    }

    static CommonDialog getCommonDialog(TextViewerActivity activity) {
        return activity.commonDialog;
    }

    static void invokeLoadBuyChapters(TextViewerActivity activity, BookChapterInfo info, ArrayList list) {
        activity.loadBuyChapters(info, list);
    }

    static void invokeUpdateReadingTimer(TextViewerActivity activity) {
        activity.updateReadingTimer();
    }

    /**
     * A key that was never written counts as true, so the wizard shows until it is stored as
     * false.
     */
    private boolean shouldShowTopWizard() {
        SharedPreferences sp = PreferenceStore.Factory.INSTANCE.getPreferences("menu_top_wizard", MODE_PRIVATE);
        return sp.getBoolean("menu_top_wizard", true);
    }

    /**
     * Only acts on the chapter that is currently shown. A chapter for another index is ignored, so
     * late retries for a page the reader has left do nothing.
     */
    private void ensurePreviewLoaded(final BookChapterInfo chapter, final int count) {
        if (chapter == null)
            return;

        if (currentBookChapter != null && chapter.chapterIndex != currentBookChapter.chapterIndex)
            return;

        // While the chapter id is still empty, calls with count 0 through 5 reschedule themselves
        // 500 ms apart. The call reached with count 6 returns at once.
        if (count > 5) {
            return;
        }

        String chapterId = chapter.getChapterId();

        if (StringUtil.isEmpty(chapterId)) {
            delayWork(new Runnable() {
                @Override
                public void run() {
                    retryPreviewLoad(TextViewerActivity.this, chapter, 1 + count);
                }
            }, 500L);
            return;
        }

        // The 200186 data is only fetched for a preview chapter the reader cannot afford. For any
        // other chapter it is cleared, so stale purchase data is not shown.
        if (chapter.hasPreview() && !chapter.hasEnoughMoney()) {// 试读章节并且没有足够的钱购买
            NetRequest.Builder builder = new NetRequest.Builder();
            builder.put("bookId", chapter.bookId);
            builder.put("chapterId", chapterId);

            WeakReference<TextViewerActivity> reference = new WeakReference<>(this);

            httpHelper.create().responseType(Response_200186.class).params(builder).protocol(200186).useCache(true).callback(new HttpCallback<BaseData<Response_200186>>(){

                @Override
                public void onPulled(BaseData<Response_200186> baseData) {
                    if (baseData == null)
                        return;

                    // The response can arrive after the activity is gone. It is looked up through
                    // the weak reference and dropped if it was destroyed.
                    TextViewerActivity activity = reference.get();
                    if (FrameUtil.isActivityDestroyed(activity))
                        return;

                    if (baseData.StatusCode == 10000) {
                        updateChapterFromResponse(activity, chapter, baseData.get());
                    } else {
                        ToastUtil.show(baseData.Description);
                    }
                }

                @Override
                public void onError(int i, @Nullable Throwable throwable) {

                }
            }).execute();
        } else {
            chapter.response200186 = null;
        }
    }

    static CommonDialog.DialogListener getDialogListener(TextViewerActivity activity) {
        return activity.dialogListener;
    }

    static void invokeShowPreviewIfNeeded(TextViewerActivity activity) {
        activity.showPreviewIfNeeded();
    }

    static void invokeAddCurrentNote(TextViewerActivity activity) {
        activity.addCurrentNote();
    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1111);
    }

    /**
     * Rounds and then clamps to the 12–30 range. For example, 11.4 gives 12, 29.6 gives 30, 30.5
     * rounds to 31 and gives 30, and 12.5 gives 13.
     */
    private int clampFontSize(float source) {
        int result = Math.round(source);

        if (result > 30)
            return 30;

        if (result < 12)
            return 12;

        return result;
    }

    /**
     * Preloads the score only for non-preview chapters that have no score yet. Calling it again
     * after a load has finished does nothing.
     */
    private void preloadResponse9085(BookChapterInfo chapterInfo) {
        if (chapterInfo == null)
            return;
        if (chapterInfo.hasPreview()) {
            return;
        }
        if (chapterInfo.response9085Data != null)
            return;
        // 预加载评分
        loadResponse9085(chapterInfo, 0);
    }

    private void showChapterDiscount(BookChapterInfo currentBookChapterInfo) {
        new WeakReference<>(this);
        PopPriceDiscountVo vo = currentBookChapterInfo.getChapterDiscountInfo();
        if (vo != null) {
            ChapterDiscountInfoDialog.show(this, vo, currentBookChapterInfo);
        }
    }

    static RangeSeekBar getSeekBarView(TextViewerActivity activity) {
        return activity.seekBarView;
    }

    static void invokeCancelNotification(TextViewerActivity activity) {
        activity.cancelNotification();
    }

    static void invokeRetryBuyStatus(TextViewerActivity activity, int first, int second) {
        activity.retryBuyStatus(first, second);
    }

    /*
     * 获取9085数据
     * */
    private void loadResponse9085(final BookChapterInfo chapterInfo, final int retryCount) {
        if (chapterInfo == null)
            return;

        if (chapterInfo.hasPreview())
            return;

        if (chapterInfo.response9085Data != null)
            return;

        // 章节id没有内容时等待1秒
        if (StringUtil.isEmpty(chapterInfo.getChapterId()) && retryCount < 3) {
            WeakReference<TextViewerActivity> activityReference = new WeakReference<>(this);
            ThreadHelper.postDelayedOnMain(() -> {
                        TextViewerActivity activity = activityReference.get();
                        if (ActivityUtils.isDestroyed(activity))
                            return;

                        retryScoreLoad(activity, chapterInfo, retryCount + 1);
                    },
                    1000L
            );
            return;
        }

        WeakReference<TextViewerActivity> reference = new WeakReference<>(this);

        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Response9085Data data = ChapterScoreLoader.loadScore(chapterInfo.bookId, chapterInfo.getChapterId());

                // Another load may have filled the score while this request ran. The first result
                // is kept and this one is discarded.
                if (chapterInfo.response9085Data != null)
                    return;

                // A null result leaves response9085Data unset, so a later preload can try again.
                if (data != null) {
                    chapterInfo.response9085Data = data;
                    chapterInfo.newResponseUpdate = true;

                    Activity activity = reference.get();
                    if (activity == null)
                        return;

                    // 异步获取完成之后，再通知前台展示
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The activity is looked up again on the UI thread, because it may
                            // have been released between posting and running.
                            TextViewerActivity activity1 = reference.get();
                            if (activity1 == null)
                                return;

                            onScoreDataLoaded(activity1, chapterInfo);
                        }
                    });
                }
            }
        });
    }

    /**
     * Wraps the handler so it is removed, by returning false, once the activity is collected,
     * finishing or destroyed. Otherwise the wrapped handler's own return value decides whether it
     * stays registered. A null handler registers nothing.
     */
    private void addIdleHandlerSafely(MessageQueue.IdleHandler idleHandler) {
        WeakReference<TextViewerActivity> reference = new WeakReference<>(this);

        if (idleHandler != null)
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    if (reference.get() == null)
                        return false;

                    if (isFinishing() || isDestroyed())
                        return false;

                    return idleHandler != null ? idleHandler.queueIdle() : false;
                }
            });
    }

    /**
     * Ignored while a page animation runs, so the menu state cannot change in the middle of a
     * turn.
     */
    private void expandMenu() {
        TextDraw draw = textDraw;
        if (draw != null && draw.isAnimating()) {
            return;
        }
        readSettings.setMenuExpanded(true);
        menuExpanded = true;
        finishReadingSession();
    }

    static boolean isAutoPlayFlag(TextViewerActivity activity) {
        return activity.autoPlayFlag;
    }

    static void invokeUpdateResponse9085(TextViewerActivity activity, BookChapterInfo info, Response9085Data data) {
        activity.updateResponse9085(info, data);
    }

    static void invokeSaveReadState(TextViewerActivity activity, ReadState state) {
        activity.saveReadState(state);
    }

    /**
     * Passing the same instance that is already stored does nothing. Otherwise the score is stored
     * on an executor thread, and the UI is notified afterwards on the main thread.
     */
    private void updateResponse9085(BookChapterInfo bookChapterInfo, Response9085Data response9085Data) {
        if (bookChapterInfo == null) {
            return;
        }
        if (bookChapterInfo.response9085Data == response9085Data) {
            return;
        }
        WeakReference<TextViewerActivity> reference = new WeakReference<>(this);
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                bookChapterInfo.response9085Data = response9085Data;
                bookChapterInfo.newResponseUpdate = true;

                TextViewerActivity activity = reference.get();
                if (activity == null)
                    return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextViewerActivity activity1 = reference.get();
                        if (activity1 == null)
                            return;

                        onScoreDataLoaded(activity1, bookChapterInfo);
                    }
                });
            }
        });
    }

    private void loadChapter(BookChapterInfo bookChapterInfo) {
        loadChapterWithRetry(bookChapterInfo, 0);
    }

    /**
     * Without a current chapter, the note is neither saved nor attached. Any failure is logged,
     * and the notes are not redrawn.
     */
    private void addCurrentNote() {
        try {
            BookNoteBean noteBean = BookManager.getCurrentNote();
            long start = noteBean.getStartOffset();
            long end = noteBean.getEndOffset();
            BookChapterInfo info = getCurrentChapterInfo();
            if (info == null) {
                return;
            }
            saveNote(noteBean.getNoteId(), start, end, info);
            info.addNoteBean(noteBean);
            textDraw.refreshNotes();
        } catch (Exception e) {
            LogUtil2.logError(e);
        }
    }

    static CacheTask getCacheTask(TextViewerActivity activity) {
        return activity.cacheTask;
    }

    static NoteMenu invokeShowNoteMenu(TextViewerActivity activity, int position, BookNoteBean noteBean) {
        return activity.showNoteMenu(position, noteBean);
    }

    static void invokeObserveChapterChange(TextViewerActivity activity, ReadChapterViewModel model) {
        activity.observeChapterChange(model);
    }

    /**
     * Refreshes the page twice, after 3 and then 5 seconds, for non-preview chapters. Preview
     * chapters and a missing TextDraw or chapter are skipped.
     */
    private void schedulePageRefresh() {
        if (textDraw == null) {
            return;
        }
        BookChapterInfo info = getCurrentChapterInfo();
        if (info == null) {
            return;
        }
        if (info.hasPreview()) {
            return;
        }
        refreshPageDelayed(info, 3000);
        refreshPageDelayed(info, 5000);
    }

    /**
     * Like expandMenu, it is ignored during a page animation. main_menu2 is laid out again so the
     * collapsed size takes effect.
     */
    private void collapseMenu() {
        TextDraw draw = textDraw;
        if (draw != null && draw.isAnimating()) {
            return;
        }
        readSettings.setMenuExpanded(false);
        findViewById(R.id.main_menu2).requestLayout();
        menuExpanded = false;
        finishReadingSession();
    }

    static boolean getSkipKeyGuide(TextViewerActivity activity) {
        return activity.isSkipKeyGuide;
    }

    static void invokeShowReturnMessage(TextViewerActivity activity) {
        activity.showReturnMessage();
    }

    static void invokeUpdateBookInfoCount(TextViewerActivity activity, String count) {
        activity.updateBookInfoCount(count);
    }

    /**
     * The existing factory is reused when it belongs to the same book, compared without regard to
     * case. Otherwise the reading timer is bound to the current book before a new factory is
     * built.
     */
    private ReadChapterViewModelFactory createViewModelFactory() {
        if (!TextUtils.isEmpty(archivePath)) {
            ReadChapterViewModelFactory factory = this.mViewModelFactory;
            if (factory != null && archivePath.equalsIgnoreCase(factory.getBookId())) {
                return this.mViewModelFactory;
            }
        }
        readingTimer.bind(archivePath, readFrom);
        return new ReadChapterViewModelFactory(archivePath, new ReadChapterViewModel.ChapterLoadCallback() {
            @Override
            public void onLoaded(ChapterLoader.Result data) {}

            @Override
            public void onJump(OnlineHanderObject handerObj) {
                TextDraw draw = TextViewerActivity.this.textDraw;
                if (draw != null) {
                    draw.setWaiting(false);
                }
                PopupWindow popup = TextViewerActivity.this.contentPopupManager;
                if (popup != null && popup.isShowing()) {
                    TextViewerActivity.this.contentPopupManager.dismiss();
                }
                if (handerObj != null) {
                    Intent intent = new Intent(TextViewerActivity.this, TextViewerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", handerObj.getPath());
                    bundle.putBoolean("key_auto_scroll", handerObj.isAutoScroll());
                    bundle.putInt("key_auto_playbook", handerObj.getAutoPlayBookState());
                    // A jump to the previous part is passed as -1, and any other jump as -2.
                    bundle.putInt("key_jump_state", handerObj.isJumpToPrev() ? -1 : -2);
                    bundle.putString("from", TextViewerActivity.this.fromSource);
                    bundle.putInt("chapterIndex", handerObj.chapterIndex);
                    bundle.putString("siteID", TextViewerActivity.this.siteId);
                    bundle.putString("bookID", TextViewerActivity.this.archivePath);
                    // The long offset is narrowed to int here. Values above Integer.MAX_VALUE
                    // would wrap.
                    bundle.putInt("sectOffset", (int) handerObj.offset);
                    intent.putExtra("siteFlag", 1);
                    intent.putExtra("ro", true);
                    intent.putExtras(bundle);
                    TextViewerActivity.this.openBook(null, intent);
                }
            }
        });
    }

    /**
     * The refresh is posted on the TextDraw view and holds the activity only weakly. It is skipped
     * if the activity was destroyed in the meantime.
     */
    private void refreshPageDelayed(BookChapterInfo bookChapterInfo, int delayTime) {
        if (bookChapterInfo == null) {
            return;
        }
        if (textDraw == null) {
            return;
        }
        WeakReference<TextViewerActivity> reference = new WeakReference<>(this);
        textDraw.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextViewerActivity activity = reference.get();
                if (activity == null) {
                    return;
                }
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                // Page state is reset before the setting scheme is applied, so the refresh lays
                // out pages again with the current settings.
                activity.pageHelper.reset();
                SettingSchemeHelper.apply();
                activity.refreshPage(false);
            }
        }, delayTime);
    }

    /**
     * With an empty chapter id, this retries once per second for retryCount 0 through 3 and gives
     * up on 4. Unlike loadResponse9085, it never sends a request without an id.
     */
    private void loadChapterScore(BookChapterInfo chapterInfo, ChapterScoreLoader.ScoreCallback callback, int retryCount) {
        if (chapterInfo == null) {
            return;
        }
        if (chapterInfo.hasPreview()) {
            return;
        }
        if (!StringUtil.isEmpty(chapterInfo.getChapterId())) {
            // Once an id exists, loading happens asynchronously on bookHandler, and the result is
            // delivered through the callback.
            ChapterScoreLoader.loadScoreAsync(chapterInfo, bookHandler, callback);
        } else {
            if (retryCount > 3) {
                return;
            }
            WeakReference<TextViewerActivity> reference = new WeakReference<>(this);
            ThreadHelper.postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    TextViewerActivity activity = reference.get();
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }
                    retryChapterScore(activity, chapterInfo, callback, retryCount + 1);
                }
            }, 1000L);
        }
    }

    /**
     * Orientation 0 reads the vertical location and index, and orientation 1 reads the horizontal
     * ones. Other values read neither. Failures are only logged at debug level.
     */
    private void syncReadLocation() {
        try {
            int readOrientation = readSettings.getReadOrientation();
            if (readOrientation != 0) {
                if (readOrientation == 1) {
                    textDraw.getShowLocation_h();
                    textDraw.getIndex_h();
                }
            } else {
                textDraw.getReadLocation();
                textDraw.getIndex();
            }
            ensureBookId();
        } catch (Exception e) {
            LogUtil2.logDebug(e);
        }
    }
}
