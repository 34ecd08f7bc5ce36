package com.tormelin.bookread.text;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.beandata.note.Response_31002;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.BookReadAssist;
import com.tormelin.bookread.ChapterDisplayInfo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.ReadConfig;
import com.tormelin.bookread.TextReadManager;
import com.tormelin.bookread.common.ScreenUtils;
import com.tormelin.bookread.lib.bookplayer.BookPlayer;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.note.NoteDialog;
import com.tormelin.bookread.note.db.entry.NoteEntry;
import com.tormelin.bookread.note.db.execute.NoteDbExecutor;
import com.tormelin.bookread.returnpush.ReturnPushHelper;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.Ad9085Paragraph;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.PageDisplay;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.bookread.text.textpanel.TextPageController;
import com.tormelin.bookread.text.warehouse.ChapterWarehouse;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.bookread.util.ReadUtils;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.bookread.viewmodel.factory.ReadChapterViewModelFactory;
import com.tormelin.common.ChapterFileTask;
import com.tormelin.common.download.DownloadManager;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.frame.activity.DayModeHost;

import java.io.File;
import java.util.Observer;

public class TextViewerActivity extends ViewerActivity implements WarehouseListener, PageBackground.ReadBgListener, ChapterLoadListener, ReadUtils.Listener, Observer, AdAppTracker.AdCallback, ReadMenuListener, DayModeHost, ChargeBuyNowCallback {
    private final static boolean DEBUG = AppConfig.DEBUG;
    public static final int ACTION_RECHARGE = -4;
    public static final int ACTION_LOGIN = -6;
    public final static int ACTION_BUY = -8;
    public final static int ACTION_SHARE = -12;

    /******页面刷新相关常量定义*****/
    private static final int MSG_REFRESH_VIEW = 100001;
    private static final int MSG_CHAPTER_INIT = 100002;
    private static final int DELAY_MS = 2000;
    private static final int STATE_NONE = 0;
    private static final int STATE_PENDING = 2;
    public static final String CHAPTER_NAME_KEY2 = "chapterName";
    public static final String CHAPTER_ID_KEY = "chapterId";
    public static final int MODE_AUTO_PLAY = 2;
    public static final int REQUEST_PAY = 9;
    public static final int REQUEST_SHARE = 11121;

    public static final String READ_USER_DO_URL_FORMAT = "ndaction:readuserdo(%s?actionid=40019&bookid=%s,34)";
    private static final String CLOSE_LINK_EXECUTED_KEY = "KEY_CLOSE_LINK_EXCUTED";
    public static final int REQUEST_JUMP = 12;
    private static final int DEFAULT_DELAY_MS = 4301;
    public static final int PAGE_TYPE_FOUR = 4;
    public static final int PAGE_TYPE_SIX = 6;
    public static final int MSG_RELOAD_CHAPTER = 100007;

    private ChapterWarehouse.LoadParams pendingLoadParams;
    TextViewBannerHolder bannerHolder;
    BookChapterInfo currentBookChapter;
    private Runnable pendingRunnable;
    private BookReadAssist bookReadAssist;
    ChapterWarehouse chapterWarehouse;
    ChapterLoader chapterLoader;
    protected int currentState;
    private ReadingTimeAccumulator readingTimer;
    private boolean hasReadBefore;
    public boolean autoScroll2;
    public int listenState;
    private NoteDialog noteDialog;
    public long lastReadTime;
    private ReadChapterViewModelFactory viewModelFactory;
    private TextView statusText;
    private StatePanelView statePanelView;
    private ReturnPushHelper returnPushHelper;
    FlowController flowController;
    public TextDraw textDraw = null;
    private int lastIndex = 0;
    private long lastLocation = 0L;
    private volatile boolean isLoading = false;
    private TextView chapterPercentText = null;
    private View emptyView = null;
    private View hintBarEnd = null;
    private boolean firstResume = true;
    private Bundle savedState = null;
    private Bundle mRestoredState = null;
    private BookPlayer bookPlayer = null;
    public int pageMode = 0;
    private TextPageController pageController = null;
    private boolean isAudioWaiting = false;
    private boolean pendingRestart = false;
    private boolean isFirstChapter = false;
    private int chapterState;
    ReadSettings readSettings;
    private View.OnClickListener backClickListener;
    private View.OnClickListener catalogClickListener;
    private Handler uiHandler;
    private View.OnClickListener listenClickListener;
    int menuState;
    private View.OnClickListener otherHeadClickListener;
    private View.OnClickListener otherEndClickListener;
    private Handler animHandler;
    private Handler chargeHandler;
    private Handler adjustScrollHandler;
    private Handler animHandler2;
    private boolean isBatchDownloading;
    private int savedPageIndex;
    private boolean hasShownGuide;
    private View.OnClickListener settingClickListener;
    private View.OnClickListener nightModeClickListener;
    private View.OnClickListener brightnessClickListener;
    private View.OnClickListener fontClickListener;
    private View.OnClickListener shareClickListener;
    private View.OnClickListener commentClickListener;
    private ReadActionPanel.Callback readActionCallback;

    public boolean isNotLocalBook() {
        return !StringUtil.isLocal(archivePath);
    }

    public void showParaComment(String chapterId, int pindex, Rect area, String content) {
        if (TextUtils.isEmpty(archivePath)) {
            return;
        }
        // 如果ID为空则说明没有打开书籍，不处理
        if (TextUtils.isEmpty(archivePath))
            return;

        BookChapterInfo c = chapterWarehouse.getChapterById(chapterId);
        if (c == null)
            return;

        Response_31002.Response_31002_Item info = c.getParaCommentData(pindex);
        if (info == null) {
            return;
        }

        dismissLoading(false);
        textDraw.offsetArea(area);

        int[] location = new int[2];
        textDraw.getLocationOnScreen(location);

        int[] screenSize = new int[2];
        screenSize[0] = textDraw.getWidth();
        screenSize[1] = textDraw.getHeight();
        // One dialog is reused across paragraphs and only refreshed with the new data.
        if (noteDialog != null) {
            noteDialog.setScreenSize(screenSize);
            noteDialog.update(info, chapterId, info.pIndex, content);
            noteDialog.refresh();
        } else {
            noteDialog = new NoteDialog(this, info, archivePath, chapterId, info.pIndex, content, screenSize);
        }
        // The dialog is anchored at the centre of the paragraph area. The y value adds the view's
        // screen top. For an area from left 100 to right 300, x is 200. The last argument is two
        // thirds of the area height.
        noteDialog.showAt((area.right - area.left) / 2 + area.left, (area.bottom - area.top) / 2 + area.top + location[1], area.height() * 2 / 3);
    }


    /**
     * Pages are rebuilt after saving so pagination uses the new font size.
     */
    public void setFontSize(int fontSize) {
        ReadSettings.getInstance().saveFontSize(fontSize, true);
        chapterWarehouse.refreshPages();
    }

    /**
     * 1024 is the value of FLAG_FULLSCREEN. Attributes are written only when the flag actually
     * changes.
     */
    public void applyFullScreenFlags() {
        if (readSettings.isFullScreen()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            int windowFullscreenFlag = params.flags;
            if ((windowFullscreenFlag & 1024) != 1024) {
                windowFullscreenFlag |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                params.flags = windowFullscreenFlag;
                getWindow().setAttributes(params);
            }
            // In full screen the text view gets no padding. Otherwise its top is padded by the
            // status bar height so text is not drawn under the bar.
            findViewById(R.id.textbrowseview).setPadding(0, 0, 0, 0);
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            int windowFullscreenFlag = params.flags;
            if ((windowFullscreenFlag & 1024) == 1024) {
                windowFullscreenFlag &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                params.flags = windowFullscreenFlag;
                getWindow().setAttributes(params);
            }

            // Layout-no-limits is cleared so the window stays within the status bar area when not
            // full screen.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            findViewById(R.id.textbrowseview).setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    public void applyStoredSysOption() {
        boolean isSys = ReadSettings.getInstance().isSysOptionOn();
        applySysUiOption(isSys);
    }

    public BookChapterInfo getCurrentChapterInfo() {
        BookChapterInfo c = null;
        if (chapterWarehouse != null) {
            c = chapterWarehouse.getCurrentChapter();
        }
        return c;
    }

    public boolean isArchiveBook() {
        return isExtension(".epub") || isExtension(".chm") || isExtension(".rar") || isExtension(".zip");
    }

    /**
     * Returns an empty string when no warehouse or current chapter exists.
     */
    public String getCurrentChapterName() {
        BookChapterInfo c = null;
        if (chapterWarehouse != null) {
            c = chapterWarehouse.getCurrentChapter();
        }
        if (c == null)
            return "";
        return c.chapterName;
    }

    public boolean canShowAd() {
        return true;
    }

    public void goToIndex(int index) {
        applyReadingMode(index);
    }

    public void redrawTextView() {
        textDraw.requestRedraw();
        textDraw.invalidate();
    }

    /**
     * 触发朗读
     */
    public void onReadActionTriggered() {
        // Reading does not start when this check fails.
        if (!BitmapUtil.isAllowed(65809, 1000))
            return;
        // Loading and auto-scroll are stopped before read-aloud starts.
        if (isLoading || autoScroll2) {
            dismissLoading(false);
            stopRolling();
        }

        // A player already in state 2 is left alone.
        if (bookPlayer != null && bookPlayer.getState() == 2) {
            return;
        }

        hideBottomPanels();
        resumeAudioPlayback(true);
    }

    public String resolveFilePath(String filePath) {
        return null;
    }

    public String resolveBookUrl(String bookId) {
        return null;
    }

    public void pauseReading() {
        if (flowController != null)
            flowController.reloadCurrentBook();
    }

    public void resumeDownload() {
        if (null != flowController)
            flowController.clearAdapter();
    }

    public boolean isLoadingChapter() {
        return isBatchDownloading;
    }

    public boolean isPageNotReady() {
        if (textDraw == null) {
            return false;
        }
        return textDraw.isSelectable();
    }

    public void startTiming() {
        readingTimer.setRunning(true);
    }

    void resetReadingTimer() {
        if (readingTimer != null) {
            readingTimer.reset();
        }
    }

    public void stopTiming() {
        readingTimer.setRunning(false);
    }

    public void setTimingVisible(boolean visible) {
        if (readingTimer != null) {
            readingTimer.setVisible(visible);
        }
    }

    /**
     * A null chapter is ignored. Otherwise the current chapter fields are updated before listeners
     * and the timer are told about it.
     */
    public void showChapter(BookChapterInfo c) {
        if (c == null)
            return;
        currentBookChapter = c;
        chapterIndex = c.chapterIndex;
        lastLoadedIndex = c.chapterIndex;
        chapterName = c.chapterName;
        if (DEBUG) {
            LogUtil2.d("onNewChapterShowing" + c.chapterIndex);
        }
        ChapterDisplayInfo displayInfo = new ChapterDisplayInfo();
        displayInfo.setPaid(isChapterPaid());
        displayInfo.setLocked(isListenMode());
        TextReadManager.instance.notifyChapterChanged(this, c, displayInfo);
        recordChapterAccess(c);
        if(readingTimer!=null) {
            readingTimer.onChapterShown(c);
        }
        if (!c.hasPreview()) {
            loadWithoutPreview(c);
        }

        // A chapter with a preview is checked against the user's balance before it is shown. On a
        // mismatch the method returns early and nothing after it runs for this chapter.
        if (c.hasPreview()) {
            if (returnPushHelper != null)
                returnPushHelper.reset();
            UserManager um = UserManager.getInstance();
            UserInfoData userInfoData = um.getUserInfo();
            if (userInfoData != null) {
                int money = c.getMoney();
                int giftMoney = c.getGiftMoney();
                long cacheTime = c.getResponseCacheTime();
                // -1 marks an unknown value, so the balance comparison runs only when all three
                // are known.
                if (money != -1 && giftMoney != -1 && cacheTime != -1) {
                    boolean moneyEqual = userInfoData.money == money && userInfoData.giftMoney == giftMoney;
                    // The cached chapter counts as stale after 1000 * 60 = 60000 ms. A balance
                    // change within that window does not trigger a reload.
                    boolean timeOut = System.currentTimeMillis() - cacheTime > 1000 * 60;
                    if (timeOut && !moneyEqual) {
                        handleMoneyChanged(c, true);
                        return;
                    }
                }
                // A preview cache refreshed after this chapter's response also forces a reload,
                // this time with false.
                long freshTime = PreviewChapterCache.getCacheTime();
                if (cacheTime != -1 && freshTime > 0 && freshTime > cacheTime) {
                    handleMoneyChanged(c, false);
                    return;
                }
            }

            if (isLoading && ReadSettings.getInstance().getPageMode() == 1) {
                postDelayedRefresh();
            }

            // chapterState keeps the first non-zero listenState. listenState is then cleared for
            // the next chapter.
            if (chapterState == 0) {
                chapterState = listenState;
            }

            listenState = 0;
            playbookEnabled = false;
            isAudioWaiting = false;
            // hasReadBefore latches to true once auto-scroll was on when a chapter was shown, and
            // it is never cleared here.
            if (!hasReadBefore) {
                hasReadBefore = autoScroll2;
            }
            autoScroll2 = false;
        } else {
            // A non-preview chapter whose file fails the validity check is handled like a stale
            // chapter.
            File file = new File(c.filePath);
            if (ClickUtils.isInvalidFile(file)) {
                handleMoneyChanged(c, false);
                return;
            }
        }
        getChapterViewModel().fetchBuyChapters();
        // 听书通知栏
        if (isListenMode()) {
            showListenNotification();
        }

        if (chapterPercentText != null) {
            chapterPercentText.setText(c.chapterName);
        }
        final ReadChapterViewModel v = getChapterViewModel();
        // Prefetching waits until the main queue is idle so it does not delay drawing the new
        // chapter. Returning false removes the handler after one run.
        postIdle(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if(v!=null){
                    v.prefetchChapters(c.chapterIndex);
                }
                return false;
            }
        });
        long languageTime = -1;
        if (PreferenceHelper.isReady) {
            languageTime = PreferenceHelper.getPrefs().getLong("LAST_LANGUAGE_CHANGE_TIME", -1);
        }
        // A preview response cached before the last language change is fetched again. languageTime
        // stays -1 when preferences are not ready, so this branch then never fires.
        if (c.hasPreview() && c.responseCacheTime > -1 && c.responseCacheTime < languageTime) {
            fetchPreviewChapter(c);
        } else {
            // A preview chapter with no response yet is fetched. Otherwise an update is only
            // scheduled.
            if (c.hasPreview() && c.response == null) {
                fetchPreviewChapter(c);
            } else {
                scheduleDelayedUpdate(c);
            }
        }
    }

    public void applyPadding(int[] padding2, View member) {
        member.setPadding(padding2[0], padding2[1], padding2[2], padding2[3]);
    }

    public void refreshPages() {
        chapterWarehouse.refreshPages();
    }

    public void applyStoredSysOptionAgain() {
    }

    void refreshBanner() {
        BookChapterInfo info = getCurrentChapterInfo();
        if (bannerHolder != null) {
            bannerHolder.updateChapter(info);
        }
        if (animHandler != null) {
            animHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Pages are rebuilt after saving so pagination uses the new paragraph spacing.
     */
    public void setParagraphSpace(int space) {
        ReadSettings.getInstance().saveParagraphSpace(space);
        chapterWarehouse.refreshPages();
    }

    /**
     * Returns null until the text view exists.
     */
    public int[] getAvailableSize() {
        if (textDraw != null) {
            return textDraw.getAvailableWH();
        }
        return null;
    }

    protected boolean restoreReadPosition() throws Exception {
        // Position sources are tried in order: a restored state that matches this book, then the
        // saved bundle, then the launch arguments. The restored state is cleared after use, so it
        // applies only once.
        long pos = 0;
        int index = 0;
        if (mRestoredState != null && isSameSavedState(mRestoredState)) {
            if (mRestoredState.getBoolean("mNoJumpAdjust", false))
                pageMode = 0;
            pos = mRestoredState.getLong("offset");
            index = mRestoredState.getInt("index");
            actualOffset = mRestoredState.getInt("actualoffset", actualOffset);
            mRestoredState = null;

        } else if (savedState != null) {// 如果保存过，直接用保存包
            pos = savedState.getLong("offset");
            index = savedState.getInt("index");
            actualOffset = savedState.getInt("actualoffset", actualOffset);
        } else {
            pos = bundleArgs.getLong("location");
            index = bundleArgs.getInt("sectOffset");
            actualOffset = bundleArgs.getInt("sectOffset");
        }

        // 设置特殊跳转
        if (pageMode == -4) {
            pos = 0;
            actualOffset = 0;
        } else if (pageMode == -1) {
            actualOffset = 0;
            if (isFirstChapter)
                pos = 0;
            else
                pos = -100;
        } else if (pageMode == -2) {
            actualOffset = 0;
            pos = 0;
        }

        // pageMode is reset here so the special jump runs only on this call.
        jumpEnabled = true;
        pageMode = 0;
        textDraw.resetScroll();

        if (DEBUG) {
            LogUtil2.d("on chapter init complete:" + currentBookChapter);
        }

        boolean tjump = true;
        // Pending load parameters take priority over every stored offset and are consumed once.
        // Visibility defaults to true when none are pending.
        if (pendingLoadParams != null) {
            actualOffset = (int) pendingLoadParams.offset;
            tjump = pendingLoadParams.visible;
            pendingLoadParams = null;
        }
        // A non-zero actualOffset wins over pos. pos is only used when actualOffset is 0.
        loadChapter(currentBookChapter, tjump, actualOffset != 0 ? actualOffset : pos);

        PageDisplay.DisplayInfoListener displayInforListener = new PageDisplay.DisplayInfoListener() {

            @Override
            public void onDataUpdated(boolean isRefresh) {
            }

            @Override
            public void onContentLongClick(View view) {
            }

            @Override
            public void onContentClick(View view) {
                if (!isChapterPaid() && !autoScroll2) {
                    runCloseDialog(TextViewerActivity.this);
                    return;
                }

                setRollingState(TextViewerActivity.this, true);

            }
        };

        textDraw.setDisplayInfoListener(displayInforListener);
        textDraw.setHistoryHandler(chargeHandler);
        textDraw.setDrawFinishHandler(animHandler);
        textDraw.setToolControlHandler(animHandler2);
        textDraw.setAdjustScrollHandler(adjustScrollHandler);

        findViewById(R.id.jumpi_head).setOnClickListener(otherEndClickListener);
        findViewById(R.id.jumpi_end).setOnClickListener(otherEndClickListener);

        findViewById(R.id.jumpother_head).setOnClickListener(otherHeadClickListener);
        findViewById(R.id.jumpother_end).setOnClickListener(otherHeadClickListener);

        emptyView = findViewById(R.id.hintbar_head);
        hintBarEnd = findViewById(R.id.hintbar_end);

        if (textDraw != null)
            textDraw.setWaiting(false);

        // From here on, later resumes are no longer treated as the first one.
        firstResume = false;
        refreshStatePanel();
        refreshStateBanner();

        showReturnMessage();

        // The loader starts only after listeners, handlers and click targets are wired.
        chapterLoader.start();

        return true;
    }

    /**
     * In page mode 0 the chapter change animates vertically, and entering from the right maps to
     * entering from the bottom. Other modes stop and release the player and use no animation.
     */
    public void overrideChapterAnim(int enterAnim, int exitAnim) {
        if (readSettings.getPageMode() == 0) {
            if (enterAnim == R.anim.in_from_right)
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            else
                overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
        } else {
            if (bookPlayer != null) {
                bookPlayer.stop(true, false);
                bookPlayer.release();
            }
            overridePendingTransition(0, 0);
        }
    }

    /**
     * The runnable is dropped silently when there is no window or decor view.
     */
    protected void postToDecorView(Runnable runnable, int inMiniSeconds) {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            getWindow().getDecorView().postDelayed(runnable, inMiniSeconds);
        }
    }

    /**
     * Types 1 and 2 always count as playable, whatever the device check returns.
     */
    public boolean isPlayBook(int type) {
        return type == 1 || type == 2 || BitmapUtil.isPlaySupported(this);
    }

    /**
     * Page mode 1 is always treated as scroll mode 2. Modes outside 0 to 3 show no toast.
     */
    public void announceScrollState(boolean isStarted) {
        int scrollMode = readSettings.getScrollMode();
        if (readSettings.getPageMode() == 1) {
            scrollMode = 2;
        }
        switch (scrollMode) {
            case 0:
                ToastUtil.show(isStarted ? R.string.start_scroll : R.string.end_scroll);
                break;

            case 1:
                ToastUtil.show(isStarted ? R.string.start_scroll : R.string.end_scroll);
                break;
            case 2:
            case 3:
                ToastUtil.show(isStarted ? R.string.start_scroll : R.string.end_scroll);
                break;
        }
    }

    public String getBookName() {
        String fileName = sourcePath;
        return fileName;
    }

    /**
     * 保存阅读记录
     */
    protected void saveReadingRecord() {
        BookChapterInfo curChapter = getCurrentChapterInfo();
        if (curChapter == null) {
            return;
        }
        cacheChapterInfo();
        BookRecord r = new BookRecord();
        r.bookId = this.archivePath;
        r.filePath = curChapter.filePath;
        r.chapterName = curChapter.chapterName;
        r.bookName = curChapter.bookName;
        if (this.textDraw != null) {
            r.offset = textDraw.getActualOffset();
        }
        r.chapterIndex = this.chapterIndex;
        r.bookType = this.bookType;
        r.subtitle = this.subtitle;
        // Empty names fall back to the book path and the share file name.
        if (TextUtils.isEmpty(r.bookName)) {
            r.bookName = getBookName();
        }
        if (TextUtils.isEmpty(r.chapterName)) {
            r.chapterName = getShareFileName();
        }
        r.fallbackPath = fallbackPath;
        // Errors while inspecting the page are ignored so the record is still saved.
        try {
            TextPage page = textDraw == null ? null : textDraw.getCurrentPage();
            // isComplete is true when the page content ends above the drawable height, or when the
            // last paragraph is an ad paragraph. It is only set when the page has paragraphs.
            if (null != page && null != page.getParagraphs() && page.getParagraphs().size() > 0) {
                float bottom = page.getEndY();
                float height = page.getDrawHeight();
                TextParagraph tp = (TextParagraph) page.getParagraphs().get(page.getParagraphs().size() - 1);
                r.isComplete = (bottom < height) || tp instanceof Ad9085Paragraph; //最后一段是广告段落时也算读完
            }
        } catch (Throwable e) {
        }

        DbExecutor.getInstance().saveRecord(r);
    }

    /**
     * 保存笔记
     */
    protected void addNote(String summary, long noteBeginLocation, long noteEndLocation, BookChapterInfo bookChapterInfo) {
        // Failures are logged and not rethrown, so a note that fails to save is dropped silently.
        // The chapter index is stored as text.
        try {
            NoteEntry entry = new NoteEntry();
            entry.bookId = bookChapterInfo.bookId;
            entry.chapterId = bookChapterInfo.getChapterId();
            entry.chapterIndex = String.valueOf(bookChapterInfo.chapterIndex);
            entry.noteBeginLocation = noteBeginLocation;
            entry.noteEndLocation = noteEndLocation;
            entry.noteContent = summary;
            entry.color = ReadConfig.noteColor;
            NoteDbExecutor.getInstance().addNote(entry, null);
        } catch (Exception e) {
            LogUtil2.log(e);
        }
    }

    @Override
    protected ViewerActivity.ReadInfo getReadInfo() {
        if (textDraw != null && statePanelView != null) {
            int mode = readSettings.getPageMode();
            if (mode == 0) {
                return new ViewerActivity.ReadInfo(textDraw.getHeadString(), textDraw.getReadLocation(), statePanelView.getPercent(), textDraw.getIndex(), textDraw.getReadChapterInfoUD());
            }
            if (mode == 1) {
                return new ViewerActivity.ReadInfo(textDraw.getHeadString_h(), textDraw.getShowLocation_h(), statePanelView.getPercent(), textDraw.getIndex_h(), textDraw.getReadChapterInfoLR());
            }
            return new ViewerActivity.ReadInfo(textDraw.getHeadString(), lastLocation, statePanelView.getPercent(), lastIndex, textDraw.getReadChapterInfoLR());
        }
        return null;
    }

    public TextPage getShowingPage() {
        if (textDraw == null) {
            return null;
        }
        return textDraw.getPage(true);
    }

    public void releaseChapterCache() {
        if (chapterWarehouse != null) {
            chapterWarehouse.syncCurrentPosition();
        }
    }

    public void prepareChapters() {
        if (chapterWarehouse != null) {
            chapterWarehouse.syncCurrentPositionOnResume();
        }
    }

    @Override
    protected void onCustomMessage(int what, Object obj, Bundle data) {
        switch (what) {
            // Message 7 downloads the current chapter. Starting the download closes this screen. A
            // cancel or success with a path reopens it through handler message 1, and an empty
            // path closes it.
            case 7: {
                showWait();
                DownloadManager.download(archivePath, chapterIndex, new ChapterFileTask.ChapterLoadCallback() {
                    @Override
                    public void onStart() {
                        hideWait();
                        finish();
                    }

                    @Override
                    public void onCancel(String extras) {
                        hideWait();
                        if (TextUtils.isEmpty(extras)) {
                            finish();
                        } else {
                            originalPath = extras;
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String filepath, String chapterName, int chapterIndex) {
                        hideWait();
                        if (TextUtils.isEmpty(filepath)) {
                            finish();
                        } else {
                            originalPath = filepath;
                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                });
                break;
            }
            case MSG_REFRESH_VIEW: {
                redrawTextView();
                break;
            }
            case MSG_CHAPTER_INIT: {
                try {
                    restoreReadPosition();
                } catch (Exception e) {
                    LogUtil2.log(e);
                }
                break;
            }
        }
    }

}
