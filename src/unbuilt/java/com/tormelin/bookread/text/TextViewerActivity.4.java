package com.tormelin.bookread.text;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.advertise.app.AdLoader;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.read.Response_400262;
import com.tormelin.beandata.read.Response_500431;
import com.tormelin.bookread.R;
import com.tormelin.bookread.ReadStateHolder;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.ReadBottomMenu;
import com.tormelin.bookread.common.ReadSettingPanel;
import com.tormelin.bookread.common.ThemeResolver;
import com.tormelin.bookread.common.TopMenuPopup;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.note.NoteDialog;
import com.tormelin.bookread.note.ParagraphMarkActivity;
import com.tormelin.bookread.returnpush.ReturnPushManager;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.advertise.ReadActivityAdHelper;
import com.tormelin.bookread.text.advertise.ReadBannerAd;
import com.tormelin.bookread.text.note.NoteMenuHelper;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanelHelper;
import com.tormelin.bookread.text.warehouse.ChapterPageManager;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.MenuChapterTracker;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.bookread.viewmodel.factory.ReadChapterViewModelFactory;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.content.response.ReadPageActivityInfo;
import com.tormelin.frame.activity.ActivityTimerTask;
import com.tormelin.frame.activity.DayModeHost;
import com.tormelin.ump.UmpEventListener;
import com.jaygoo.widget.RangeSeekBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Observer;
import java.util.Timer;

public class TextViewerActivity extends ViewerActivity implements WarehouseListener, PageBackground.ReadBgListener, ChapterLoadListener, ReadUtilsHolder.ReadUtilsListener, Observer, AdAppTracker.AdCallback, ReadMenuListener, DayModeHost, ChargeBuyNowCallback {

    public static final int REQUEST_CODE_CHAPTER = 1113;
    public static final int CODE_FAIL = -1;
    public static final int CODE_CANCEL = -2;
    public static final int STATE_PAUSE = 3;
    public static final String KEY_LISTEN_BOOK = "listen_book";
    public static final int CODE_INVALID = -3;
    public static final int REQUEST_CODE_BOOK = 1111;
    public static final int STATE_READY = 4;
    public static Bundle pendingBundle;
    private static final int INIT_FLAG = 0;
    public static final int REQUEST_CODE_PERMISSION = 3327;
    public static final int STATE_END = 5;
    public static final int STATE_START = 1;
    public static final int REQUEST_CODE_READ = 1111;
    private static final boolean DEBUG = com.tormelin.commonlib.CommonConfig.DEBUG;
    private ReadTimeRecorder readTimeRecorder;
    private Timer autoScrollTimer;
    private Timer readTimer;
    Response_500431 readTaskResponse;
    private UmpEventListener umpListener;
    private ActivityTimerTask timerTask;
    private int lastPageMode;
    private LinearLayout mBottomPanel;
    private AdLoader.LoadListener adLoadListener;
    private LinearLayout mBottomCatelogView;
    private NoteMenuHelper noteMenuHelper;
    private int audioPosition;
    BookChapterInfo currentBookChapter;
    private Button mLeftBtn;
    private Button mRightBtn;
    private ImageView bottomBackHalf;
    private ReadSettingPanel settingPanel;
    ChapterPageManager warehouse;
    private BrightnessRegulator bookMenu;
    private ReadBottomMenu bottomMenu;
    private boolean hasResumed;
    public boolean autoScroll2;
    private NoteDialog noteDialog;
    public long readStartTime;
    private ReadChapterViewModelFactory viewModelFactory;
    private ReadingExitPopupManager adHelper2;
    private ReadTopMenu readTopMenu;
    private RemoveAdPanel readerPopup;
    private FrameLayout rootLayout2;
    private ReadActivityAdHelper adController;
    private StatePanelView statePanel;
    private StateBannerView stateBanner;
    private ReturnPushManager returnPushHelper;
    private TopMenuPopup topMenu;
    ReadBannerAd bannerAdHelper;
    public TextDraw textDraw = null;
    private RelativeLayout rootLayout = null;
    /**
     * Volatile, so a change made on one thread is visible to reads on other threads.
     */
    private volatile boolean isLoading = false;
    private RangeSeekBar seekBar = null;
    private EditText jumpEdText = null;
    private Dialog jumpDialog = null;
    private View parentView = null;
    private View bottomHalfView = null;
    private View bottomView = null;
    private float currentProgress = 0f;
    private Animation popupInAnimation = null;
    private Animation popupOutAnimation = null;
    private Animation popupShowAnimation = null;
    private View topView = null;
    private boolean isFirstOpen = true;
    private boolean isWaitDownloaded = false;
    private Bundle savedInstanceState = null;
    private long lastBackPressTime = 0L;
    private String tag = null;
    private int pageIndexOverride = 0;
    private int pageOffsetOverride = 0;
    private SparseBooleanArray autoBuyMap = new SparseBooleanArray();
    public int curPageState = 0;
    private boolean isWaitBuy = false;
    private boolean isAudioFetching = false;
    private MenuChapterTracker bottomMenuLogic = new MenuChapterTracker();
    public boolean isFavorite = false;
    private boolean processKey = true;
    private boolean isFirstChapter = false;
    private boolean canShowMenu = true;
    private String audioFileUrl = null;
    private String audioFileName = null;
    private int lastToastType;
    ReadSettings readSettings;
    private boolean hasLoggedIn;
    private boolean withoutBuy;
    private TextPanelHelper.Listener mTextPanelListener;
    private View.OnClickListener mUrlClickListener;
    private View.OnClickListener revokeClickListener;
    private Handler mHandler;
    private Handler scrollHandler;
    private TextWatcher textWatcher;
    private Handler thumbResultHandler;
    private Handler audioHandler;
    private View.OnClickListener updateClickListener2;
    private View.OnClickListener nextClickListener;
    private boolean leftSeekBar;
    private boolean volumeKeyEnabled;
    private boolean dialogShowing;
    private View.OnClickListener menuClickListener;
    private SeekBar.OnSeekBarChangeListener seekChangeListener;
    private View.OnClickListener headClickListener;
    private View.OnClickListener editClickListener;
    private View.OnClickListener updateClickListener;
    private View.OnClickListener addClickListener;
    private View.OnClickListener removeClickListener;

    /**
     * These package-level static methods give other classes in this package access to private
     * fields and methods.
     */
    static Handler getAudioHandler(TextViewerActivity activity) {
        return activity.audioHandler;
    }

    static void setFirstChapter(TextViewerActivity activity, boolean flag) {
        activity.isFirstChapter = flag;
    }

    static void callHideJumpTop(TextViewerActivity activity) {
        activity.hideJumpTop();
    }

    static void callApplyChapterInfo(TextViewerActivity activity, BookChapterInfo info, boolean delay) {
        activity.applyChapterInfo(info, delay);
    }

    private void showExitPopup() {
        // The static bundle is cleared before any branch, so every exit path drops it, including
        // the early returns.
        pendingBundle = null;
        final boolean shouldUseBackAd = com.tormelin.commonlib.common.AppConfig.backAdEnabled;
        // If a recommendation is shown, this exit attempt ends here and the logged-in and popup
        // paths are skipped.
        if (adHelper2.showRecommendIfNeeded()) return;
        if (hasLoggedIn) {
            handleCloseLinkAndFinish();
            return;
        }
        // This guard comes after the logged-in branch, so that branch still closes even when the
        // activity is already finishing.
        if (isDestroyed() || isFinishing()) return;
        BookChapterInfo bookChapter = getCurrentChapterInfo();
        boolean isPreBuyChapter = bookChapter != null && bookChapter.hasPreview();
        boolean isCharge = bookChapter != null && bookChapter.hasEnoughMoney();
        // Buy, exit, book and cancel all end reading through the data listener. Continue and stay
        // only hide the note dialog and keep the reader open.
        ExitReadingPopupWindow.ExitListener callback = new ExitReadingPopupWindow.ExitListener() {
            @Override
            public void onBuyClick() {
                clearPendingState(TextViewerActivity.this);
                if (getDataListener(TextViewerActivity.this) != null) {
                    getDataListener(TextViewerActivity.this).exit(TextViewerActivity.this);
                }
                buyChapter(20);
                getReturnPushHelper(TextViewerActivity.this).recordExit();
            }

            @Override
            public void onContinueClick() {
                hideNoteDialog(TextViewerActivity.this);
            }

            @Override
            public void onExitClick() {
                if (getDataListener(TextViewerActivity.this) != null) {
                    getDataListener(TextViewerActivity.this).exit(TextViewerActivity.this);
                }
            }

            @Override
            public void onBookClick(Response_400262.Response_400262_BookInfo response_400262_bookInfo) {
                if (getDataListener(TextViewerActivity.this) != null) {
                    getDataListener(TextViewerActivity.this).exit(TextViewerActivity.this);
                }
            }

            @Override
            public void onStayClick() {
                hideNoteDialog(TextViewerActivity.this);
            }

            @Override
            public void onCancel() {
                if (getDataListener(TextViewerActivity.this) != null) {
                    getDataListener(TextViewerActivity.this).exit(TextViewerActivity.this);
                }
            }
        };
        // The field is copied to a local so the null check and the call see the same object. With
        // no manager, reading closes directly.
        ReadingExitPopupManager adHelper2 = this.adHelper2;
        if (adHelper2 != null) {
            adHelper2.show(this, currentBookChapter, isPreBuyChapter, isCharge, shouldUseBackAd, returnPushHelper, callback);
        } else {
            handleCloseLinkAndFinish();
        }
    }

    private void prepareAudioPath() {
        if (hasCompressEntry()) {
            // The audio path is the text path with ".txt" swapped for ".mp3", so "/books/a.txt"
            // becomes "/books/a.mp3". String.replace swaps every ".txt" in the path, not only the
            // last one.
            audioFileName = filePath.replace(".txt", ".mp3");
            File file = new File(audioFileName);

            // drop incomplete audio files
            if (file.exists() && (file.length() < (200 * 1024))) {
                file.delete();
            }
        } else {
            // Without a compressed entry, all three audio fields are reset together so nothing
            // from an earlier file carries over.
            audioFileName = null;
            audioFileUrl = null;
            audioPosition = 0;
        }
    }

    private void handleLink(String href, final String caption) {

    }

    private void setFollowSystemBrightness(boolean fs) {
        if (bookMenu != null) {
            bookMenu.setFollowSystem(fs);
        }
    }

    static boolean isFirstChapter(TextViewerActivity activity) {
        return activity.isFirstChapter;
    }

    static void setDialogShowing(TextViewerActivity activity, boolean flag) {
        activity.dialogShowing = flag;
    }

    static void callHideListenPanel(TextViewerActivity activity) {
        activity.hideListenPanel();
    }

    static void callRefreshChapterViews(TextViewerActivity activity) {
        activity.refreshChapterViews();
    }

    /**
     * chapterInfo must not be null, since its id is read at once. Info is shown one second later,
     * and only for a valid chapter id.
     */
    private void scheduleShowChapterInfo(BookChapterInfo chapterInfo) {
        if (isFinishing() || isDestroyed()) return;
        final BookChapterInfo info = chapterInfo;
        if (StringUtil.isValid(info.getChapterId())) {
            getWindow().getDecorView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    runShowChapterInfo(TextViewerActivity.this, info);
                }
            }, 1000);

        }
    }

    /**
     * Drag menu, brightness, top menu, then theme colours. The theme is applied last, after the
     * top menu has been rebuilt.
     */
    private void applyReadConfig() {
        initDragMenu();
        setFollowSystemBrightness(ReadSettings.getInstance().isFollowSystemBrightness());
        initTopMenu();
        applyThemeColors();
    }

    /**
     * The state banner is visible only in mode 0. Bitmaps are recycled and the ad and background
     * state refreshed before the pages are rebuilt, so the rebuilt pages use the new settings.
     */
    private void onPageTurningModeChanged(int mode) {
        if (stateBanner != null) {
            stateBanner.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        }

        if (textDraw != null) {
            textDraw.recycleBitmaps();
        }

        refreshAdInfo();

        if (ReadSettings.getInstance().isCustomBackground()) {
            PageBackground.getInstance().reload();
        }

        // warehouse is used without a null check, so it must exist before the page-turning mode
        // can change.
        warehouse.refreshPages();
    }

    private void resetDownloadState() {
        isWaitDownloaded = false;
        scrollToPage(-1);
    }

    static boolean isFirstOpen(TextViewerActivity activity) {
        return activity.isFirstOpen;
    }

    static void setWaitDownloaded(TextViewerActivity activity, boolean flag) {
        activity.isWaitDownloaded = flag;
    }

    static boolean callHideShowAutoHead(TextViewerActivity activity) {
        return activity.dismissPopupIfShowing();
    }

    static void callSetFollowSystemBrightness(TextViewerActivity activity, boolean flag) {
        activity.setFollowSystemBrightness(flag);
    }

    /**
     * A null or empty path comes back as null, so callers only need a null check.
     */
    private String getCompressFilePathOrNull () {
        return !TextUtils.isEmpty(compressFilePath) ? compressFilePath : null;
    }

    /**
     * The label ids, selector keys and listeners are parallel arrays and must keep the same length
     * and order. The listener fields are read now, so they must already be assigned when this
     * runs.
     */
    private void initTopMenu() {
        // With no book id, or for an .epub file, only search and shortcut are offered. Otherwise
        // update, error report and chapter refresh are added.
        if (TextUtils.isEmpty(mBookId) || isExtension(".epub")) {
            topMenu = new TopMenuPopup(this
                    , new int[]{R.string.menu_search_text, R.string.menu_short_cut}
                    , new String[]{"text_top_search_selector", "text_top_createcut_selector"}
                    , new View.OnClickListener[]{headClickListener, editClickListener});
        } else {
            topMenu = new TopMenuPopup(this
                    , new int[]{R.string.menu_search_text, R.string.menu_short_cut, R.string.menu_update, R.string.error_report_title, R.string.chapter_refresh}
                    , new String[]{"text_top_search_selector", "text_top_createcut_selector", "text_top_updatetip_selector", "text_top_error_report", ThemeResolver.Keys.Selector.CHAPTER_REFRESH}
                    , new View.OnClickListener[]{headClickListener, editClickListener, updateClickListener
                    , addClickListener, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chapter is reloaded before the menu refreshes, so the menu reflects the
                    // reloaded chapter.
                    reloadCurrentChapter(TextViewerActivity.this);
                    refreshChapterMenu();
                }
            }});
        }
    }

    private final void stopAutoScroll() {
        // This does nothing while loading or before the bottom menu exists, and auto-scroll then
        // stays as it was.
        if (bottomMenu == null || isLoading) {
            return;
        }

        autoScroll2 = false;
        bottomMenu.setAutoScroll(false);

        // The pending bundle is updated too, so it records auto-scroll as off.
        if (pendingBundle != null) {
            pendingBundle.putBoolean("key_auto_scroll", false);
        }
    }

    private void scrollToPage(final int defaultPageIndex) {

    }

    private void refreshAdInfo() {
        // With no page state yet, null activity info is passed on to the ad helper.
        ReadPageData.State value = (ReadPageData.State) getChapterViewModel().getPageData().getValue();
        updateAdInfo(value != null ? value.activityInfo : null);
    }

    static boolean isLoading(TextViewerActivity activity) {
        return activity.isLoading;
    }

    static void setLoading(TextViewerActivity activity, boolean flag) {
        activity.isLoading = flag;
    }

    static void callDoNothing(TextViewerActivity activity) {
        activity.doNothing();
    }

    static void callRefreshBottomAd(TextViewerActivity activity) {
        activity.refreshBottomAd();
    }

    /**
     * Click listeners are attached from the fields as they are at this moment, so those fields
     * must be set before this runs.
     */
    private void initViews() {
        readerPopup = new RemoveAdPanel(findViewById(R.id.panel_menu_remove_ad));
        rootLayout2 = (FrameLayout) findViewById(R.id.main);

        rootLayout = (RelativeLayout) findViewById(R.id.textbrowseview);

        parentView = findViewById(R.id.tool);
        bottomView = findViewById(R.id.tool_top);
        // The percent row is looked up inside the tool view, not across the whole window.
        bottomHalfView = parentView.findViewById(R.id.ll_percent);

        mLeftBtn = (Button) findViewById(R.id.button_forware);
        mRightBtn = (Button) findViewById(R.id.button_backwark);

        mLeftBtn.setOnClickListener(mUrlClickListener);
        mRightBtn.setOnClickListener(mUrlClickListener);

        bottomBackHalf = (ImageView) findViewById(R.id.button_revoke);
        bottomBackHalf.setOnClickListener(revokeClickListener);

        findViewById(R.id.btn_right).setOnClickListener(nextClickListener);

        volumeKeyEnabled = ReadSettings.getInstance().isVolumeKeyEnabled();
        readTopMenu = new ReadTopMenu(this);
        // Each menu callback fetches the activity through this weak reference and checks that it
        // is not destroyed before acting.
        final WeakReference<TextViewerActivity> weak = new WeakReference<TextViewerActivity>(this);
        readTopMenu.setMenuListener(new ReadTopMenu.TopMenuListener() {
            @Override
            public void onBatchLoadClick() {
                // The action string is built from mBookId and mRealBookId before the activity
                // check, and the chapter is reloaded once the batch action reports back.
                String action = String.format("ndaction:dobatch(bookid=%s&chapterid=%s&needbookid=1&pageSource=half)", mBookId, mRealBookId);
                TextViewerActivity activity = weak.get();
                if (activity != null && !activity.isDestroyed()) {
                    activity.executeNdAction(action, new ActionHandler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            TextViewerActivity activity = weak.get();
                            if (activity != null && !activity.isDestroyed()) {
                                reloadCurrentChapter(activity);
                            }
                        }
                    });
                }
            }

            @Override
            public void onRewardClick() {
                TextViewerActivity activity = weak.get();
                if (activity != null && !activity.isDestroyed()) {
                    String action = String.format("ndaction:torewardview(bookId=%s&useNight=1&pageSource=readBookReward&pageType=1)", mBookId);

                    // With no page source, the event is tracked and the default reward action is
                    // used. Otherwise the page source, with useNight=1 added, replaces the default
                    // action.
                    if (TextUtils.isEmpty(getPageSourceParam(TextViewerActivity.this))) {
                        AnalyticsReporter.trackEvent(60000045L);
                    } else {
                        action = NdActionParser.addPara(getPageSourceParam(TextViewerActivity.this), "useNight", "1");
                    }

                    activity.executeNdAction(action);
                }
            }

            @Override
            public void onCommentClick() {
                // Any throwable from setting the chapter state is logged and swallowed, so the
                // menu click never propagates an error.
                try {
                    TextViewerActivity activity = weak.get();
                    if (activity != null) {
                        setChapterState(activity, true);
                    }
                } catch (Throwable e) {
                    LogUtil.d(e);
                }
            }

        });

        findViewById(R.id.btn_left).setOnClickListener(menuClickListener);
        findViewById(R.id.btn_real_voice).setOnClickListener(updateClickListener2);

        updateBackButtonBackground();

        ViewGroup group = (ViewGroup) findViewById(R.id.advert_container);

    }

    /**
     * A null paragraph or one without chapter info opens nothing. Empty content falls back to the
     * paragraph's own text.
     */
    private void openParagraphMark(TextParagraph txtParagraph, String content) {
        if (txtParagraph != null) {
            String text = TextUtils.isEmpty(content) ? txtParagraph.getData().toString() : content;
            int index = txtParagraph.index;
            BookChapterInfo info = txtParagraph.getChapterInfo();
            if (info == null) {
                return;
            }
            ParagraphMarkActivity.start(this, text, info.bookId, info.getChapterId(), index, NoteDialog.FROM_READER);
        }
    }

    private void showToolMenu() {
        // The holder is reset before anything else, even on the paths below that return without
        // showing the menu.
        ReadStateHolder.set(null, null);
        ReadBannerAd bannerAdHelper = this.bannerAdHelper;
        if (bannerAdHelper != null) {
            bannerAdHelper.onMenuShown();
        }
        if (seekBar != null) {
            try {
                // Progress is the offset as a percent of the chapter size. Offset 1234 of a
                // 5000-byte chapter gives 24.68, and the bar gets 247. A null textDraw throws here
                // and is caught below, so the menu still opens without a progress update.
                float progress = currentProgress = (float) textDraw.getActualOffset() / getChapterFileSize() * 100.0F;
                // the seek bar works in tenths of a percent
                seekBar.setProgress(Math.round(progress * 10.0F));
            } catch (Exception e) {
                LogUtils.printException(e);
            }
        }
        // The menu opens only when no purchase is pending, the text view exists and no what=0
        // message is queued on thumbResultHandler.
        if (!isWaitBuy && textDraw != null && !thumbResultHandler.hasMessages(0)) {
            // If the player is not in STATE_READY, the menu is not shown. Listening is stopped
            // first only when isFavorite is set.
            if (getPlayerState() != STATE_READY) {
                if (isFavorite) {
                    stopListening(true);
                }
                return;
            }
            View leftView = findViewById(R.id.ll_btn_left);
            if (leftView != null) {
                leftView.setVisibility(View.GONE);
                Animation showAnimation = popupShowAnimation;
                if (showAnimation != null) {
                    leftView.startAnimation(showAnimation);
                }
            }
            View rightView = findViewById(R.id.btn_right);
            // The right button is hidden only when a book id is present, and otherwise it keeps
            // its state.
            if (rightView != null && !TextUtils.isEmpty(mBookId)) {
                rightView.setVisibility(View.GONE);
                Animation outAnimation = popupOutAnimation;
                if (outAnimation != null) {
                    rightView.startAnimation(outAnimation);
                }
            }
            StatePanelView statePanel = this.statePanel;
            // With no state panel, an empty chapter name is tracked.
            String chapterName = statePanel != null ? statePanel.getChapterName() : "";
            MenuChapterTracker bottomMenuLogic = this.bottomMenuLogic;
            if (bottomMenuLogic != null) {
                bottomMenuLogic.track(chapterName);
            }
            bottomHalfView.setVisibility(View.GONE);
            readerPopup.update();
            View tool = parentView;
            if (tool != null) {
                tool.setVisibility(View.VISIBLE);
                parentView.startAnimation(popupInAnimation);
                readTopMenu.show();
            }
            TextDraw draw = textDraw;
            if (draw != null) {
                draw.setMenuShow(true);
            }
            ReadSettingPanel settingPanel = this.settingPanel;
            if (settingPanel != null) {
                settingPanel.setDayMode(readSettings.isDayMode());
            }
            // The bottom-menu wizard flag is cleared the first time the menu actually opens.
            if (isBottomMenuWizardNeeded()) {
                saveBottomWizardFlag(false);
            }
            // The back listener is set again each time the menu opens, replacing any earlier one.
            findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setExitByBack(TextViewerActivity.this, false);
                    runCloseDialog(TextViewerActivity.this);
                }
            });
            refreshPreviewState();
        }
    }

    private void updateAdInfo(ReadPageActivityInfo readPageActivityInfo) {
        ReadActivityAdHelper adController = this.adController;
        if (adController != null) {
            adController.update(readPageActivityInfo, textDraw);
        }
    }

    static Handler getMainHandler(TextViewerActivity activity) {
        return activity.mHandler;
    }

    static void setLeftSeekBar(TextViewerActivity activity, boolean flag) {
        activity.leftSeekBar = flag;
    }

    static void callApplyReadConfig(TextViewerActivity activity) {
        activity.applyReadConfig();
    }

    static void callRefreshMenuState(TextViewerActivity activity) {
        activity.refreshMenuState();
    }

    private void showJumpTop() {
        // This only acts while the bar is hidden, so repeated calls do not restart the animation.
        if (topView.getVisibility() != View.VISIBLE) {
            topView.setVisibility(View.VISIBLE);
            findViewById(R.id.jumpother_head).setEnabled(true);
            findViewById(R.id.jumpi_head).setEnabled(true);
            Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.show_jump_top_anim);
            // The shift is 70 density-independent pixels, so a density of 2.0 moves the views 140
            // px. One animation instance drives both views so they move together, and fillAfter
            // keeps them shifted after the 300 ms.
            Animation moveAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, readSettings.getDensity() * 70.0F);
            moveAnim.setDuration(300);
            moveAnim.setFillAfter(true);
            statePanel.startAnimation(moveAnim);
            textDraw.startAnimation(moveAnim);
            topView.startAnimation(inAnim);
        }
    }

    static EditText getJumpEdText(TextViewerActivity activity) {
        return activity.jumpEdText;
    }

    static void setJumpEdText(TextViewerActivity activity, EditText editText) {
        activity.jumpEdText = editText;
    }

    static void callNavigateToChapter(TextViewerActivity activity, boolean checkBook, boolean isPre, int chapterState, boolean isNeedAnim, boolean skipToCache) {
        activity.navigateToChapter(checkBook, isPre, chapterState, isNeedAnim, skipToCache);
    }

    static void callUpdateChapterState(TextViewerActivity activity, BookChapterInfo info, ChapterPageManager.PageState state) {
        activity.updateChapterState(info, state);
    }
}
