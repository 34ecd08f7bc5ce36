package com.tormelin.bookread.text;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.CommonDialog;
import com.tormelin.bookread.lib.bookplayer.BookPlayer;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.advertise.AdController;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.PageMeasurer;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.warehouse.ChapterPageManager;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.bookread.util.ChapterNameHelper;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.common.ChapterFileTask;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.content.popupwindow.ContentPopupWindow;
import com.tormelin.content.response.WaterMark;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.DayModeHost;
import com.tormelin.net.utils.NetExecutor;
import com.jaygoo.widget.RangeSeekBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observer;

public class TextViewerActivity extends ViewerActivity implements WarehouseListener, PageBackground.ReadBgListener, ChapterLoadListener, ReadUtilsHolder.ReadUtilsListener, Observer, AdAppTracker.AdCallback, ReadMenuListener, DayModeHost, ChargeBuyNowCallback {
    public static final String BUTTON_ID_KEY = "ButtonId";
    public static Bundle pendingBundle = null;
    public static final int REQUEST_COMMON_INTERFACE_ID = 100003;
    public final static int REQUEST_JUMP = 0x000c;
    public static final int PAGE_TYPE_TWO = 2;
    public static final int PAGE_TYPE_THREE = 3;
    public static final int PAGE_TYPE_FOUR = 4;
    public static final int PAGE_TYPE_SIX = 6;
    public static final int BUY_TYPE_AD = 2;

    private static final int PAGE_TYPE_ONE = 0;
    private static final int FLAG_ONE = 1;

    private static final int REQUEST_CODE_READ = 1236;

    public static final int MSG_RETRY_LIMIT = 7;
    private static final int NO_PAGE_INDEX = -1;
    private static final int STATE_IDLE = 0;
    public static final int MSG_REFRESH_PAGE = 9;

    private static final boolean DEBUG = AppConfig.debug;

    private class ClickFlag {
        public boolean clicked;

        private ClickFlag(boolean hasClicked) {
            this.clicked = hasClicked;
        }
    }

    TextViewBannerHolder bannerHolder;
    BookChapterController flowController;

    private Handler animHandler;
    ContentPopupWindow popupWindow;
    private CommonDialog commonDialog;

    private ReadTopMenu bookInfoPanel;
    private ReaderMenu readerMenu;
    ReadSettings readSettings;
    ChapterPageManager chapterWarehouse;
    private ReadSettingController bannerRefresher;
    private AdController adController;
    private ReadingExitPopupManager adHelper2;
    private StatePanelView statePanel;
    private StateBannerView stateBanner;
    private String currentBookId;
    private String lastQuery;
    private Button menuButton;
    private ImageView revokeButton;
    public TextDraw textDraw = null;
    private int currentIndex = 0;
    private long readLocation = 0;
    private volatile boolean isLoading = false;
    private int currentSettingState;
    private RangeSeekBar seekBar = null;
    private View jumpPanel = null;
    private TextView pageNumberText = null;
    private float brightnessValue = 0.0f;
    private Runnable hideRunnable;
    private Runnable pendingRunnable;
    private Animation showToolAnimation = null;
    private Animation bottomMenuShowAnim = null;
    private View emptyView = null;
    private boolean firstResume = true;
    private int pendingPageIndex = 0;
    private int pendingOffset = 0;
    private SparseBooleanArray selectedStates = new SparseBooleanArray();

    private int noteButtonHeight = -1;

    private boolean mIsLoadingChapter = false;
    private BookPlayer bookPlayer = null;

    public int pageMode = 0;

    private PageMeasurer bookContent = null;
    private boolean afterNotchTip;

    private int lastChapterIndex = -1;
    private boolean isAudioWaiting = false;

    private boolean isNoteShowing = false;

    private ChapterNameHelper chapterNameHelper = new ChapterNameHelper();

    private boolean autoScrollEnabled = true;

    private String pendingBookId = null;
    private String pendingBookId2 = null;

    public boolean autoReading;

    boolean isAutoScroll = true;
    private boolean isStatedfor;
    private boolean isBookLoading;
    private int chapterState;
    private final int fixedValue;
    private Runnable afterAdAction;
    private DialogInterface.OnClickListener mDialogClickListener;
    private View.OnClickListener bookmarkClickListener;
    private View.OnClickListener menuClickListener2;

    /**
     * Runs on a NetExecutor thread. Drawing calls go through textDraw and the handlers, and view
     * changes are posted with runOnUiThread, so the loop can sleep without blocking the UI.
     */
    private void runAutoScrollLoop() {
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (TextViewerActivity.this.textDraw != null) {
                    TextViewerActivity.this.readLocation = (int) textDraw.getNextLineOffset();
                }

                // In modes other than 1, a next-line offset of -1 means there is nowhere left to
                // scroll. Message 1 goes to the second handler and the loop never starts. This
                // return comes before the try, so autoReading is not cleared and the indicator is
                // not touched.
                if (TextViewerActivity.this.readSettings.getReadMode() != 1 && TextViewerActivity.this.readLocation == -1) {
                    TextViewerActivity textViewerActivity = TextViewerActivity.this;
                    getAnimHandler2(textViewerActivity).sendEmptyMessage(1);
                    return;
                }

                try {
                    int ms = TextViewerActivity.this.readSettings.getAutoReadInterval();
                    boolean isSuccess = true;
                    int autoRunType;
                    autoRunType = TextViewerActivity.this.readSettings.getAutoReadType();

                    setAutoPlayFlag(TextViewerActivity.this, true);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            TextViewerActivity.this.setLoadingIndicator(true);
                        }
                    });

                    int skipPixel = 1;
                    while (isAutoReadRunning(TextViewerActivity.this)) {
                        // When the reset check passes, the interval and step are read again from
                        // settings, so changes apply while auto reading runs.
                        if (consumeResetFlag(TextViewerActivity.this)) {
                            ms = TextViewerActivity.this.readSettings.getAutoReadInterval();
                            if (autoRunType == 0) {
                                // results[0] is the step in pixels and results[1] the interval in
                                // ms. They are only used for type 0; other types step by 1 here.
                                int[] results = computeScrollPos(TextViewerActivity.this, ms);
                                ms = results[1];
                                skipPixel = results[0];
                            } else {
                                skipPixel = 1;
                            }
                            setAutoPlayFlag(TextViewerActivity.this, false);
                        }
                        // sleep in 100 ms steps so that stopping takes effect quickly
                        for (int t = 0; t < ms / 100; t++) {
                            // Any return inside the try still runs the finally block, which clears
                            // autoReading and hides the loading indicator.
                            Thread.sleep(100);
                            if (TextViewerActivity.this.textDraw == null
                                    || !isAutoReadRunning(TextViewerActivity.this)) {
                                return;
                            }
                        }
                        // Sleeps the part of the interval left after the 100 ms steps. For
                        // example, 350 ms gives three checked 100 ms sleeps and then a single 50
                        // ms sleep.
                        if (ms % 100 != 0) {
                            Thread.sleep(ms % 100);
                        }

                        if (TextViewerActivity.this.textDraw != null
                                && isAutoReadRunning(TextViewerActivity.this)) {
                            // Message 0 is sent before every move, and only while textDraw exists
                            // and auto reading is still running.
                            getAnimHandler(TextViewerActivity.this).sendEmptyMessage(0);
                        } else {
                            return;
                        }
                        // Type 0 moves by pixels, 1 by lines, 2 by pages, and 3 hands over to
                        // textDraw's pending events. Any other type clears the auto scroll flag.
                        switch (autoRunType) {
                            case 0:
                                isSuccess = TextViewerActivity.this.textDraw
                                        .moveByDistance(skipPixel);
                                break;
                            case 1:
                                // A next-line offset of 0 keeps the previous step, so the line
                                // height from the last round is reused.
                                int godegree = (int) TextViewerActivity.this.textDraw.getNextLineOffset();
                                if (godegree != 0) {
                                    skipPixel = godegree;
                                }
                                if (isDebugLogEnabled()) {
                                    LogUtil2.d("skipPixel:" + skipPixel);
                                }
                                if (skipPixel == -1) {
                                    getAnimHandler2(TextViewerActivity.this).sendEmptyMessage(1);
                                    isSuccess = false;
                                    break;
                                }
                                // scroll one line in three steps: a fast part, a second part and the rest
                                int fastgo = skipPixel * 20 / 45;
                                // The fast part is never below 5 pixels. For a 45-pixel line it is
                                // 45*20/45 = 20, the second part is also 20, and the rest is
                                // 45-20-20 = 5. For 90 the parts are 40, 40 and 10. The three add
                                // up to skipPixel unless the fast part was raised to 5.
                                if (fastgo < 5) {
                                    fastgo = 5;
                                }
                                // Computed before any scrolling, from the original skipPixel, so
                                // it does not depend on how far the first two parts moved.
                                int slowgo = skipPixel - fastgo
                                        - skipPixel * 20 / 45;
                                if (TextViewerActivity.this.textDraw
                                        .autoScrollBy(fastgo)) {
                                    Thread.sleep(120);
                                } else {
                                    isSuccess = false;
                                    break;
                                }
                                isSuccess = TextViewerActivity.this.textDraw
                                        .autoScrollBy(skipPixel * 20 / 45);

                                if (isSuccess) {
                                    Thread.sleep(100);
                                } else {
                                    break;
                                }
                                isSuccess = TextViewerActivity.this.textDraw
                                        .moveByDistance(slowgo);
                                break;
                            case 2:
                                isSuccess = TextViewerActivity.this.textDraw
                                        .scrollToNextPage();
                                Thread.sleep(100);
                                break;
                            case 3:
                                isSuccess = TextViewerActivity.this.textDraw
                                        .handlePendingEvents(false);
                                Thread.sleep(100);
                                break;
                            default:
                                setAutoScrollFlag(TextViewerActivity.this, false);
                                break;
                        }
                        if (!isSuccess) {
                            // keep going when the current chapter is not the last one and has no preview
                            BookChapterInfo current = chapterWarehouse.getCurrentChapterChecked(true);
                            // The chapter count comes from the view model's cached chapter list.
                            // If that value is null, this throws, the catch below logs it, and
                            // auto reading ends.
                            int chapterCount = ((BookChapterData.BookChapterCache) getReadViewModel()
                                    .getChapters().getValue()).getChapterCount();
                            // A failed move only ends the loop when there is no current chapter,
                            // when it has a preview, or when its index is not below the chapter
                            // count.
                            if (current != null && !current.hasPreview() && current.chapterIndex < chapterCount) {
                                isSuccess = true;
                            }
                        }
                        if (!isSuccess) {
                            break;
                        }
                    }

                } catch (Exception e) {
                    LogUtil2.d(e);
                } finally {

                    TextViewerActivity.this.autoReading = false;

                    TextViewerActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            TextViewerActivity.this.setLoadingIndicator(false);
                        }
                    });

                }
            }
        });
    }

    /**
     * Falls back to the status panel's chapter name when chapterName is empty. A trailing ".txt"
     * or ".zip" is removed in any letter case, for example "Book.TXT" becomes "Book". Other
     * extensions, such as ".epub", are kept.
     */
    private String getShareFileName() {
        String result = chapterName;

        if (TextUtils.isEmpty(result)){
            result = statePanel.getChapterName();
        }
        return BitmapUtil.toValidFileName(BitmapUtil.filterName(((result.lastIndexOf('.') == -1 || (!result.toLowerCase()
                .endsWith(".txt") && !result.toLowerCase().endsWith(
                ".zip"))) ? result : result.substring(0, result
                .lastIndexOf('.'))).trim()));
    }

    /**
     * A stored path or chapter name that is empty matches anything. The chapter index must always
     * be equal. A missing index reads as -100, so it only matches a chapterIndex of -100.
     */
    private boolean isSameSavedState(Bundle saveState){
        if (saveState == null)
            return false;
        String statePath = saveState.getString("statePath");
        int stateChapterIndex = saveState.getInt("stateChapterIndex", -100);
        final String stateChapterName = saveState.getString("stateChapterName");
        return (TextUtils.isEmpty(statePath) || statePath.equals(getIntent().getStringExtra("absolutePath")))
                && (TextUtils.isEmpty(stateChapterName) || stateChapterName.equals(chapterName))
                && stateChapterIndex == chapterIndex;
    }

    private void requestCommonInterfaceDefault() throws Throwable {
        requestCommonInterface(false);
    }

    // clears the tag of the view with the given id; always returns false
    private boolean clearViewTag(final int id) {
        View view = findViewById(id);
        if (view != null) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof ClickFlag) {
                ClickFlag flag = (ClickFlag) tag;
            }
            view.setTag(null);
        }
        return false;
    }

    static boolean getBookLoading(TextViewerActivity activity) {
        return activity.isBookLoading;
    }

    static void setAutoScrollEnabled(TextViewerActivity activity, boolean enabled) {
        activity.autoScrollEnabled = enabled;
    }

    static void callShowChapter(TextViewerActivity activity, BookChapterInfo info, ChapterLoader.Options options, int mode) {
        activity.showChapter(info, options, mode);
    }

    private void requestCommonInterface(boolean isComment) throws Throwable {
        ReadInterfaceRequest.Params params = new ReadInterfaceRequest.Params();
        params.activity = this;
        params.bookPath = archivePath;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10003, params);
    }

    private void applyReadSettings() {
        // In read mode 0 the stored auto-read type is kept. Every other mode forces type 3, which
        // the auto-read loop handles through textDraw's pending events.
        if (readSettings.getReadMode() == 0) {
            pendingOffset = (readSettings.getAutoReadType());
            getResources().getString(R.string.otherSetting_label_scrollByPels);
            getResources().getString(R.string.otherSetting_label_scrollByLine);
            getResources().getString(R.string.otherSetting_label_scrollByPage);
        } else {
            pendingOffset = 0;
            getResources().getString(R.string.otherSetting_label_scrollByPage);
        }
        if (readSettings.getReadMode() == 0) {
            readSettings.setAutoReadType(pendingOffset);
        } else {
            readSettings.setAutoReadType(3);
        }
        announceScrollState(true);
        // Set before applyReadSettings2 runs.
        isLoading = true;
        applyReadSettings2();
        if (commonDialog != null) {
            commonDialog.setShowing(false);
        }
    }

    private void updateChapterState(BookChapterInfo bookChapterInfo, ChapterPageManager.PageState state) {
        if (chapterWarehouse == null)
            return;
        // A restore reopens the chapter at the saved position. Otherwise the chapter opens at its
        // end only when toEnd is set, and at its start in every other case, including a null
        // state.
        if (state != null && state.restore) {
            chapterWarehouse.openChapterAt(bookChapterInfo, state.position);
        } else {
            chapterWarehouse.setCurrentChapter(bookChapterInfo);
            if (state != null && state.toEnd) {
                chapterWarehouse.moveToEnd();
            } else {
                chapterWarehouse.moveToStart();
            }
        }
    }

    static StateBannerView getStateBanner(TextViewerActivity activity) {
        return activity.stateBanner;
    }

    static void setReadLocation(TextViewerActivity activity, long location) {
        activity.readLocation = location;
    }

    static void callShowChapterAt(TextViewerActivity activity, BookChapterInfo info, int index) {
        activity.showChapterAt(info, index);
    }

    private void updateStateBanner() {
        boolean isShow = false;
        if (stateBanner != null) {
            // The banner is visible only in read mode 0 with the banner setting on. Every other
            // case hides it with GONE.
            isShow = (!(ReadSettings.getInstance().getReadMode() == 0 && ReadSettings.getInstance().isStateBannerEnabled())
                    ? false : true);
            stateBanner.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        // In mode 1 the status is drawn inside textDraw, so that view is redrawn here instead.
        if (ReadSettings.getInstance().getReadMode() == 1) {
            View textDraw = this.textDraw;
            if (textDraw != null) {
                textDraw.invalidate();
            }
        }
    }

    private void applyWatermarkAsync(BookChapterInfo b) {
        if (b == null)
            return;
        ReadChapterViewModel model = getReadViewModel();
        if (model == null)
            return;
        final BookChapterData.BookChapterCache chapterCache = (BookChapterData.BookChapterCache) model.getChapters().getValue();
        if (chapterCache == null)
            return;
        // The task holds the activity only weakly, so a pending lookup does not keep a closed
        // reader alive. Once back on the main thread it checks again that the activity is valid
        // and that the warehouse exists.
        final WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The watermark lookup runs off the main thread. Only the refresh and the
                // page-state callback run on main.
                WaterMark watermarkData = chapterCache.getWatermark(b.chapterIndex);
                final boolean updateWatermark = b.updateWatermark(watermarkData);
                ThreadHelper.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        TextViewerActivity target = activityRef.get();
                        if (ActivityUtils.isInvalid(target))
                            return;
                        if (target.chapterWarehouse == null)
                            return;
                        if (updateWatermark) {
                            // Only the paragraph that holds the watermark is refreshed, and only
                            // when updateWatermark reported a change.
                            target.chapterWarehouse.refreshWatermark(b.watermarkParaIndex);
                        }
                        if (getPageState(target) != null) {
                            getPageState(target).onWatermarkUpdated(b);
                        }
                    }
                });
            }
        });
    }

    static ReadSettingController getBannerRefresher(TextViewerActivity activity) {
        return activity.bannerRefresher;
    }

    static void setPendingRunnable(TextViewerActivity activity, Runnable runnable) {
        activity.pendingRunnable = runnable;
    }

    static void callRefreshReader(TextViewerActivity activity) {
        activity.refreshReader();
    }

    private void handleCloseLinkAndFinish() {
        clearReaderState();

        if (adHelper2 != null) {
            adHelper2.onReaderClose(this);
        }
        UserInfoData userInfoData = UserManager.getInstance().getUserInfo();
        // The key is per user. With no user info it falls back to user id 0, so all such sessions
        // share a single flag.
        String key = "KEY_CLOSE_LINK_EXCUTED" + (userInfoData == null ? 0L : userInfoData.userId);
        Boolean excuted = false;
        if (PreferenceHelper.enabled) {
            excuted = PreferenceHelper.getPrefs().getBoolean(key, false);
        }
        // A stored query is executed on every close. The book-id path runs only while this user's
        // flag is unset, so it fires at most once per user while preferences are enabled.
        if (!TextUtils.isEmpty(lastQuery)) {
            if (PreferenceHelper.enabled) {
                PreferenceHelper.getPrefs().putBoolean(key, true);
            }
            AppSettings.getInstance().setCloseLinkHandled(true);
            executeNdAction(lastQuery);
        } else if (!StringUtil.isEmpty(currentBookId) && !excuted) {
            if (PreferenceHelper.enabled) {
                PreferenceHelper.getPrefs().putBoolean(key, true);
            }
            AppSettings.getInstance().setCloseLinkHandled(true);
            NdActionParser.NdAction action = NdActionParser.NdAction.parse(currentBookId);
            if (action != null) {
                String trackPosition = action.getParameter("TrackPosition");
                if (!StringUtil.isEmpty(trackPosition)) {
                    AnalyticsReporter.reportTrackPosition(trackPosition);
                }
            }
        }
        // Cleared before finish so the next reader does not pick up this bundle.
        pendingBundle = null;
        this.finish();
    }

    private void showReadProgress() {
        jumpPanel.setVisibility(View.VISIBLE);
        pageNumberText.setVisibility(View.VISIBLE);
        if (bookInfoPanel!=null){
            bookInfoPanel.updateProgressTheme();
        }
        Animation up = AnimationUtils.loadAnimation(this, R.anim.show_anim);
        up.setDuration(150);
        jumpPanel.startAnimation(up);
        if (textDraw != null) {
            try {
                switch (readSettings.getReadMode()) {
                    case 1:
                        // Mode 1 uses the _h location and index getters. Modes other than 0 and 1
                        // keep the previous values.
                        readLocation = textDraw.getShowLocation_h();
                        currentIndex = textDraw.getIndex_h();
                        break;
                    case 0:
                        readLocation = textDraw.getReadLocation();
                        currentIndex = textDraw.getIndex();
                        break;
                }
                // Progress is offset / file size * 100, rounded to two decimals and capped at 100.
                // The seek bar works in tenths of a percent. For example, offset 1234 in 10000
                // bytes gives 12.34%, and progress is round(123.4) = 123.
                brightnessValue = (float) textDraw.getActualOffset() / getChapterFileSize() * 100;
                brightnessValue = Math.round(brightnessValue * 100) / (float) 100;
                if (brightnessValue > 100) {
                    brightnessValue = 100;
                }
                seekBar.setProgress(Math.round(brightnessValue * 10));
                pageNumberText.setText(brightnessValue + "%");
                // The revoke button is enabled and "selected" in opposite states, so exactly one
                // of the two is true.
                revokeButton.setEnabled(textDraw.getStateList().canRevoke());
                revokeButton.setSelected(!textDraw.getStateList().canRevoke());
            } catch (Exception e) {
                LogUtil2.d(e);
            }
            hideBottomPanels();
        }
    }

    /**
     * Blocks the calling thread in 100 ms steps for as long as textDraw is paused, with the
     * waiting flag set. The flag is cleared once the pause ends or textDraw becomes null.
     */
    private void waitForDrawIdle() {
        while (textDraw != null && textDraw.isPaused()) {
            if (textDraw != null) {
                textDraw.setWaiting(true);
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                LogUtil2.d(e);
            }
        }
        if (textDraw != null) {
            textDraw.setWaiting(false);
        }
    }

    static boolean getAudioWaiting(TextViewerActivity activity) {
        return activity.isAudioWaiting;
    }

    static void setChapterState(TextViewerActivity activity, int state) {
        activity.chapterState = state;
    }

    static void callHandleChapterList(TextViewerActivity activity, BookChapterInfo info, ArrayList list, int index) {
        activity.handleChapterList(info, list, index);
    }

    private long getChapterFileSize() {
        // With no current chapter, the size is taken as 100, so the progress percentage equals the
        // raw offset.
        BookChapterInfo current = chapterWarehouse == null ? null : chapterWarehouse.getCurrentChapter();
        return null != current ? current.fileSize : 100L;
    }

    private final boolean isTextDrawReady() {
        return textDraw != null && !textDraw.isSinglePageScrollable();
    }

    private void loadChapterFile(BookChapterInfo bookChapterInfo, final ReadChapterViewModel viewModel,
                                         final int flags, final int tryTime) {
        // Bit 0x1 marks a preload and bit 0x10 asks for the current chapter to be reloaded after
        // download. For example, flags 0x11 set both.
        final boolean isPreload = (flags & FLAG_ONE) == FLAG_ONE;
        final boolean reloadFlag = (flags & 0x10) == 16;
        BookChapterData.BookChapterCache chapterCache = (BookChapterData.BookChapterCache) viewModel.getChapters().getValue();
        final WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
        if (activityRef.get() != null) {
            activityRef.get().showWait();
        }
        if (chapterCache != null) {
            BookChapterData.ChapterData chapterData = chapterCache.getChapterData(bookChapterInfo.chapterIndex);
            if (chapterData == null || chapterData.chapter == null)
                return;
            // The wait view shown above is hidden only in the success path.
            viewModel.downloadChapter(chapterCache.buildChapterUrl(chapterData, true, isPreload), chapterData.chapter.name,
                    chapterData.buildFilePath(archivePath), bookChapterInfo.chapterIndex, new ChapterFileTask.ChapterLoadCallback() {
                        @Override
                        public void onSuccess(String filepath, String chapterName, int chapterIndex) {
                            TextViewerActivity target = activityRef.get();
                            if (target != null && !target.isDestroyed()) {
                                if (ActivityUtils.isInvalid(target))
                                    return;
                                if (reloadFlag) {
                                    target.loadCurrentChapter(false, null);
                                }
                                target.hideWait();
                                try {
                                    // A file that landed in the preview directory is still used,
                                    // but it is also passed to the error handler with the same
                                    // flags and try count. A real chapter file clears this book's
                                    // preview cache instead.
                                    if (PreviewChapterCache.isInPreviewDir(filepath)) {
                                        handleChapterError(target, flags, tryTime);
                                    } else {
                                        PreviewChapterCache.deleteBookCache(viewModel.getBookName());
                                    }
                                    target.updateRealPath(filepath);
                                } catch (Exception e) {
                                    // The real path is updated even when the preview check throws.
                                    target.updateRealPath(filepath);
                                }
                                target.pauseReading();
                                BookChapterController cr = TextViewerActivity.this.flowController;
                                if (cr != null) {
                                    cr.setNeedRefresh(true);
                                }
                            }
                        }

                        @Override
                        public void onError(String filepath, String chapterName, int chapterIndex) {
                            super.onError(filepath, chapterName, chapterIndex);
                            TextViewerActivity target = activityRef.get();
                            if (target != null && !target.isDestroyed()) {
                                if (ActivityUtils.isInvalid(target))
                                    return;
                                handleChapterError(target, flags, tryTime);
                            }
                        }

                        @Override
                        public void onCancel(String filePath) {
                            super.onCancel(filePath);
                            TextViewerActivity target = activityRef.get();
                            if (target != null && !target.isDestroyed()) {
                                if (ActivityUtils.isInvalid(target))
                                    return;
                                // Only on the first try is a partly written file kept, and only if
                                // it is larger than 10 bytes. It is then shown before the error
                                // handler runs.
                                if (tryTime <= 1) {
                                    File tempFile = new File(filePath);
                                    if (tempFile.exists() && tempFile.length() > 10) {
                                        target.updateRealPath(filePath);
                                    }
                                    if (reloadFlag) {
                                        target.loadCurrentChapter(false, null);
                                    }
                                }
                                handleChapterError(target, flags, tryTime);
                            }
                        }
                    });
        } else {
            TextViewerActivity target = activityRef.get();
            if (target != null && !target.isDestroyed()) {
                if (ActivityUtils.isInvalid(target))
                    return;
                target.retryBuyStatus(flags, tryTime);
            }
        }
    }

    private void updateHEshowFlag(int flag) {
        // Only flag 5 turns the HE display on. Other values never turn it off.
        if (flag == 5) {
            textDraw.setHEshow(true);
        }
    }

    static long getReadLocation(TextViewerActivity activity) {
        return activity.readLocation;
    }

    static void setReaderMenu(TextViewerActivity activity, ReaderMenu menu) {
        activity.readerMenu = menu;
    }

    static void callOnChapterChanged(TextViewerActivity activity, BookChapterInfo info) {
        activity.onChapterChanged(info);
    }

    private void doNothing() {
    }
}
