package com.tormelin.bookread.text;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenberen.pay.base.PayManager;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.bookread.AppResources;
import com.tormelin.bookread.common.BookMenuConfig;
import com.tormelin.bookread.common.view.DialogHelper;
import com.tormelin.bookread.common.view.DragGridView;
import com.tormelin.bookread.lib.bookplayer.BookPlayer;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.PageMeasurer;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.bookread.text.warehouse.ChapterPageManager;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.DayModeHost;
import com.jaygoo.widget.RangeSeekBar;
import java.util.HashSet;
import java.util.Observer;

/**
 * txt阅读器界面
 */
public class TextViewerActivity extends ViewerActivity implements WarehouseListener, PageBackground.ReadBgListener, ChapterLoadListener, ReadUtilsHolder.ReadUtilsListener, Observer, AdAppTracker.AdCallback, ReadMenuListener, DayModeHost, ChargeBuyNowCallback {

    public static final int ERROR_CODE_CANCEL = -8;
    private static final int REQUEST_CODE_4302 = 4302;
    public static final int REQUEST_CODE_100005 = 100005;
    public static final int REQUEST_CODE_RECHARGE = 3327;
    public static final int REQUEST_CODE_178 = 178;
    public static final int REQUEST_CODE_3328 = 3328;
    /**
     * Used as 500 ms × 120 to space the order-fix retries one minute apart.
     */
    private static final int DELAY_MS2 = 500;
    public static final int MODE_JUMP_END = 1;
    public static final int MODE_JUMP_THREE = 3;
    private static final int STATE_IDLE = 0;
    private static final boolean DEBUG = AppConfig.DEBUG;
    public static final String ACTION_BUTTON_CLICK = AppConfig.getActionPrefix() + "com.tormelin.notifications.intent.action.ButtonClick";
    private DragGridView chapterGrid;
    private MenuAdapter chapterMenuHelper;
    private PopupWindow menuPopupWindow;
    private ChapterPageManager.PageState pendingLoadParams;
    private TextPanel mReadPanel;
    private int pendingPageIndex;
    TextViewBannerHolder bannerHolder;
    BookChapterInfo currentBookChapter;
    private Button leftButton;
    private ImageView fontButton;
    private BookMenuConfig bookMenuConfig;
    private Runnable hideRunnable;
    private ReadingTimeAccumulator readingTimer;
    private boolean autoPlayFlag;
    public long lastKeyTime;
    private ReadTopMenu bookInfoPanel;
    private StatePanelView statePanel;
    private StateBannerView stateBanner;
    private boolean isNoteShowing;
    private boolean isBookLoading;
    public TextDraw textDraw = null;
    private int currentIndex = 0;
    private long readLocation = 0L;
    /**
     * volatile, so a write from another thread is seen by the check in showJumpPanel.
     */
    private volatile boolean isLoading = false;
    private RangeSeekBar chapterSeekBar = null;
    private View jumpPanel = null;
    private TextView chapterPercentText = null;
    private TextView pageNumberText = null;
    private View bottomMenuView = null;
    private View bottomBar = null;
    private float brightnessValue = 0.0F;
    private String currentBookId2 = null;
    private boolean isDownloading = false;
    private int stateIndex = 0;
    private int pendingOffset = 0;
    private HashSet<String> loadedChapterIds = new HashSet<>();
    private SparseBooleanArray selectedStates = new SparseBooleanArray();
    private boolean mIsLoadingChapter = false;
    private LinearLayout.LayoutParams bottomLayoutParams = null;
    private BookPlayer bookPlayer = null;
    public int pageMode = 0;
    private PageMeasurer bookContent = null;
    private boolean isAudioWaiting = false;
    private boolean isFirstLoadPending = false;
    public boolean isBookmarked = false;
    private String chapterName2 = null;
    private Boolean robotVoiceSupported = Boolean.TRUE;
    private String lastChapterTitle = null;
    public Handler autoPlayHandler;
    private int lastPageIndex;
    private View.OnClickListener menuClickListener1;
    private SeekBar.OnSeekBarChangeListener seekBarListener1;
    private SeekBar.OnSeekBarChangeListener seekBarListener2;
    private View.OnClickListener menuClickListener2;

    /**
     * Shows the head or end jump panel. For zip and rar books the neighbour names come from
     * filePathList; otherwise they come from intent extras, the neighbouring files or the
     * compressed entry names.
     */
    private void showJumpPanel(final int mode) {
        try {
            if(bottomMenuView.getVisibility() == View.VISIBLE) {
                hideBottomPanels();
            }

            // isDownloading is set to true below and is never cleared in this method, so only the
            // first call after it is cleared builds a panel.
            if (isDownloading)
                return;

            // While loading, a jump to the end dismisses the loading state and navigates instead.
            // This path leaves isDownloading unchanged.
            if (isLoading && mode == MODE_JUMP_END) {
                dismissLoading(false);
                navigateToChapter(true, false, 0, true, false);
                return;
            }

            isDownloading = true;
            if (isExtension(".zip") || isExtension(".rar")) {
                if (mode == MODE_JUMP_END) {
                    statePanel.setPercent(1.0f);
                    // Only the last path in filePathList has no next entry, and it shows the
                    // "none" label.
                    if ((filePosition + 1) < filePathList.size()) {
                        String lPath = filePathList.get(filePosition + 1);
                        // The display name is the text after the last backslash if the path has
                        // one, otherwise after the last slash.
                        if (lPath.contains("\\")) {
                            currentBookId2 = lPath.substring(lPath.lastIndexOf("\\") + 1);
                        } else {
                            currentBookId2 = lPath.substring(lPath.lastIndexOf("/") + 1);
                        }
                    } else {
                        currentBookId2 = null;
                    }
                    ((TextView) findViewById(AppResources.id.jumpother_end)).setText(getResources().getString(AppResources.string.back_to_lib));
                    ((TextView) findViewById(AppResources.id.jumplabel_end)).setText(getResources().getString(AppResources.string.next_article));
                    if (currentBookId2 != null) {
                        ((TextView) findViewById(AppResources.id.jumpgoal_end)).setText(currentBookId2);
                    } else {
                        ((TextView) findViewById(AppResources.id.jumpgoal_end)).setText(AppResources.string.common_label_none);
                    }
                    showEndJumpPanel();
                } else {
                    // Position 0 is the first entry and has no previous one.
                    if (filePosition < 1) {
                        currentBookId2 = null;
                    } else {
                        String lPath = filePathList.get(filePosition - 1);
                        if (lPath.contains("\\")) {
                            currentBookId2 = lPath.substring(lPath.lastIndexOf("\\") + 1);

                        } else {
                            currentBookId2 = lPath.substring(lPath.lastIndexOf("/") + 1);
                        }
                    }
                    ((TextView) findViewById(AppResources.id.jumpother_head)).setText(getResources().getString(AppResources.string.back_to_lib));
                    ((TextView) findViewById(AppResources.id.jumplabel_head)).setText(getResources().getString(AppResources.string.pre_article));
                    if (currentBookId2 != null) {
                        ((TextView) findViewById(AppResources.id.jumpgoal_head)).setText(currentBookId2);
                    } else {
                        ((TextView) findViewById(AppResources.id.jumpgoal_head)).setText(AppResources.string.common_label_none);
                    }
                    showPreJumpPanel();
                    updateHEshowFlag(5);
                }
            } else {

                if (mode == MODE_JUMP_END) {
                    // Progress is forced to 100% only for books without a compressed entry.
                    if (!hasCompressEntry()) {
                        if (statePanel != null)
                            statePanel.setPercent(1.0f);
                        if (stateBanner != null)
                            stateBanner.setPercent(1.0f);
                    }
                    LogUtil2.info("show Jump_end");
                    if (isExtension(".txt")) {
                        findViewById(AppResources.id.di_end2).setVisibility(View.VISIBLE);
                    }

                    // Opened from the RAR browser, the goal label is hidden and only the label and
                    // return text are set.
                    if (fromSource != null && fromSource.equals("RARBrowser")) {
                        findViewById(AppResources.id.jumpgoal_end).setVisibility(View.GONE);
                        ((TextView)findViewById(AppResources.id.jumplabel_end)).setTextSize(20);
                        ((TextView) findViewById(AppResources.id.jumplabel_end)).setText(getResources().getString(AppResources.string.next_article));
                        ((TextView) findViewById(AppResources.id.jumpother_end)).setText(getResources().getString(AppResources.string.common_button_return));
                    } else {
                        if (hasCompressEntry() && (getIntent().getExtras().getString("key_primeval_url") != null)) {
                            // Without a network connection the next-entry name is blanked.
                            if (!isNetworkAvailable()) {
                                ((TextView) findViewById(AppResources.id.jumpgoal_end)).setText("");
                            }
                            ((TextView)findViewById(AppResources.id.jumplabel_end)).setTextSize(20);
                            ((TextView) findViewById(AppResources.id.jumplabel_end)).setText(getResources().getString(AppResources.string.next_article));
                            ((TextView) findViewById(AppResources.id.jumpother_end)).setText(getResources().getString(AppResources.string.common_button_return));
                        } else {
                            findViewById(AppResources.id.jumplabel_end).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(AppResources.id.jumpother_end)).setText(getResources().getString(AppResources.string.common_button_return));
                            ((TextView) findViewById(AppResources.id.jumplabel_end)).setText(getResources().getString(AppResources.string.next_article));
                            // The name in the intent extra takes precedence over nextFile.
                            if (getIntent().getStringExtra("nextName") != null) {
                                ((TextView) findViewById(AppResources.id.jumpgoal_end)).setText(getIntent().getStringExtra("nextName"));
                            } else {
                                if (nextFile != null)
                                    ((TextView) findViewById(AppResources.id.jumpgoal_end)).setText(nextFile.getName());
                                else {
                                    ((TextView) findViewById(AppResources.id.jumpgoal_end)).setText(AppResources.string.common_label_none);
                                }
                            }
                        }
                    }
                    showEndJumpPanel();

                } else {
                    LogUtil2.info("show Jump_pre");

                    ((TextView) findViewById(AppResources.id.jumpother_head)).setText(getResources().getString(AppResources.string.common_button_return));
                    ((TextView) findViewById(AppResources.id.jumplabel_head)).setText(getResources().getString(AppResources.string.pre_article));
                    ((TextView)findViewById(AppResources.id.jumplabel_head)).setTextSize(20);

                    // The name in the intent extra takes precedence over prevFile. It can be
                    // overwritten below for compressed entries.
                    if (getIntent().getStringExtra("preName") != null) {
                        ((TextView) findViewById(AppResources.id.jumpgoal_head)).setText(getIntent().getStringExtra("preName"));
                    } else if (prevFile != null) {
                        ((TextView) findViewById(AppResources.id.jumpgoal_head)).setText(prevFile.getName());
                    } else {
                        ((TextView) findViewById(AppResources.id.jumpgoal_head)).setText(AppResources.string.common_label_none);
                    }

                    if (hasCompressEntry() && (getIntent().getExtras().getString("key_primeval_url") != null)) {
                        if (!isNetworkAvailable()) {
                            ((TextView) findViewById(AppResources.id.jumpgoal_head)).setText("");
                        } else {
                            // Guarantees a non-negative index for the modulo below.
                            if ((chapterIndex - 1) < 0) {
                                ((TextView) findViewById(AppResources.id.jumpgoal_head)).setText(AppResources.string.common_label_none);
                            } else if ((compressEntryNames != null)
                                    && (!compressEntryNames.isEmpty())) {
                                // Entry names are indexed by (chapterIndex − 1) mod 20. For
                                // chapterIndex 23 the index is 22 % 20 = 2, shown only if the list
                                // holds at least three names.
                                if (((chapterIndex - 1) % 20) <= (compressEntryNames.size() - 1)) {
                                    ((TextView) findViewById(AppResources.id.jumpgoal_head)).setText(compressEntryNames.get((chapterIndex - 1) % 20));
                                } else {
                                    ((TextView) findViewById(AppResources.id.jumpgoal_head)).setText(AppResources.string.common_label_none);
                                }
                            } else {
                                ((TextView) findViewById(AppResources.id.jumpgoal_head)).setText("");
                            }
                        }
                    }

                    if (fromSource != null && fromSource.equals("RARBrowser")) {
                        findViewById(AppResources.id.jumpgoal_head).setVisibility(View.GONE);
                    }
                    showPreJumpPanel();
                    updateHEshowFlag(5);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the remaining panel setup for this call is
            // skipped.
            LogUtil2.error(e);
        }
    }

    /**
     * Static accessors give code outside this instance access to private fields and methods.
     */
    static PageMeasurer getBookContent(TextViewerActivity activity) {
        return activity.bookContent;
    }

    static void setRobotVoiceSupported(TextViewerActivity activity, Boolean supported) {
        activity.robotVoiceSupported = supported;
    }

    static void callRefreshChapterState(TextViewerActivity activity) {
        activity.refreshChapterState();
    }

    static void callApplyWatermarkAsync(TextViewerActivity activity, BookChapterInfo info) {
        activity.applyWatermarkAsync(info);
    }

    private LinearLayout.LayoutParams getBottomLayoutParams() {
        // Created once and then shared by every caller.
        if (bottomLayoutParams == null) {
            // -1 is MATCH_PARENT for both width and height. The weight of 1 makes the view take
            // the remaining space.
            bottomLayoutParams = new LinearLayout.LayoutParams(-1, -1);
            bottomLayoutParams.weight = 1;
        }
        return bottomLayoutParams;
    }

    private void showScrollStyleDialog() {
        String[] contentArr = {
                getResources().getString(AppResources.string.lr_scrollByLine),
                getResources().getString(AppResources.string.otherSetting_label_scrollByPage)};
        // The dialog has two items, so any stored index outside 0..1 falls back to the first item,
        // scrolling by line.
        if (pendingOffset > 1 || pendingOffset < 0) {
            pendingOffset = 0;
        }
        DialogHelper.Builder builder = new DialogHelper.Builder(this, AppResources.style.new_dialog, true)
                .setTitle(AppResources.string.otherSetting_label_scrollStyle)
                .setSingleChoiceItems(contentArr, pendingOffset, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        setScrollStyle(TextViewerActivity.this, item);
                        // The branch reads the style back after storing it, not the clicked item
                        // directly.
                        if (getScrollStyle(TextViewerActivity.this) == 0) { //行切换
                            ReadSettings.getInstance().scrollByLine = true;
                            announceScrollState(true);

                        } else { //页切换
                            ReadSettings.getInstance().scrollByLine = false;
                            announceScrollState(true);
                        }
                        setScrollStyleApplied(TextViewerActivity.this, true);
                        if (getReadCommonHelper(TextViewerActivity.this) != null) {
                            getReadCommonHelper(TextViewerActivity.this).setPageVisible(false);
                        }
                        refreshPageState(TextViewerActivity.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling always switches to scrolling by page and marks the style as
                        // not applied.
                        ReadSettings.getInstance().scrollByLine = false;
                        setScrollStyleApplied(TextViewerActivity.this, false);
                    }
                });
        // Showing a dialog for a finishing or destroyed activity would fail, so nothing is shown
        // then.
        if (!isFinishing() && !isDestroyed()) {
            builder.show();
        }
    }

    private void enableAutoPlay() {
        autoPlayFlag = true;
    }

    static MenuAdapter getChapterMenuHelper(TextViewerActivity activity) {
        return activity.chapterMenuHelper;
    }

    static void setLoadingChapter(TextViewerActivity activity, boolean loading) {
        activity.mIsLoadingChapter = loading;
    }

    static void callLoadChapterWithState(TextViewerActivity activity, boolean showChapterName, boolean jumpToEnd, boolean isNeedAnim, boolean forceLoadPreChapter) {
        activity.loadChapterWithState(showChapterName, jumpToEnd, isNeedAnim, forceLoadPreChapter);
    }

    static boolean isDebug() {
        return DEBUG;
    }

    private String getMenuData() {
        // Returns the default value when nothing has been stored under this key.
        return AppStorage.PreferenceStore.shared.open("menu_data", Context.MODE_PRIVATE).getString("menu_data", "");
    }

    private boolean isAudioPlaying() {
        // A null player counts as not playing. Only play state 2 counts as playing.
        return bookPlayer != null && (bookPlayer.getPlayState() == 2);
    }

    /**
     * Begins the retry chain at attempt 0.
     */
    private void scheduleOrderFix(int maxTime) {
        scheduleOrderFixRetry(0, maxTime);
    }

    private void applyReadingPauseState(boolean needPause) {
        if (bookPlayer != null) {
            if (needPause) {
                bookPlayer.pause();
                // The pause timer is set only while auto-play time remains.
                if (getAutoPlayRemaining() > 0) {
                    setPauseTimer(true);
                }
                stopAutoPlay();
            }
        }
        // Both visible cases close the same panels; the else stops a second call when both are
        // visible.
        if (bottomMenuView != null && bottomMenuView.getVisibility() == View.VISIBLE) {
            hideBottomPanels();
        } else if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
            hideBottomPanels();
        }
        if (bookInfoPanel != null) {
            bookInfoPanel.updateListenBarTheme(ReadSettings.getInstance().isNightMode());
        }

        // Keeps the window out of full-screen while the listening controls are shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        textDraw.setListenSettingShow(true);
        bookPlayer.refreshPlayer();
        // A page index of 0 leaves the player's own offset unchanged.
        if (lastPageIndex > 0) {
            bookPlayer.restoreOffset(lastPageIndex);
        }
    }

    private void updateProgressUi() {
        try {
            // Mode 0 uses the normal location and index, and mode 1 the _h variants. Any other
            // mode leaves the previous readLocation and currentIndex unchanged.
            switch (ReadSettings.getInstance().getLocationMode()) {
                case 0: {
                    this.readLocation = textDraw.getReadLocation();
                    this.currentIndex = textDraw.getIndex();
                    break;
                }
                case 1: {
                    this.readLocation = textDraw.getShowLocation_h();
                    this.currentIndex = textDraw.getIndex_h();
                    break;
                }
            }
            // Chapter progress as a percentage of the chapter file size. The numerator is cast to
            // float, so a zero size gives Infinity or NaN rather than an exception. For example,
            // offset 1234 in a 5000-byte file gives 24.68.
            brightnessValue = (float) textDraw.getActualOffset() / getChapterFileSize() * 100f;
            // Rounds to two decimals, so 24.6800 becomes 24.68.
            brightnessValue = Math.round(brightnessValue * 100f) / 100f;
            // The seek bar counts tenths of a percent, so 24.68 becomes progress 247.
            chapterSeekBar.setProgress(Math.round(brightnessValue * 10f));
            chapterPercentText.setText(brightnessValue + "%");
            // Enabled and selected are always opposite. The button is usable only while the state
            // list is empty.
            fontButton.setEnabled(textDraw.getStateList().isEmpty());
            fontButton.setSelected(!textDraw.getStateList().isEmpty());
        } catch (Exception ex) {
            LogUtil2.error(ex);
        }
    }

    static DragGridView getChapterGrid(TextViewerActivity activity) {
        return activity.chapterGrid;
    }

    static void setBookLoading(TextViewerActivity activity, boolean loading) {
        activity.isBookLoading = loading;
    }

    static void callFinishChapterLoad(TextViewerActivity activity, BookChapterInfo info, int index) {
        activity.finishChapterLoad(info, index);
    }

    private void refreshTextDraw() {
        textDraw.handlePendingEvents(true);
        textDraw.finishPendingFlip();
    }

    private boolean shouldShowWizard() {
        if (TextUtils.isEmpty(archivePath)) {
            return false;
        }
        // Returns true until the flag is stored as false. Books without an archive path never show
        // the wizard.
        return AppStorage.PreferenceStore.shared.open("menu_bottom_wizard", Context.MODE_PRIVATE).getBoolean("menu_bottom_wizard", true);
    }

    // 每隔一分钟调用一次补单服务，共 maxAttempts 次
    private void scheduleOrderFixRetry(final int attempt, final int maxAttempts) {
        // Attempts count from 0. A maxAttempts of 3 allows attempts 0, 1 and 2, and zero or a
        // negative count posts nothing.
        if (attempt >= maxAttempts) {
            return;
        }

        // Each call overwrites the stored runnable, so the field holds only the most recently
        // posted one.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                clearHideRunnable(TextViewerActivity.this, null);
                // Once the activity is finishing, the order-fix call and the next attempt are both
                // skipped, which ends the chain.
                if (ActivityUtils.isActivityFinishing(TextViewerActivity.this)) {
                    return;
                }
                PayManager.orderFixService("7");
                // Passes the next attempt number with the same upper bound.
                seekToOffset(TextViewerActivity.this, attempt + 1, maxAttempts);
            }
        };

        // 500 ms × 120 = 60 000 ms, so each run fires one minute after it was posted, on the main
        // thread.
        ThreadHelper.postDelayedOnMain(hideRunnable, DELAY_MS2 * 120L);
    }

    static boolean isChapterLoading(TextViewerActivity activity) {
        return activity.mIsLoadingChapter;
    }

    static void setAudioWaiting(TextViewerActivity activity, boolean waiting) {
        activity.isAudioWaiting = waiting;
    }

    static void callApplyChapterDetail(TextViewerActivity activity, BookChapterInfo info, int index) {
        activity.applyChapterDetail(info, index);
    }
}
