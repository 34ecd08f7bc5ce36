package com.tormelin.bookread.text;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.tormelin.advertise.app.AdvertiseCenter;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.view.DragGridView;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.util.ViewUtils;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.extend.HttpHelper;
import java.util.HashSet;
import java.util.Observer;
import java.util.Timer;

/**
 * Reader screen for a text book. Most of its work runs through the anonymous Handlers below. Each
 * is built with the no-argument constructor, so it binds to the Looper of the thread that creates
 * the activity, and its handleMessage runs there. Message codes are only meaningful to the Handler
 * they are sent to.
 */
public class TextViewerActivity extends ViewerActivity implements com.tormelin.bookread.text.warehouse.WarehouseListener,
        ReadEvents.Listener, com.tormelin.bookread.text.readfile.ReadFileListener,
        com.tormelin.bookread.util.NetStateMonitor.Callback, Observer, AdvertiseCenter.AdListener, ReaderCallback,
        com.tormelin.frame.activity.ActivityCallback, com.tormelin.bookread.text.textpanel.PanelListener {
    /**
     * Filled with String.format using two arguments: the first goes before "?", the second is the
     * bookid value.
     */
    public static final String READ_USER_DO_FORMAT = "ndaction:readuserdo(%s?actionid=40019&bookid=%s,34)";
    /**
     * Static, so it outlives the activity instance. It is cleared when chapter loading finishes.
     */
    public static Bundle cachedBundle = null;
    private static final int MSG_BOOK_RELOAD = 1236;
    private static final int REQUEST_CODE_DEFAULT = 231;
    /**
     * Minimum gap in milliseconds between page-button clicks in summary mode.
     */
    private static final int PAGE_BUTTON_CLICK_INTERVAL = 2000;
    public static final int LEVEL_COUNT = 6;
    private static final boolean DEBUG_ENABLED = com.tormelin.commonlib.AppConfig.debug;

    private DragGridView chapterGrid;
    private String lastQuery;
    private ChapterMenuHelper chapterMenuHelper;
    private Timer autoScrollTimer;
    private com.tormelin.frame.activity.BackPressHelper mBackPressHandler;
    private LinearLayout extraLayout;
    private com.tormelin.advertise.app.AdManager.Holder advertiseHolder;
    private com.tormelin.bookread.text.note.NoteHelper noteHelper;
    private com.tormelin.bookread.text.textpanel.ReadPanel mReadPanel;
    private int audioDuration;
    TextViewBannerHolder bannerHolder;
    private Button leftButton;

    private float currentFontScale;
    com.tormelin.bookread.text.warehouse.ChapterWarehouse chapterWarehouse;
    ChapterLoader chapterLoader;
    private com.tormelin.bookread.common.ReadModeDialog commonDialog;
    private com.tormelin.bookread.text.advertise.AdHelper adHelper;
    private boolean autoPlayFlag;
    private boolean hasReadBefore;
    public boolean autoScroll;
    public int pendingCount;
    public long lastKeyTime;
    private View maskView;
    com.tormelin.content.popupwindow.ContentPopupManager contentPopupManager;
    private BottomHelper bottomHelper;
    private TextView tipTextView;
    private DialogHelper dialogHelper;
    private JumpHelper jumpHelper;
    private ViewerPopup viewerPopup;
    private com.tormelin.common.recharge.RechargeHelper rechargeHelper;
    private FrameLayout frameContainer;
    private com.tormelin.bookread.text.advertise.AdvertiseController adController;
    private String currentTitle;
    private StateBannerView stateBannerView;
    private boolean hasStarted;
    private com.tormelin.bookread.text.textpanel.StatusWatcher statusWatcher;
    private boolean needsReload;
    ReadRecorder readRecorder;
    BookInfoHolder bookInfoHolder;
    private com.tormelin.bookread.text.textpanel.TextPanelHelper textPanelHelper;
    private HttpHelper httpHelper;
    com.tormelin.bookread.text.advertise.AdvertiseCallback adCallback;
    public TextDraw textDraw = null;
    private int currentIndex = 0;
    private long readLocation = 0;
    private TextView pageNumberText = null;
    private TextView chapterPercentText = null;
    private View bottomBarView = null;
    private View bottomBar = null;
    private Animation hideLeftAnim = null;
    private Animation hideRightAnim = null;
    private boolean isFirstLaunch = true;
    private String currentBookId2 = null;
    private boolean firstResume = true;
    private boolean isDownloading = false;
    private Bundle pendingBundle = null;
    private long lastSaveTime = 0;
    private int pendingPageIndex = 0;
    private int pendingOffset = 0;
    private HashSet<String> loadedChapterIds = new HashSet<String>();
    private SparseBooleanArray selectedStates = new SparseBooleanArray();
    private int noteButtonHeight = -1;
    private boolean mIsLoadingChapter = false;
    public int pageMode = 0;
    private com.tormelin.bookread.text.textpanel.PageLayout bookContent = null;
    private int lastChapterIndex = -1;
    private int pendingPageIndex2 = -1;
    private boolean isAudioWaiting = false;
    private boolean isNoteShowing = false;
    public boolean chapterNameShown = false;
    private boolean isPaused = false;
    private boolean isFirstChapter = false;
    private String audioPath = null;

    boolean isAutoScroll = true;

    private final int primaryLimit = 5;

    private final int secondaryLimit = 4;

    protected boolean chapterLoading = false;
    private int chapterState = 0;

    com.tormelin.bookread.setting.ReadSettings readSettings = null;
    com.tormelin.content.popupwindow.PopupManager popupManager = null;
    private boolean skipExpireDialog = false;
    private Runnable afterAdAction = new Runnable() {
        @Override
        public void run() {
            // The ad is marked as shown before the chapter is requested again with the same read
            // arguments.
            markAdShown(TextViewerActivity.this);
            getChapterViewModel().loadChapter(readArgs);
        }
    };
    private boolean finishingFlag = false;
    private boolean hasReturnedFromPay = false;
    private long lastScrollTime = 0;
    private String pendingBookId = "";
    private boolean previewFlag = false;

    private com.tormelin.bookread.text.textpanel.StatusWatcher.Callback pageCallback = new com.tormelin.bookread.text.textpanel.StatusWatcher.Callback() {

        @Override
        public void onTimeTick() {
            if (getStateBanner(TextViewerActivity.this) != null) {
                getStateBanner(TextViewerActivity.this).refreshTime();
            }
        }

        @Override
        public void onBatteryChanged(float battery) {
            // The battery level is also stored in PanelState, but only when a banner exists.
            if (getStateBanner(TextViewerActivity.this) != null) {
                getStateBanner(TextViewerActivity.this).setBattery(battery);
                com.tormelin.bookread.text.textpanel.PanelState.getInstance().setBattery(battery);
            }
        }
    };
    private View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View view = findViewById(R.id.ll_percent);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
                getPercentHelper(TextViewerActivity.this).onHide();
            }
            // In summary mode the page buttons accept at most one click per 2000 ms per button.
            // The path is switched to the original one and summary mode is turned off for the page
            // turn.
            if (isSummaryMode(TextViewerActivity.this)) {
                if (!ViewUtils.canClick(v.getId(), PAGE_BUTTON_CLICK_INTERVAL)) {
                    return;
                }
                currentPath = originalPath;
                setSummaryMode(TextViewerActivity.this, false);
            }
            int id1 = v.getId();
            if (id1 == R.id.button_forware) {
                turnPageForward(TextViewerActivity.this, false, false, 0, false, true);
            } else if (id1 == R.id.button_backwark) {
                turnPageBackward(TextViewerActivity.this, false, false, false, true);
            }
            // Summary mode is on after every click, whether or not it was on before.
            setSummaryMode(TextViewerActivity.this, true);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getPositionHandler(TextViewerActivity.this) != null) {
                // Any earlier locate request still waiting is dropped first. With the 500 ms delay
                // below, rapid taps only jump to the position popped last.
                getPositionHandler(TextViewerActivity.this).removeMessages(100009);
            }

            try {
                ReadPosition state = textDraw.getStateList().pop();
                // An empty pop leaves the screen where it is and sends no locate request.
                if (state == null) {
                    return;
                }
                if (getPositionHandler(TextViewerActivity.this) != null) {
                    getPositionHandler(TextViewerActivity.this).sendMessageDelayed(getPositionHandler(TextViewerActivity.this).obtainMessage(100009, state), 500);
                }
                // Percent of the book with two decimals, computed in float. Example: location 1234
                // of length 5000 gives 0.2468 * 10000 = 2468, rounded, / 100 = 24.68.
                float progress = Math.round(((float) state.getLocation() / getBookLength(TextViewerActivity.this)) * 100 * 100) / 100f;

                // The seek bar counts tenths of a percent, so 24.68 becomes 247 and 100% is 1000.
                getPercentSeekBar(TextViewerActivity.this).setProgress(Math.round(progress * 10));
                if (getPercentInput(TextViewerActivity.this) != null) {
                    getPercentInput(TextViewerActivity.this).setText(progress + "");
                }
                refreshPositionButton(TextViewerActivity.this);
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    };
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While a page animation is running, no message is acted on. Earlier queued messages
            // with the same code are dropped and this one is retried 500 ms later, so at most one
            // per code waits until the animation ends.
            if (textDraw != null && textDraw.isAnimating()) {
                try {
                    removeMessages(msg.what);
                    // the message being handled is still in use, so a copy is queued
                    sendMessageDelayed(Message.obtain(msg), 500);
                } catch (Exception e) {
                    LogUtils.error(e);
                }
                return;
            }
            // Only code 100009 carrying a ReadPosition is handled here. It moves the book to that
            // saved location; every other code goes to the default handling.
            if (msg.what == 100009) {
                if (msg.obj != null && msg.obj instanceof ReadPosition) {
                    try {
                        ReadPosition state = (ReadPosition) msg.obj;
                        if (state != null) {
                            long length = state.getLocation();
                            chapterWarehouse.locate(length);
                        }
                    } catch (Exception e) {
                        LogUtils.error(e);
                    }
                    return;
                }
            }
            super.handleMessage(msg);
        }
    };
    private DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Before jumping, the current position is pushed so the user can return to it. This
            // happens only when the list is empty or isAtTop, which avoids stacking duplicates.
            if (textDraw != null && textDraw.getStateList() != null) {
                ReadPositionList noteList = textDraw.getStateList();
                if (noteList.isEmpty() || noteList.isAtTop()) {
                    ReadPosition state = new ReadPosition();
                    fillCurrentPosition(TextViewerActivity.this, state);
                    noteList.push(state);
                    refreshPositionButton(TextViewerActivity.this);
                }
            }
            String progressStr = getPercentInput(TextViewerActivity.this).getText().toString();
            float f;
            try {
                // Input that is not a number closes the input and keyboard and returns without
                // dismissing the dialog.
                f = Float.valueOf(progressStr);
            } catch (Exception e) {
                LogUtils.error(e);
                hidePercentInput();
                ViewUtils.hideKeyboard(getPercentInput(TextViewerActivity.this));
                return;
            }
            // Values outside 0..100 are ignored, but the dialog is still dismissed below.
            if (f <= 100.0F && f >= 0.0F) {
                // Converted to seek bar units: 37.5 becomes 375. If that equals the current bar
                // value, the input is only hidden and no jump happens.
                int pe = Math.round(f * 10);
                if (pe == (int) getPercentSeekBar(TextViewerActivity.this).getLeftSeekBar().v()) {
                    hidePercentInput();
                } else if (progressStr != null && progressStr.length() > 0) {
                    getPercentSeekBar(TextViewerActivity.this).setProgress(pe);
                    mainHandler.sendEmptyMessage(4);
                    if (chapterWarehouse != null) {
                        // Back to a fraction of the book: 375 / 1000 = 0.375.
                        chapterWarehouse.jumpToPercent(pe / 1000F);
                    }
                }
            }
            if (textDraw != null && textDraw.getStateList() != null) {
                // Code 3326 is handled by chapterHandler below, which replaces the top saved
                // position with the one reached after the jump.
                getPositionSaveHandler(TextViewerActivity.this).sendEmptyMessageDelayed(3326, 300);
            }
            dialog.dismiss();
        }
    };
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Progress is saved only when a return URL exists.
            if (!TextUtils.isEmpty(getReturnUrl(TextViewerActivity.this))) {
                saveProgress();
            }
        }
    };
    private View.OnClickListener topBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the more menu. It is styled for day or night before showing and prepared
            // after it is shown.
            if (getMoreMenu(TextViewerActivity.this).isShowing()) {
                getMoreMenu(TextViewerActivity.this).dismiss(TextViewerActivity.this);
            } else {
                getMoreMenu(TextViewerActivity.this).setDayMode(readSettings.isDayMode());
                int menuBg = readSettings.isDayMode() ? R.drawable.text_common_menu_bg_day : R.drawable.text_common_menu_bg;
                getMoreMenu(TextViewerActivity.this).setMenuBackground(menuBg);
                getMoreMenu(TextViewerActivity.this).show(TextViewerActivity.this);
                prepareMoreMenu(TextViewerActivity.this);
                // The menu is pushed below the status bar only when the status bar is shown.
                int height = com.tormelin.bookread.setting.ReadSettings.getInstance().isShowStatusBar() ? com.tormelin.bookread.common.ScreenUtils.getStatusBarHeight(TextViewerActivity.this) : 0;
                getMoreMenu(TextViewerActivity.this).setTopMargin(height);

                // The share tip is hidden only for online books with a book id, in portrait.
                if (isOnlineBook(TextViewerActivity.this) && !TextUtils.isEmpty(bookId)) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setShareTipVisible(TextViewerActivity.this, false);
                    }
                }
            }
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Two dp expressed in pixels.
     */
    int pageCounter = ViewUtils.dp2px(1.0F) * 2;
    /**
     * 60 divided by ((d - 1)^2 + 1), where d is the pixel count of 1 dp as an int. Example: d = 3
     * gives 60 / 5 = 12; d = 1 gives 60.
     */
    int scrollBaseDistance = (int) (60.0 / (Math.pow(ViewUtils.dp2px(1.0F) - 1, 2.0) + 1.0));
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int p = seekBar.getProgress();
            // Progress is in tenths of a percent: 247 is shown as "24.7%".
            float pe = (float) p / 10;
            getPercentLabel(TextViewerActivity.this).setText(pe + "%");

        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            if (getPercentPanel(TextViewerActivity.this) != null) {
                getPercentPanel(TextViewerActivity.this).setVisibility(View.VISIBLE);
                getPercentHelper(TextViewerActivity.this).onShow();
            }
            // The page animation is stopped before the position is recorded, so the saved position
            // is a settled one.
            if (textDraw != null) {
                textDraw.abortAnimation();
            }
            if (textDraw != null && textDraw.getStateList() != null) {
                ReadPositionList noteList = textDraw.getStateList();
                if (noteList.isEmpty() || noteList.isAtTop()) {
                    ReadPosition state = new ReadPosition();
                    fillCurrentPosition(TextViewerActivity.this, state);
                    noteList.push(state);
                    refreshPositionButton(TextViewerActivity.this);
                }
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            int p = seekBar.getProgress();
            // Tenths of a percent to a fraction: 247 / 1000 = 0.247.
            float pe = (float) p / 1000;
            jumpToPercent(TextViewerActivity.this, pe);
            if (textDraw != null && textDraw.getStateList() != null) {
                getPositionSaveHandler(TextViewerActivity.this).sendEmptyMessageDelayed(3326, 300);
            }
        }
    };
    private Handler chapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Expects textDraw and its state list to exist. The senders of 3326 shown here check
            // both before sending.
            if (msg.what == 3326) {
                ReadPosition state = new ReadPosition();
                fillCurrentPosition(TextViewerActivity.this, state);
                textDraw.getStateList().replaceTop(state);
                refreshPositionButton(TextViewerActivity.this);
            }
        }

    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString() == null || s.length() == 0) {
                return;
            }
            float f;
            try {
                f = Float.valueOf(s.toString());
            } catch (Exception e) {
                LogUtils.error(e);
                return;
            }
            // Trims one character when the value exceeds 100 or the text is longer than five
            // characters. Editing the Editable here calls this watcher again, so trimming repeats
            // until the text fits. Example: "100.55" becomes "100.5", then "100.".
            if (f > 100.0F || s.length() > 5) {
                s.delete(s.length() - 1, s.length());
            }
            // Keeps the caret at the end after a trim.
            if (getPercentInput(TextViewerActivity.this).getText() instanceof Spannable) {
                Spannable spanText = (Spannable) getPercentInput(TextViewerActivity.this).getText();
                Selection.setSelection(spanText, getPercentInput(TextViewerActivity.this).getText().toString()
                        .length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };
    private View.OnClickListener otherHeadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (isFromExternal()) {
                finish();
            } else if (getIntent().getBooleanExtra("ro", false)) {
                finish();
            } else
                finish();
        }
    };
    private View.OnClickListener otherEndClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rolling and listening are stopped before jumping, so neither keeps running on the
            // new page.
            stopRolling(TextViewerActivity.this);
            stopListening(TextViewerActivity.this);
            if (view.getId() == R.id.jumpi_end) {
                turnPageForward(TextViewerActivity.this, false, false, 0, true, false);
            } else {
                turnPageBackward(TextViewerActivity.this, true, true, true, false);
            }
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            hideMenus(TextViewerActivity.this);
        }
    };
    Handler hideHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            hideMenus(TextViewerActivity.this);
        }
    };

    public Handler autoPlayTimer = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (textDraw != null) {
                textDraw.setWaiting(false);
            }
            if (getMessageSource(TextViewerActivity.this) != null && getMessageSource(TextViewerActivity.this).pollMessage() != null) {
                msg = getMessageSource(TextViewerActivity.this).pollMessage();
            }
            switch (msg.what) {
                case -1:
                    updatePlayState(0);
                    // falls through to the page turn of -2
                case -2:
                    // In auto page-turn mode the current page is scrolled while it can still
                    // scroll. The next page, with its slide animation, only comes when it cannot.
                    if (isAutoPageTurn()) {
                        if (textDraw != null && textDraw.canScrollNext()) {
                            textDraw.scrollPage(2);
                            return;
                        }
                    }

                    if (turnToNextPage(false, 0)) {
                        playPageAnimation(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    break;
                case 1:
                    ((OnlineHanderObject) msg.obj).getAutoPlayBookState();
                    ViewUtils.canClick(123456789, 1000);
                    break;
                case 4:
                    ((OnlineHanderObject) msg.obj).getJumpFlag();
                    break;
                case 5:
                    stopAutoPlay(TextViewerActivity.this, -1);
                    break;
                case 7:
                    String msgText = (String) msg.obj;
                    com.tormelin.commonlib.common.ToastHelper.show(msgText);
                    break;
                case 9:
                    OnlineHanderObject obj3 = (OnlineHanderObject) msg.obj;
                    obj3.getAutoPlayBookState();
                    obj3.getPath();
                    obj3.isAutoScroll();
                    break;
                default:
                    break;
            }
        }
    };
    private Handler animHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (textDraw != null) {
                updateProgressViews(TextViewerActivity.this);
                textDraw.getShowPercent();
                // The bottom tip is hidden whenever the menu is visible.
                if (getMenuView(TextViewerActivity.this) != null && getMenuView(TextViewerActivity.this).getVisibility() == View.VISIBLE) {
                    if (isBottomTipShowing(TextViewerActivity.this))
                        setBottomTipShowing(TextViewerActivity.this, false);

                }
            }
        }
    };
    private Handler chargeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Saving is skipped without a textDraw, while a save is already running, or when
            // progress has not changed.
            if (textDraw == null || isSavingProgress(TextViewerActivity.this) || !textDraw.isProgressDirty())
                return;
            // The save runs on the shared executor, off this Handler's thread. readOffset is taken
            // from textDraw first so the saved offset matches the current page.
            com.tormelin.net.utils.ExecutorHolder.getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    if (textDraw != null) {
                        readOffset = (int) textDraw.getActualOffset();
                    }
                    saveProgress();
                }
            });
        }
    };
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (textDraw != null && textDraw.getStateList() != null) {
                // Saved jump positions are cleared before rolling starts. Rolling is only started
                // when not already active, and it is marked active before starting.
                textDraw.getStateList().clear();
            }
            if (!isRollingActive(TextViewerActivity.this)) {
                TextViewerActivity.setRollingActive(TextViewerActivity.this, true);
                TextViewerActivity.startRolling(TextViewerActivity.this);
            }
        }
    };
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setListenMode(TextViewerActivity.this, false);
        }
    };
    private Handler bookmarkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.info("log initFinishHandler");
            // The static bundle is cleared once loading has finished, so it is not reused for the
            // next book.
            cachedBundle = null;
            BookChapterInfo chapter = null;

            setInitFinished(TextViewerActivity.this, Boolean.TRUE);
            LogUtils.info("initfinish handler");
            if (textDraw != null) {
                textDraw.setWaiting(false);
            }
            if (chapterWarehouse != null) {
                chapter = chapterWarehouse.getCurrentChapter();
            }

            // For a chapter with a preview, an auto-buy state already set is kept; otherwise
            // pendingCount becomes the state. pendingCount is cleared here, so the auto-buy
            // message further down is only sent for chapters without a preview.
            if (chapter != null && chapter.hasPreview()) {
                if (getAutoBuyState(TextViewerActivity.this) == 0) {
                    setAutoBuyState(TextViewerActivity.this, pendingCount);
                }
                pendingCount = 0;

                autoBuyPending = false;
                setPreviewLoading(TextViewerActivity.this, false);
                // The pending auto-scroll is carried over only while the preview is not shown.
                // autoScroll is then cleared, so the delayed auto-scroll start below is skipped
                // for preview chapters.
                if (!isPreviewShown(TextViewerActivity.this)) {
                    setAutoScrollPending(TextViewerActivity.this, autoScroll);
                }
                autoScroll = false;
            } else {
                setAutoBuyState(TextViewerActivity.this, 0);
                setAutoScrollPending(TextViewerActivity.this, false);
            }

            if (pendingCount != 0) {
                pendingCount = 0;

                autoBuyPending = false;
                // Auto-buy is started 500 ms later, after the flags above are reset.
                getAutoBuyHandler(TextViewerActivity.this).sendEmptyMessageDelayed(0, 500);
            }

            if (autoScroll && !isRollingActive(TextViewerActivity.this)) {
                if (getRollingPanel(TextViewerActivity.this) != null) {
                    getRollingPanel(TextViewerActivity.this).setShowing(true);
                }
                // Auto-scroll starts 3 seconds after loading finishes and only if rolling is not
                // already active.
                getAutoScrollHandler(TextViewerActivity.this).sendEmptyMessageDelayed(0, 3000);
            }

            if (hasPendingJump(TextViewerActivity.this)) {
                // The forward jump is posted 100 ms later on a new Handler bound to this thread.
                // The pending flag is cleared at once, so running this handler again does not
                // queue a second jump.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        jumpPageForward(TextViewerActivity.this, true, false, 0, false, false);
                    }
                }.sendEmptyMessageDelayed(0, 100);
                setPendingJump(TextViewerActivity.this, false);
            }
            // A book opened in summary mode switches to full text once loading has finished.
            if (isSummaryMode(TextViewerActivity.this)) {
                showFullText(TextViewerActivity.this);
                setSummaryMode(TextViewerActivity.this, false);
            }

        }
    };
    private Handler adjustScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getRollingPanel(TextViewerActivity.this) != null) {
                PointF point = null;
                // A payload that is not a MotionEvent gives a null point. onDrag gets true only
                // for code 0, which touchListener sends on ACTION_DOWN.
                if (msg.obj != null && msg.obj instanceof MotionEvent) {
                    MotionEvent event = (MotionEvent) msg.obj;
                    point = new PointF(event.getRawX(), event.getRawY());
                }
                getRollingPanel(TextViewerActivity.this).onDrag(point, msg.what == 0);
                textDraw.setRollingPanelVisable(getRollingPanel(TextViewerActivity.this).isShowing());
            }
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN in rolling mode is consumed. Every other event returns false, so
            // the view's own touch handling still runs.
            if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                    && textDraw != null && textDraw.isRollingMode()) {
                getDragHandler(TextViewerActivity.this).sendMessage(getDragHandler(TextViewerActivity.this).obtainMessage(0, event));

                return true;
            }
            return false;
        }
    };
    private Handler animHandler2 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            float density = getResources().getDisplayMetrics().scaledDensity;
            switch (msg.what) {
                case -8:
                    if (textDraw != null) {
                        textDraw.setJumping(false);
                    }
                    break;
                case 9: {
                    Object obj = msg.obj;
                    if (obj != null) {
                        boolean isText = obj instanceof String;
                    }
                    break;
                }
                case 15: {
                    if (chapterLoader != null) {
                        chapterLoader.prepare();
                    }
                    ReadChapterViewModel model = getChapterViewModel();
                    BookChapterInfo info = chapterWarehouse.getChapter(true);
                    // With no current chapter nothing is preloaded, though prepare above has
                    // already run.
                    if (info == null) {
                        return;
                    }
                    int arg1 = msg.arg1;
                    // arg1 is a bit set. If bit 1 or bit 4 is set, several chapters are preloaded,
                    // arg2 of them or 5 when arg2 is 0. If only bit 2 is set, one preload for the
                    // current chapter index runs. Example: arg1 = 2 gives one preload; arg1 = 5
                    // with arg2 = 0 preloads 5.
                    if ((arg1 & 1) != 1 && (arg1 & 4) != 4) {
                        if ((arg1 & 2) == 2) {
                            ChapterPreloader.preload(bookId, info.chapterIndex, model, TextViewerActivity.this);
                        }
                    } else {
                        int arg2 = msg.arg2;
                        preloadChapters(TextViewerActivity.this, info, model, arg1, arg2 != 0 ? arg2 : 5);
                    }
                    break;
                }
                case 11111:
                    applyThemeChange(TextViewerActivity.this, true);
                    break;
                case 11121:
                    applyLayoutChange(TextViewerActivity.this, true);
                    break;
                case -6:
                    if (getPlayer(TextViewerActivity.this) != null) {
                        getPlayer(TextViewerActivity.this).setPanelShowing(false);
                        refreshPlayerViews();
                    }
                    break;
                case -5:
                    stopListening(TextViewerActivity.this);
                    textDraw.cancelSelection();
                    break;
                // Code -2 only closes the setting panel or the menu; code 2 below toggles the
                // menu.
                case -2:
                    if (getSettingPanel(TextViewerActivity.this) != null
                            && getSettingPanel(TextViewerActivity.this).isShowing()) {
                        getSettingPanel(TextViewerActivity.this).hide();
                    } else if (getMenuView(TextViewerActivity.this).getVisibility() == View.VISIBLE) {
                        hideMenu(TextViewerActivity.this);
                    }
                    break;
                case -1:
                    stopRolling(TextViewerActivity.this);
                    textDraw.cancelSelection();
                    break;
                case 1:
                    showReadMenu();
                    break;
                case 2:
                    if (getSettingPanel(TextViewerActivity.this) != null
                            && getSettingPanel(TextViewerActivity.this).isShowing()) {
                        getSettingPanel(TextViewerActivity.this).hide();
                    } else if (getMenuView(TextViewerActivity.this).getVisibility() != View.VISIBLE) {
                        showMenu(TextViewerActivity.this);
                    } else {
                        hideMenu(TextViewerActivity.this);
                    }
                    break;
                case 5:
                    if (isDebug()) {
                        LogUtils.debug("HEAD_SHOW========================");
                    }
                    showHeadBar();
                    break;
                case 6:
                    if (chapterNameShown) {
                        showChapterName(TextViewerActivity.this, true);
                    }
                    break;
                case 3327:
                    updateProgressViews(TextViewerActivity.this);
                    break;
                case 3328:
                    getRefreshHandler(TextViewerActivity.this).sendEmptyMessage(0);
                    refreshContent();
                    if (chapterLoader != null) {
                        chapterLoader.refresh();
                    }
                    break;
                case 1111:
                    showTopBar(TextViewerActivity.this);
                    break;
                case 1112:
                    showBottomBar(TextViewerActivity.this);
                    break;
                case 1113:
                    hideTopBar(TextViewerActivity.this);
                    break;
                case 100003:
                    if (getNotePopup(TextViewerActivity.this) != null && getNotePopup(TextViewerActivity.this).isShowing()) {
                        getNotePopup(TextViewerActivity.this).dismiss();
                        textDraw.setPopWndShowing(false);
                    }
                    break;
                case 100004:
                    if (getNotePopup(TextViewerActivity.this) != null && getNotePopup(TextViewerActivity.this).isShowing()) {
                        getNotePopup(TextViewerActivity.this).dismiss();
                    }
                    break;
                // Any open note popup is closed before the empty "add" popup opens. Unlike the
                // edit case below, the popup-showing flag is left false here.
                case 100005:
                    if (getNotePopup(TextViewerActivity.this) != null && getNotePopup(TextViewerActivity.this).isShowing()) {
                        getNotePopup(TextViewerActivity.this).dismiss();
                        textDraw.setPopWndShowing(false);
                    }
                    int idadd = R.array.text_note_add;
                    showNotePopup(TextViewerActivity.this, createNotePopup(TextViewerActivity.this, idadd,
                            com.tormelin.bookread.NoteBeans.createEmpty()));
                    LogUtils.info("MSG_OPEN_NOTE_ADD_WINDOW");
                    break;
                case 100006:
                    if (getNotePopup(TextViewerActivity.this) != null && getNotePopup(TextViewerActivity.this).isShowing()) {
                        getNotePopup(TextViewerActivity.this).dismiss();
                        textDraw.setPopWndShowing(false);
                    }
                    int id = R.array.text_note_edit;
                    showNotePopup(TextViewerActivity.this, createNotePopup(TextViewerActivity.this, id,
                            textDraw.getCurNoteBean()));
                    // The edit popup marks textDraw as showing a popup window only when the popup
                    // exists.
                    if (textDraw != null && getNotePopup(TextViewerActivity.this) != null) {
                        textDraw.setPopWndShowing(true);
                    }
                    break;
                case 100007:
                    ((String) msg.obj).split(",");
                    break;
                case 100008:
                    if (getSettingPanel(TextViewerActivity.this) != null) {
                        // A MotionEvent payload opens the setting panel at the touch's screen
                        // coordinates; any other payload closes it.
                        if (msg.obj != null && msg.obj instanceof MotionEvent) {
                            MotionEvent event = (MotionEvent) msg.obj;
                            getSettingPanel(TextViewerActivity.this).showAt(
                                    new PointF(event.getRawX(), event.getRawY()));
                        } else {
                            getSettingPanel(TextViewerActivity.this).hide();
                        }
                    }
                    break;
                case 100010:
                    // Turning the gesture tip off also opens the brightness panel when quick
                    // setting is on.
                    readSettings.setGestureTipEnabled(false);
                    if (getSettingPanel(TextViewerActivity.this) != null) {
                        getSettingPanel(TextViewerActivity.this).setTipVisible(false);
                    }
                    if (com.tormelin.bookread.setting.ReadSettings.getInstance().isQuickSetting()) {
                        showBrightnessPanel();
                    }
                    break;
                case 100011:
                    // The gesture popup is only closed for a non-empty book id other than "0".
                    if (!TextUtils.isEmpty(bookId)
                            && !"0".equals(bookId)
                            && getGesturePopup(TextViewerActivity.this) != null
                            && getGesturePopup(TextViewerActivity.this).isShowing()) {
                        getGesturePopup(TextViewerActivity.this).dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private com.tormelin.bookread.common.BrightnessPanel.Listener bookMenuListener = new com.tormelin.bookread.common.BrightnessPanel.Listener() {
        @Override
        public void onShown(View view) {
            hideMenu(TextViewerActivity.this);
            if (textDraw != null) {
                textDraw.setBrightShow(true);
            }
        }

        @Override
        public void onValueChanged(View view, int progress) {
        }

        @Override
        public void onItemClick(View view) {
        }

        @Override
        public void onHidden(View view) {
            if (textDraw != null) {
                textDraw.setBrightShow(false);
            }
        }

        @Override
        public void onReset() {
        }
    };


    private com.tormelin.bookread.common.CatalogPanel.Callback chapterMenuCallback = new com.tormelin.bookread.common.CatalogPanel.Callback() {

        @Override
        public void onOpened(View view) {
        }

        @Override
        public void onClosed(View view) {
        }
    };
    private com.tormelin.bookread.common.ReadModeDialog.Listener markListener = new com.tormelin.bookread.common.ReadModeDialog.Listener() {
        @Override
        public void onSpeedChanged(final int rollingSpeed) {
            textDraw.setSpeed(rollingSpeed);
            showSpeedTip(TextViewerActivity.this);
        }

        @Override
        public void onOrientationSwitched() {
        }

        @Override
        public void onAutoScrollStart(View view, boolean isToast, boolean isPrepareAutoScroll) {
            if (textDraw != null) {
                textDraw.setRollingShow(true);
            }
            // The queued auto-scroll start is cancelled unless this call is itself the preparation
            // step.
            if (!isPrepareAutoScroll && getAutoScrollHandler(TextViewerActivity.this) != null) {
                getAutoScrollHandler(TextViewerActivity.this).removeMessages(0);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRollingStateChanged(true);
                }
            });
        }

        @Override
        public void onModeChanged(int model) {
            // In scroll mode 1 the chosen model only toggles line scrolling. In mode 0 the model
            // becomes the new mode. Any other mode is forced to 3.
            if (readSettings.getScrollMode() == 1) {
                if (model == 1) {
                    com.tormelin.bookread.setting.ReadSettings.getInstance().lineScroll = true;
                } else {
                    com.tormelin.bookread.setting.ReadSettings.getInstance().lineScroll = false;
                }
            } else if (readSettings.getScrollMode() == 0) {
                readSettings.setScrollMode(model);
            } else {
                readSettings.setScrollMode(3);
            }
            long delay = 0;
            // Rolling starts 500 ms later when the resulting mode is 0, otherwise right away.
            if (readSettings.getScrollMode() == 0) {
                delay = 500;
            } else {
                delay = 0;
            }
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    setRollingActive(TextViewerActivity.this, true);
                    if (getRollingPanel(TextViewerActivity.this) != null) {
                        getRollingPanel(TextViewerActivity.this).setShowing(false);
                    }
                    startRolling(TextViewerActivity.this);

                }
            }, delay);

        }

        @Override
        public void onAutoScrollStop(View view, boolean isToast) {
            stopAutoScroll(TextViewerActivity.this);
            if (getAutoScrollHandler(TextViewerActivity.this) != null) {
                getAutoScrollHandler(TextViewerActivity.this).removeMessages(0);
            }
            if (isToast) {
                showModeToast(false);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRollingStateChanged(false);
                }
            });
            // Leaving auto-scroll restores the previous scroll mode, but only from mode 1.
            if (readSettings.getScrollMode() == 1) {
                readSettings.setScrollMode(getPreviousScrollMode(TextViewerActivity.this));
            }
        }

        @Override
        public void onDismissed() {
        }
    };
    com.tormelin.bookread.lib.bookplayer.PlayerListener mPlayerListener = new com.tormelin.bookread.lib.bookplayer.PlayerListener() {
        @Override
        public void onTimerDialogRequested() {
            TextViewerActivity.this.showDialog(457);

        }

        @Override
        public void onProgressChanged(float newPercent) {
            jumpToPercent(TextViewerActivity.this, newPercent);

        }

        @Override
        public void onChapterFinished(boolean needJumpToNext) {
            // Nothing changes while the player is still playing on the last page.
            if ((getPlayer(TextViewerActivity.this) != null && getPlayer(TextViewerActivity.this).isPlaying())
                    && (textDraw != null && textDraw.isLastPage())) {
                return;
            }
            // Two chapters are queued for auto-buy when the player has a next chapter, otherwise
            // one. An auto-buy state already set is kept.
            int count_chapter = ((getPlayer(TextViewerActivity.this) != null && getPlayer(TextViewerActivity.this).hasNextChapter()) ? 2 : 1);
            if (getAutoBuyState(TextViewerActivity.this) == 0) {
                setAutoBuyState(TextViewerActivity.this, count_chapter);
            }
            pendingCount = 0;
        }

        @Override
        public void onPlayStarted() {

        }

        @Override
        public void onPlayPaused() {

        }

        @Override
        public void onPlayResumed() {

            if (!isAutoBuyEnabled(TextViewerActivity.this)) {
                pendingCount = 0;
            }
        }

        @Override
        public void onPlayStopped() {
            refreshPlayerViews();
        }

        @Override
        public void onSettingDialogRequested() {
            TextViewerActivity.this.showDialog(458);
        }

        @Override
        public void onAllFinished() {
            onPlayerFinished(TextViewerActivity.this);

        }

    };

    private View.OnClickListener leftClickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ViewUtils.canClick(v.getId(), 1500)) {
                onListenClick();
            }

        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                handleNextClick(TextViewerActivity.this);
            } catch (Throwable e) {
                LogUtils.error(e);
            }
        }
    };
    private int chapterOffset = -1;
    private int lastPageIndex = 0;

    private boolean needsRefresh = false;
    private boolean isBatchDownloading = false;
    private int pendingFontSize = 0;
    // counts down one step per second while message 0 is pending
    Handler delayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Drops any duplicate of this code, so only one countdown tick is ever queued.
            delayHandler.removeMessages(msg.what);

            switch (msg.what) {
                case 0:
                    // Decrements before the check. Example from 3: shows 2, then 1, then at 0
                    // shows 0, starts playback and clears the counting flag. A value that starts
                    // at 0 or below falls into neither branch and the countdown just stops.
                    setRemainingSeconds(TextViewerActivity.this, getRemainingSeconds(TextViewerActivity.this) - 1);
                    if (getRemainingSeconds(TextViewerActivity.this) > 0) {
                        if (getPlayer(TextViewerActivity.this) != null && getPlayer(TextViewerActivity.this).isPlaying())
                            getPlayer(TextViewerActivity.this).showCountdown(getRemainingSeconds(TextViewerActivity.this));
                        delayHandler.sendEmptyMessageDelayed(0, 1000);
                    } else if (getRemainingSeconds(TextViewerActivity.this) == 0) {
                        if (getPlayer(TextViewerActivity.this) != null) {

                            getPlayer(TextViewerActivity.this).showCountdown(0);
                            getPlayer(TextViewerActivity.this).startPlay();
                        }
                        setCountingDown(TextViewerActivity.this, false);
                    }
                    break;
                case 1:
                    // Code 1 cancels a running countdown.
                    delayHandler.removeMessages(0);
                    break;
            }
        }
    };

    private boolean isMenuVisible = true;
    private boolean isWaitingForBuy = false;
    private boolean isReadFinished = true;

    private View.OnClickListener prevChapterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (readSettings.isDayMode()) {
                switchToNightMode(TextViewerActivity.this);
            } else {
                switchToDayMode(TextViewerActivity.this);
            }
        }
    };

    private View.OnClickListener nextChapterClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            int id = arg0.getId();
            if (id == R.id.ll_more_setting || id == R.id.more_setting) {
                showSettingPanel(false);
            } else if (id == R.id.btn_font) {
                showSettingPanel(true);
            } else if (id == R.id.btn_lighting) {
                showBrightnessPanel();
            }
        }
    };
    private View.OnClickListener readClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Throttled per view instance to one click per 1000 ms. Listening is not started while
            // the player is in state 2.
            if (!ViewUtils.canClick(v.hashCode(), 1000)) {
                return;
            }
            if (getPlayer(TextViewerActivity.this) != null) {
                if (getPlayer(TextViewerActivity.this).getState() == 2) {
                    return;
                }
            }
            hideMenu(TextViewerActivity.this);
            setListenMode(TextViewerActivity.this, true);
        }

    };
    private SeekBar.OnSeekBarChangeListener brightnessSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            setBrightnessChanged(TextViewerActivity.this, true);
            chapterWarehouse.applySettings();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Brightness follows the bar while dragging; the reader settings are only reapplied
            // when the drag ends.
            com.tormelin.bookread.setting.ReadSettings.getInstance().setBrightness(progress, true);
        }
    };
    private SeekBar.OnSeekBarChangeListener fontSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (getSettingPanel(TextViewerActivity.this) != null) {
                getSettingPanel(TextViewerActivity.this).applyFontSize(seekBar.getProgress());
            }
            if (com.tormelin.bookread.setting.ReadSettings.getInstance().isQuickSetting()) {
                reloadPages(TextViewerActivity.this, false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            if (getSettingPanel(TextViewerActivity.this) == null) {
                return;
            }
            try {
                // Dragging only previews the font size. The size is applied on release, and pages
                // are reloaded then only in quick-setting mode.
                getSettingPanel(TextViewerActivity.this).previewFontSize(progress);
                seekBar.setProgress(progress);
            } catch (Throwable e) {
                com.tormelin.commonlib.utils.ErrorReporter.report(e);
            }

        }


    };
    private View.OnClickListener bookmarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            hideMenu(TextViewerActivity.this);

        }
    };
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            hideMenu(TextViewerActivity.this);
        }
    };
    private View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ReadErrorReportActivity.start(TextViewerActivity.this, bookId, getChapterId(), currentPath, getChapterTitle());
        }
    };
    private View.OnClickListener menuClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            try {
                String url = getIntent().getStringExtra("key_primeval_url");
                String path = bookId;
                if (TextUtils.isEmpty(path)) {
                    path = parseBookId(url);
                }
                TextUtils.isEmpty(path);
            } catch (Exception e) {
                com.tormelin.commonlib.utils.ErrorReporter.report(e);
            }
            hideMenu(TextViewerActivity.this);
        }
    };
    private PlayStateNotifier.Listener loadStateListener = new PlayStateNotifier.Listener() {
        @Override
        public void onInterrupted() {
            // Playback is only paused or resumed when the player is active, so an idle player is
            // never started by recovery.
            if (getPlayer(TextViewerActivity.this) != null && getPlayer(TextViewerActivity.this).isActive()) {
                getPlayer(TextViewerActivity.this).pause();
            }
        }

        @Override
        public void onSuspended() {
            if (getPlayer(TextViewerActivity.this) != null
                    && getPlayer(TextViewerActivity.this).isActive()) {
                getPlayer(TextViewerActivity.this).pause();
            }
        }

        @Override
        public void onRecovered() {
            if (getPlayer(TextViewerActivity.this) != null
                    && getPlayer(TextViewerActivity.this).isActive()) {
                getPlayer(TextViewerActivity.this).resume();
                refreshPlayerViews();
            }
        }
    };

    public TextViewerActivity() {
        // The panel callback is set up in the constructor, so it exists before any lifecycle
        // method runs.
        panelCallback = new com.tormelin.bookread.PlayerPanel.Callback() {

            @Override
            public void onContinue() {
                if (getPlayer(TextViewerActivity.this) != null) {
                    showChapterName(TextViewerActivity.this, true);
                    getPlayer(TextViewerActivity.this).pause();
                    refreshPlayerViews();
                }
            }

            @Override
            public void onComplete() {
                // Finish action 2 pauses on the chapter name. Action 3 resets and resumes playback
                // and closes the panel. Any other value leaves the player as it is.
                if (getFinishAction(TextViewerActivity.this) == 2) {
                    if (getPlayer(TextViewerActivity.this) != null) {
                        showChapterName(TextViewerActivity.this, true);
                        getPlayer(TextViewerActivity.this).pause();
                    }
                } else if (getFinishAction(TextViewerActivity.this) == 3) {
                    if (getPlayer(TextViewerActivity.this) != null) {
                        getPlayer(TextViewerActivity.this).reset();
                        getPlayer(TextViewerActivity.this).resume();
                        getPlayer(TextViewerActivity.this).setPanelShowing(false);
                        onPlayerClosed(TextViewerActivity.this);
                        refreshPlayerViews();
                    }
                }
            }

            @Override
            public void onClose() {
                if (getPlayer(TextViewerActivity.this) != null) {
                    getPlayer(TextViewerActivity.this).resume();
                    getPlayer(TextViewerActivity.this).setPanelShowing(false);
                    onPlayerClosed(TextViewerActivity.this);
                    refreshPlayerViews();

                }
            }
        };
    }

    View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getTag();
        }
    };

}
