package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.beandata.read.Response_500431;
import com.tormelin.bookread.AppResources;
import com.tormelin.bookread.ReadingSession;
import com.tormelin.bookread.common.BookMenuConfig;
import com.tormelin.bookread.common.BookStateHelper;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.CommonDialog;
import com.tormelin.bookread.common.ReaderViewHelper;
import com.tormelin.bookread.common.ScreenUtils;
import com.tormelin.bookread.common.ThemeResolver;
import com.tormelin.bookread.common.view.DragGridView;
import com.tormelin.bookread.common.view.ViewInsets;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.SettingSchemeHelper;
import com.tormelin.bookread.text.advertise.AdBannerHelper;
import com.tormelin.bookread.text.advertise.AdController;
import com.tormelin.bookread.text.advertise.ReadTaskTimeCompletePopWindow;
import com.tormelin.bookread.text.menu.BottomMenuHelper;
import com.tormelin.bookread.text.menu.MenuItemData;
import com.tormelin.bookread.text.note.NoteMenuWindow;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.DisplayInfo;
import com.tormelin.bookread.text.textpanel.PageContent;
import com.tormelin.bookread.text.textpanel.PageMeasurer;
import com.tormelin.bookread.text.textpanel.SourceRouter;
import com.tormelin.bookread.text.textpanel.StateBannerLayout;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanelHolder;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.common.ViewHelper;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.content.popupwindow.PopupWindowManager;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.activity.DayModeHost;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import java.util.Observer;
import java.util.Timer;
import preference.PreferenceStore;

/**
 * 文本查看Activity - 阅读器核心页面
 */
public class TextViewerActivity extends ViewerActivity
   implements WarehouseListener, PageBackground.ReadBgListener,
   ChapterLoadListener, ReadUtilsHolder.ReadUtilsListener,
   Observer, AdAppTracker.AdCallback, ReadMenuListener, DayModeHost,
    ChargeBuyNowCallback {

    // ================== Bundle Keys ==================

    public static Bundle pendingBundle;

    public static final String LISTEN_BOOK_KEY = "listen_book";
    public static final String CHAPTER_INDEX_KEY2 = "chapterIndex";
    public static final String FILE_PATH_KEY = "filepath";

    // ================== Constants ==================

    public static final int REQUEST_CODE_CHAPTER = 1113;
    public static final int NO_INDEX = -1;
    public static final int CHAPTER_NONE = -5;
    private static final int STATE_IDLE = 0;
    private static final int REFRESH_DELAY_CODE = 5698;

    // 请求码
    public static final int REQUEST_LOGIN = 989;

    public static final int MODE_AUTO_PLAY = 2;

    private static final int ANIM_HIDE_DELAY = 232;

    public static final int JUMP_RESULT_CODE = -1001;

    // ================== 弹窗相关字段 ==================

    ReadTaskTimeCompletePopWindow readTaskCompleteWindow;

    ChapterNavigator chapterListener;

    private MenuAdapter chapterMenuHelper;

    private NoteMenuWindow noteHelper;

    PopupWindowManager contentPopupManager;

    private ReadingExitPopupManager adHelper2;

    private BookMenuConfig bookMenuConfig;

    private CommonDialog commonDialog;

    private ReadSettingPanel settingPanel;

    private BookInfoPanel bookInfoPanel;

    // ================== 阅读视图组件 ==================

    public TextDraw textDraw = null;
    private RelativeLayout rootLayout = null;
    private FrameLayout rootLayout2;
    private DragGridView chapterGrid;

    TextViewBannerHolder bannerHolder;

    /**
     * This value drives both the percent label and the seek bar. 12.5 shows as "12.5%" and sets
     * the progress to 125.
     */
    private float brightnessValue = 0.0F;

    private RangeSeekBar seekBar = null;
    private View jumpPanel = null;
    private TextView pageNumberText = null;
    private TextView chapterPercentText = null;
    private View bottomMenuView = null;
    private View bottomBar = null;

    private Button prevChapterButton;
    private Button nextChapterButton;
    private ImageView fontButton;

    private Animation fadeInAnimation = null;
    private Animation bottomMenuShowAnim = null;
    private Animation fadeOutAnim = null;
    private Animation hideLeftAnim = null;
    private Animation popupInAnimation = null;
    private Animation hideRightAnim = null;

    // ================== 阅读状态管理 ==================

    BookChapterController flowController;

    private HttpHelper httpHelper;

    private ReadingSession bookFileHolder;

    private ReadingSession.SessionCallback sessionCallback;

    private TextPanelHolder bookPlayerHolder;

    private PageMeasurer pageMeasurer;

    private BookStateHelper bookStateHelper;

    public int pageMode = 0;

    private AdController adController;

    AdBannerHelper adBanner;

    private StateBannerView stateBanner;

    private Boolean autoPlayFlag2 = Boolean.FALSE;

    ReadSettings readSettings;
    private boolean skipExpireDialog;
    private Runnable afterAdAction;
    private boolean hasReturnedFromPay;
    private String pendingBookId;
    private String lastQuery;
    private String pendingMessage;
    private boolean menuPrepared;
    private Timer timer;
    private long lastClickTime = 0L;
    private String currentText = null;
    private boolean isMenuShowing = false;
    private boolean isPaused = false;
    private long lastResumeTime = 0L;
    private PageContent bookContent = null;
    private boolean autoScrollEnabled = true;
    private String jumpChapterName = null;
    boolean isAutoScroll = true;
    private int readState;
    private boolean isDayTheme;

    private View.OnClickListener menuClickListener;
    private View.OnClickListener backClickListener;
    private View.OnClickListener panelClickListener;
    Handler uiHandler;

    public int listenState;

    private Bundle savedState = null;

    private Bundle mRestoredState = null;

    private void handleSourceIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing "source" extra reads as 0. Only positive values are routed, and null intents
        // are ignored.
        int source = intent.getIntExtra("source", 0);
        if (source <= 0) {
            return;
        }

        SourceRouter.openSource(this, source);
    }

    // ================== 初始化方法 ==================

    private void initDragMenu() {
        chapterGrid = (DragGridView) findViewById(AppResources.id.dragGridView);
        // Dragging is switched off, so the grid behaves as a fixed button row.
        chapterGrid.setCanDrag(false);

        // The adapter is created once and reused if this method runs again. The bottom menu is
        // still rebuilt on each call.
        if (chapterMenuHelper == null) {
            chapterMenuHelper = new MenuAdapter(this, null);
        }
        BottomMenuHelper.buildBottomMenu(chapterMenuHelper);

        // The column count equals the item count, so every item sits in one row. buildBottomMenu
        // must fill the adapter before getCount is read.
        chapterGrid.setNumColumns(chapterMenuHelper.getCount());
        chapterGrid.setAdapter(chapterMenuHelper);


        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (!view.isEnabled())
                    return;

                // Taps are rate-limited per menu container, and any second tap within 800 ms is
                // ignored. This check applies to every item type.
                if (!DeviceUtils.checkRepeatAction(TextViewerActivity.getMenuContainer(TextViewerActivity.this).getId(), 800))
                    return;

                switch (((MenuItemData) TextViewerActivity.getMenuAdapter(TextViewerActivity.this).getItem(position)).type) {
                    case LISTEN: {
                        TextViewerActivity.runUpdateState(TextViewerActivity.this);
                    }
                    break;
                    case CONTENT: {
                        // The content item has its own 2000 ms limit, keyed by the tapped view.
                        // This is on top of the 800 ms container limit.
                        if (!ClickUtils.checkInterval(view.hashCode(), 2000))
                            return;

                        // When chapters are available, skipExpireDialog is set and chapter
                        // selection is deferred until the navigator is ready. Otherwise the
                        // chapter list panel is opened directly.
                        if (TextViewerActivity.this.chapterListener.hasChapters()) {
                            TextViewerActivity.setWaitingFlag(TextViewerActivity.this, true);
                            TextViewerActivity.this.chapterListener.runWhenReady(new Runnable() {
                                @Override
                                public void run() {
                                    TextViewerActivity activity = TextViewerActivity.this;
                                    // chapterIndex is read when the runnable runs, not when the
                                    // item was tapped.
                                    activity.flowController.onChapterSelected(activity.chapterIndex);
                                    TextViewerActivity.this.flowController.reloadChapters();
                                }
                            });
                            TextViewerActivity.callHideBottomPanels(TextViewerActivity.this);
                        } else {
                            TextViewerActivity.showChapterListPanel(TextViewerActivity.this);
                        }
                    }
                    break;
                    case COMMENT: {
                        try {
                            TextViewerActivity.setCommentVisible(TextViewerActivity.this, true);
                        } catch (Throwable t) {
                            LogUtil2.logError(t);
                        }

                        TextViewerActivity.postComment(TextViewerActivity.this, "");
                    }
                    break;
                    case DAYANDNIGHT: {
                        if (ReadSettings.getInstance().isNightMode()) {
                            SettingSchemeHelper.switchToDayScheme();
                            TextViewerActivity.onBookshelfRefresh(TextViewerActivity.this);
                        } else {
                            TextViewerActivity.this.applyDayNightMode(true);
                        }
                    }
                    break;
                    case SETTING: {
                        // The setting item does nothing unless a TTS engine exists. When one does,
                        // the panels are hidden before the engine is closed.
                        if (TextViewerActivity.getTtsEngine(TextViewerActivity.this) != null) {
                            TextViewerActivity.callHideBottomPanels(TextViewerActivity.this);
                            TextViewerActivity.getTtsEngine(TextViewerActivity.this).close();
                        }
                    }
                    break;
                    default:
                        break;
                }


            }
        });

    }

    /**
     * 恢复阅读相关视图
     */
    private void resumeReadViews() {
        // 全屏/状态栏恢复
        ScreenUtils.applyFullScreen(this);
        BrightnessRegulator.restoreBrightnessMode(this);

        if (bookPlayerHolder != null) {
            bookPlayerHolder.resume();
        }

        // 背景按钮样式
        updateBackButtonBackground();

        // 主题色应用
        applyThemeColors();

        // 底栏显示状态
        int nightFlag = ReadSettings.getInstance().isNightMode() ? 1 : 0;
        // XOR with 1 flips the flag, so night mode gives 0 and day mode gives 1. This is the same
        // rule as the expression at 634.
        ViewHelper.setVisibilityFlag(bottomBar, nightFlag ^ 1);

        refreshBannerAndMode();

        flowController.applyDayModeFromSettings();

        if (textDraw != null) {
            textDraw.recycleAllPages();
        }

        if (adController != null) {
            adController.reloadConfig();
            adController.reloadBannerData();
        }

        chapterListener.release();

        if (adBanner != null) {
            adBanner.refresh();
        }

        if (bannerHolder != null) {
            bannerHolder.refreshOnResume();
        }
    }

    /**
     * 保存菜单位置向导（menu_top_wizard）
     */
    private void saveMenuTopWizard(boolean isTop) {
        // The flag is written under the same name used for both the file and the key.
        PreferenceStore.instance.getPreferences("menu_top_wizard", 0).edit()
                .putBoolean("menu_top_wizard", isTop)
                .commit();
    }

    /**
     * 根据夜间模式切换返回按钮背景资源
     */
    private void updateBackButtonBackground() {
        if (readSettings.isNightMode()) {
            findViewById(AppResources.id.btn_left).setBackgroundResource(AppResources.drawable.text_bg_night);
        } else {
            findViewById(AppResources.id.btn_left).setBackgroundResource(AppResources.drawable.text_bg_day);
        }
    }

    // ==================== 静态访问方法 ====================

    static ReadingSession.SessionCallback getSessionCallback(TextViewerActivity activity) {
        return activity.sessionCallback;
    }

    static void setAutoPlayFlag(TextViewerActivity activity, Boolean flag) {
        activity.autoPlayFlag2 = flag;
    }

    static void callProcessResponse(TextViewerActivity activity, Response_500431 response) {
        activity.processResponse(response);
    }

    static void callUpdateSeekProgress(TextViewerActivity activity) {
        activity.updateSeekProgress();
    }

    static ReadingSession getReadController(TextViewerActivity activity) {
        return activity.bookFileHolder;
    }

    static void setReadController(TextViewerActivity activity, ReadingSession provider) {
        activity.bookFileHolder = provider;
    }

    static void callHideJumpBottom(TextViewerActivity activity) {
        activity.hideJumpBottom();
    }

    static void callUpdatePercent(TextViewerActivity activity) {
        activity.updatePercent();
    }

    private void initSeekBarPanel() {
        seekBar = (RangeSeekBar) bottomMenuView.findViewById(AppResources.id.seek);

        View jumpBtn = bottomMenuView.findViewById(AppResources.id.panel_jump);
        jumpBtn.setVisibility(View.VISIBLE);
        jumpPanel = (View) bottomMenuView.findViewById(AppResources.id.jump_panel);

        pageNumberText = (TextView) bottomMenuView.findViewById(AppResources.id.tv_percent_text);
        chapterPercentText = (TextView) bottomMenuView.findViewById(AppResources.id.tv_percent_chapter);

        bottomMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 消费触摸事件，不向下传递
                return true;
            }
        });

        jumpBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 消费触摸事件，不向下传递
                return true;
            }
        });

        jumpPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 消费触摸事件，不向下传递
                return true;
            }
        });

        // Float concatenation gives text such as "0.0%". The click handler below relies on the
        // trailing percent sign.
        pageNumberText.setText(brightnessValue + "%");

        String displayName = null;
        BookChapterInfo current = getCurrentChapterInfo();
        if (current != null) {
            displayName = current.chapterName;
            chapterPercentText.setText(displayName);
        }

        pageNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View percentContainer = LayoutInflater.from(TextViewerActivity.this).inflate(AppResources.layout.jump_percent, null);
                TextViewerActivity.setPercentInput(TextViewerActivity.this, (EditText) percentContainer.findViewById(AppResources.id.input_percent));
                String hintText = TextViewerActivity.getPageNumberView(TextViewerActivity.this).getText().toString();
                // The label must end in the percent sign set at 451 or 506. Dropping the last
                // character turns "12.50%" into the hint "12.50". An empty label would make the
                // end index -1 and substring would throw.
                int percentEndIndex = hintText.length() - 1;
                hintText = hintText.substring(0, percentEndIndex);
                TextViewerActivity.getPercentInput(TextViewerActivity.this).setHint(hintText);
                TextViewerActivity.getPercentInput(TextViewerActivity.this).setHintTextColor(getResources().getColor(AppResources.color.alpha_gray));
                TextViewerActivity.getPercentInput(TextViewerActivity.this).setSelection(0);
                if (TextViewerActivity.getPercentInput(TextViewerActivity.this).getText() instanceof Spannable) {
                    Selection.setSelection(TextViewerActivity.getPercentInput(TextViewerActivity.this).getText(),
                            TextViewerActivity.getPercentInput(TextViewerActivity.this).getText().toString().length());
                }
                TextViewerActivity.getPercentInput(TextViewerActivity.this).addTextChangedListener(TextViewerActivity.getTextWatcher(TextViewerActivity.this));
                TextViewerActivity.getPercentInput(TextViewerActivity.this).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Next, Done, Go and IME_NULL, which the hardware Enter key sends, all
                        // hide the keyboard and consume the event. Other actions return false so
                        // default handling continues.
                        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_NULL
                                || actionId == EditorInfo.IME_ACTION_GO) {
                            BitmapUtil.hideSoftInput(TextViewerActivity.getPercentInput(TextViewerActivity.this));
                            return true;
                        }
                        return false;
                    }
                });
            }
        });

        // Progress is brightnessValue scaled by 10 and rounded. For example, 12.5 becomes 125 and
        // 12.34 becomes 123, so one decimal place survives the round trip.
        seekBar.setProgress(Math.round(brightnessValue * 10));


        seekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void a(RangeSeekBar view, boolean isLeft) {
                // This listener divides the same left-thumb value by 1000, not 10. A value of 125
                // becomes 0.125 here, while the label shows 12.50.
                TextViewerActivity.setProgressValue(TextViewerActivity.this, view.getLeftSeekBar().v() / 1000f);
                // The delayed message is posted only when a state history exists. It is sent 300
                // ms later.
                if (textDraw != null && textDraw.getStateList() != null) {
                    TextViewerActivity.getChapterHandler(TextViewerActivity.this).sendEmptyMessageDelayed(3326, 300);
                }
            }

            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {

                // The left thumb's value is divided by 10 and printed with two decimals. A value
                // of 125 shows as "12.50%", which matches the scale set at 491.
                TextViewerActivity.getPageNumberView(TextViewerActivity.this).setText(String.format("%.2f", view.getLeftSeekBar().v() / 10f) + "%");

            }

            @Override
            public void c(RangeSeekBar view, boolean isLeft) {
                if (TextViewerActivity.getBottomPanel(TextViewerActivity.this) != null) {
                    TextViewerActivity.getBottomPanel(TextViewerActivity.this).setVisibility(View.VISIBLE);
                    TextViewerActivity.getSeekPanel(TextViewerActivity.this).show();
                }

                if (textDraw != null)
                    textDraw.stopStateBarAnimation();

                if (textDraw != null && textDraw.getStateList() != null) {
                    ReadStateHistory stateList = textDraw.getStateList();
                    // A snapshot is recorded only when the history is empty or canGoForward is
                    // true. Otherwise nothing is pushed and the chapter task is not started.
                    if (stateList.isEmpty() || stateList.canGoForward()) {
                        ReadState state = new ReadState();
                        TextViewerActivity.setStateSnapshot(TextViewerActivity.this, state);
                        stateList.pushState(state);
                        TextViewerActivity.runChapterTask(TextViewerActivity.this);
                    }
                }

            }
        });


        findViewById(AppResources.id.top_title_back).setOnClickListener(backClickListener);

        bottomMenuShowAnim = AnimationUtils.loadAnimation(this, AppResources.anim.hide_anim);
        fadeInAnimation = AnimationUtils.loadAnimation(this, AppResources.anim.show_anim);
        hideLeftAnim = AnimationUtils.loadAnimation(this, AppResources.anim.hide_left_anim);
        fadeOutAnim = AnimationUtils.loadAnimation(this, AppResources.anim.show_left_anim);
        // All six animations are forced to 200 ms, overriding any duration declared in the
        // resource files.
        bottomMenuShowAnim.setDuration(200);
        fadeInAnimation.setDuration(200);
        hideLeftAnim.setDuration(200);
        fadeOutAnim.setDuration(200);

        popupInAnimation = AnimationUtils.loadAnimation(this, AppResources.anim.show_right_anim);
        hideRightAnim = AnimationUtils.loadAnimation(this, AppResources.anim.hide_right_anim);
        popupInAnimation.setDuration(200);
        hideRightAnim.setDuration(200);

    }

    /**
     * 应用阅读模式（翻页/滚动模式切换）
     */
    private void applyReadingMode(int mode) {
        try {
            // The current position is written back into bundleArgs so the reader can reopen at the
            // same spot under the new mode. actualOffset is zeroed because the offset now lives in
            // "sectOffset".
            this.pageMode = 0;
            ViewerActivity.ReadPosition pos = getReadPosition();
            BookChapterInfo chapter = pos.chapterInfo;
            BaseBundle bookBundle = bundleArgs;
            if (bookBundle != null && chapter != null) {
                filePath = chapter.filePath;
                lastLoadedIndex = chapterIndex = chapter.chapterIndex;
                primevalUrl = chapter.chapterUrl;
                chapterName = chapter.chapterName;
                bookBundle.putLong("location", pos.location);
                bookBundle.putInt("sectOffset", pos.offset);
                actualOffset = 0;
            }
        } catch (Throwable ignored) {
            LogUtils.printStackTrace(ignored);
        }
        // The mode is read before the switch so it can be compared with the value afterwards.
        int readMode = ReadSettings.getInstance().getReadMode();
        // Only modes 0 to 3 change the settings. Any other value leaves them untouched, so the
        // modes compare equal and no re-application happens.
        switch (mode) {
            case 0:
                ReadSettings.getInstance().setPageType(1);
                ReadSettings.getInstance().setTurnMode(0);
                ReadSettings.getInstance().setAutoTurn(true);
                break;
            case 1:
                ReadSettings.getInstance().setPageType(1);
                ReadSettings.getInstance().setTurnMode(1);
                ReadSettings.getInstance().setAutoTurn(true);
                break;
            case 2:
                ReadSettings.getInstance().setPageType(0);
                ReadSettings.getInstance().setTurnMode(2);
                ReadSettings.getInstance().setAutoTurn(true);
                break;
            case 3:
                ReadSettings.getInstance().setPageType(1);
                ReadSettings.getInstance().setTurnMode(3);
                ReadSettings.getInstance().setAutoTurn(false);
                break;
        }

        int newMode = ReadSettings.getInstance().getReadMode();
        // The page turning mode is re-applied only when the read mode actually changed and the
        // settings report that a refresh is needed.
        if (readMode != newMode && ReadSettings.getInstance().needsRefresh())
            applyPageTurningMode(newMode);
    }


    /**
     * 应用主题色到阅读相关视图
     */
    private void applyThemeColors() {
        int textColor;
        textColor = ResourceUtil.getColor(isDayTheme ?
                AppResources.color.uniform_text_1 : AppResources.color.night_text_color);

        // Both buttons must exist before either is recolored.
        if (nextChapterButton != null && prevChapterButton != null) {
            prevChapterButton.setTextColor(textColor);
            nextChapterButton.setTextColor(textColor);
        }

        // 以下逻辑仅在主题切换或首次调用时执行
        if (readSettings.isThemeChanged() || isAutoScroll) {
            isAutoScroll = false;
        } else {
            return;
        }

        // Any exception in the themed block is swallowed. A failure part way through leaves the
        // remaining views unthemed, but bookInfoPanel below is still refreshed.
        try {
            BottomMenuHelper.updateDayNightItem(chapterMenuHelper);

            boolean isNight = readSettings.isNightMode();
            if (bookStateHelper != null) {
                bookStateHelper.applyNightMode(isNight);
            }

            applySystemBrightness(ReadSettings.getInstance().isFollowSystemBrightness());

            // 底栏显示
            ViewHelper.setVisibilityFlag(bottomBar, !ReadSettings.getInstance().isNightMode() ? 1 : 0);

            findViewById(AppResources.id.btn_real_voice).setBackgroundResource(ThemeResolver
                    .resolveResId("drawable", "real_voice", isNight));

            if (isNight) {
                findViewById(AppResources.id.main_menu2).setBackgroundResource(AppResources.color.uniform_block);
                rootLayout.setBackgroundResource(AppResources.color.uniform_block);
                if (bookStateHelper != null) {
                    bookStateHelper.setBackgroundRes(AppResources.drawable.text_common_menu_bg_day);
                }
                jumpPanel.setBackgroundResource(AppResources.color.uniform_block);
                ReaderViewHelper.setViewBackground(bottomBar, null);
                fontButton.setBackgroundResource(AppResources.drawable.nd_day_text_skip_back_bg);
                fontButton.setImageResource(AppResources.drawable.text_skip_back);

                // applyPercentPadding runs before the background change and applyPadding runs
                // after it. A new background drawable can replace the view's padding, so keep this
                // order.
                int[] padding = new int[4];
                View percentBg = findViewById(AppResources.id.ll_percent);
                applyPercentPadding(padding, percentBg);
                percentBg.setBackgroundResource(AppResources.drawable.dn_day_tv_percent_bg);
                applyPadding(padding, percentBg);

                chapterPercentText.setTextColor(getResources().getColor(AppResources.color.white));
                pageNumberText.setTextColor(ColorUtils.adjustAlpha(0xFFFFFFFF, 0.7f));
            } else {
                pageNumberText.setTextColor(ColorUtils.adjustAlpha(0xFFFFFFFF, 0.38f));
                chapterPercentText.setTextColor(getResources().getColor(AppResources.color.night_text_color));
                fontButton.setImageResource(AppResources.drawable.night_text_skip_back);
                fontButton.setBackgroundResource(AppResources.drawable.nd_night_text_skip_back_bg);

                rootLayout.setBackgroundResource(AppResources.color.night_main_color);
                findViewById(AppResources.id.main_menu2).setBackgroundResource(AppResources.color.dn_night_color);
                bookStateHelper.setBackgroundRes(AppResources.drawable.text_common_menu_bg);
                jumpPanel.setBackgroundResource(AppResources.color.night_main_color);
                ReaderViewHelper.setViewBackground(bottomBar, null);

                int[] padding = new int[4];
                View percentBg = findViewById(AppResources.id.ll_percent);
                applyPercentPadding(padding, percentBg);
                percentBg.setBackgroundResource(AppResources.drawable.dn_night_tv_percent_bg);
                applyPadding(padding, percentBg);
            }
        } catch (Throwable ignored) { }

        if (bookInfoPanel != null) {
            bookInfoPanel.refreshTheme(true);
        }
    }


    static FrameLayout getRootFrame(TextViewerActivity activity) {
        return activity.rootLayout2;
    }

    /**
     * This writes skipExpireDialog. The content menu action sets it to true before deferring the
     * chapter reload.
     */
    static void setWaitingFlag(TextViewerActivity activity, boolean flag) {
        activity.skipExpireDialog = flag;
    }

    static void callHideBottomPanels(TextViewerActivity activity) {
        activity.hideBottomPanels();
    }

    static void callRefreshPreviewState(TextViewerActivity activity) {
        activity.refreshPreviewState();
    }

    private void prepareViews() {
    }

    static HttpHelper getHttpHelper(TextViewerActivity activity) {
        return activity.httpHelper;
    }

    static void setLastQuery(TextViewerActivity activity, String query) {
        activity.lastQuery = query;
    }

    static void callHideReadMenu(TextViewerActivity activity, boolean animate) {
        activity.hideReadMenu(animate);
    }

    static void handleChapterInfo(TextViewerActivity activity, BookChapterInfo info) {
        activity.updateChapterInfo(info);
    }

    private void runAfterAdCheck() {
        int freeLimit = BitmapUtil.FREE_CHAPTER_LIMIT;
        // The gate applies only when FREE_CHAPTER_LIMIT is positive. With a limit of 3, chapters
        // 0, 1 and 2 are gated while autoScrollEnabled is true. While gated, afterAdAction never
        // runs and the menu stays as it is, whether or not the dialog is opened.
        if (freeLimit > 0 && chapterIndex < freeLimit && autoScrollEnabled) {
            boolean isShowing = adHelper2.isPopupShowing();
            // If the popup is already showing, no second dialog is requested. The method still
            // returns early.
            if (!isShowing) {
                showDialog(462);
                return;
            }
            return;
        }

        if (afterAdAction != null) {
            afterAdAction.run();
        }
        hideMenuIfShown();
    }


    /**
     * 刷新状态栏（电池/时间等状态）
     */
    private void refreshStateBanner() {
        // Without a root layout there is nowhere to attach the banner, so nothing is rebuilt.
        if (rootLayout == null) return;

        float batteryLevel = 0f;
        // The banner is recreated on every call. The old battery level is carried over, so the
        // first call starts at 0.
        if (stateBanner != null) {
            batteryLevel = stateBanner.getBattery();
            rootLayout.removeView(stateBanner);
            stateBanner = null;
        }


        ViewInsets padding = StateBannerLayout.getPadding();

        stateBanner = new StateBannerView(this);
        stateBanner.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        stateBanner.setColor(ReadSettings.getInstance().getBannerColor());
        stateBanner.setTextSize(getResources().getDimension(AppResources.dimen.read_ui_real_textsize));
        stateBanner.setBattery(batteryLevel);
        // The same battery level is mirrored into DisplayInfo so both hold the same value.
        DisplayInfo.getInstance().setBatteryLevel(batteryLevel);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The banner sits at the bottom of the root layout at full width.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(stateBanner, lp);

        // The banner is visible only in read mode 0 with the banner setting on. Otherwise it is
        // GONE and takes no space.
        boolean visible = ReadSettings.getInstance().getReadMode() == 0 && ReadSettings.getInstance().isStateBannerEnabled();
        stateBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // The root background is cleared only when textDraw exists.
        if (textDraw != null) {
            try {
                if ( rootLayout != null ) {
                    rootLayout.setBackgroundDrawable(null);
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        clearBackHandler();
        // Each helper is released and then nulled, so a repeated call skips it.
        if (commonDialog != null) {
            commonDialog.release();
            commonDialog = null;
        }
        if (bookMenuConfig != null) {
            bookMenuConfig.destroy();
            bookMenuConfig = null;
        }
        // pendingBundle is static and outlives this activity. Clearing it stops a later instance
        // from picking up this one's bundle.
        pendingBundle = null;
        savedState = null;
        mRestoredState = null;
        bookContent = null;
        if (handler != null) {
            // Only message 4 is removed. Other queued messages on the handler stay pending.
            handler.removeMessages(4);
        }
    }
}
