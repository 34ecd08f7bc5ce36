package com.tormelin.bookread.text;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.advertise.app.AdManager;
import com.tormelin.beandata.read.Response_500431;
import com.tormelin.bookread.ReadingSession;
import com.tormelin.bookread.common.BookMenuConfig;
import com.tormelin.bookread.common.BookStateHelper;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.CommonDialogHelper;
import com.tormelin.bookread.common.ReadProgressHelper;
import com.tormelin.bookread.common.view.DragGridView;
import com.tormelin.bookread.lib.bookplayer.BookPlayer;
import com.tormelin.bookread.lib.bookplayer.BookPlayerListener;
import com.tormelin.bookread.lib.readfile.CharOffsetReader;
import com.tormelin.bookread.note.NoteDialog;
import com.tormelin.bookread.returnpush.ReturnPushManager;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.advertise.AdViewController;
import com.tormelin.bookread.text.advertise.ChapterAdController;
import com.tormelin.bookread.text.advertise.ReadAdHelper;
import com.tormelin.bookread.text.advertise.ReadTaskTimeCompletePopWindow;
import com.tormelin.bookread.text.note.NotePanel;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.readfile.PageCacheHelper;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.PageContent;
import com.tormelin.bookread.text.textpanel.PageFooterHelper;
import com.tormelin.bookread.text.textpanel.PanelController;
import com.tormelin.bookread.text.textpanel.PanelScroller;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.warehouse.ChapterWarehouse;
import com.tormelin.bookread.text.warehouse.ContentWarehouse;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.bookread.util.ScrollHelper;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.bookread.viewmodel.factory.ReadChapterViewModelFactory;
import com.tormelin.common.recharge.RechargeManager;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.content.popupwindow.ContentPopupManager;
import com.tormelin.content.popupwindow.ContentPopupWindow;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.activity.ActivityTimerTask;
import com.tormelin.frame.activity.DayModeHost;
import com.tormelin.ump.UmpEventListener;
import com.jaygoo.widget.RangeSeekBar;
import java.util.HashSet;
import java.util.Observer;
import java.util.Timer;

public class TextViewerActivity extends ViewerActivity
        implements WarehouseListener,
        ReadMenu.Listener,
        ChapterLoadListener,
        ReadUtilsHolder.Callback,
        Observer,
        AdAppTracker.Listener,
        ReaderHost,
        DayModeHost,
        ChargeBuyNowCallback {

    public static final int REQUEST_CODE_1113 = 1113;
    public static final String CHAPTER_INDEX_KEY = "chapterIndex";
    /**
     * The chapter and page state codes here and below (-2, -3, -4, -5, -6, -8, -12) are distinct
     * negatives. A new code must not reuse one of them.
     */
    public static final int CHAPTER_NONE = -5;
    public static final String CHAPTER_ID_KEY = "chapterId";
    /**
     * This is -1, the same value as Activity.RESULT_OK, so comparing a result code against it also
     * matches an OK result.
     */
    public static final int RESULT_NONE = -1;
    public static final String CHAPTER_NAME_KEY = "chapterName";
    /**
     * Shares the value 2 with BUY_TYPE_AD, MODE_HALF_SCREEN, SCROLL_SPEED_LOW and MSG_BANNER_HIDE.
     * Such constants are only distinguishable by the field that holds them, so they must not be
     * compared across groups.
     */
    public static final int BUY_MODE_NONE = 2;
    public static final String FILE_PATH_KEY = "filepath";
    public static final int UNKNOWN_CHAPTER = -2;
    /**
     * String.format fills the two %s placeholders in order: the target before "?" first, then the
     * bookid value. For example, format(READ_USER_DO_URL_FORMAT, "t", "123") gives
     * "ndaction:readuserdo(t?actionid=40019&bookid=123,34)". Supplying fewer than two arguments
     * throws MissingFormatArgumentException.
     */
    public static final String READ_USER_DO_URL_FORMAT = "ndaction:readuserdo(%s?actionid=40019&bookid=%s,34)";
    public static final int SCROLL_MODE_THREE = 3;
    public static final String LISTEN_BOOK_KEY = "listen_book";
    public static final int INVALID_CHAPTER_STATE = -3;
    /**
     * Same value as REQUEST_CODE_NOTE (1111). A result carrying 1111 matches both names, so the
     * request code alone cannot tell them apart.
     */
    public static final int REQUEST_CODE_1111 = 1111;
    public static final int MODE_AUTO_SCROLL = 4;
    /**
     * A static field outlives any single activity instance and is shared by every instance in the
     * process.
     */
    public static Bundle pendingBundle;
    public static final int CHAPTER_UNAVAILABLE = -4;
    private static final int DELAY_MS = 2000;
    public static final int LAYOUT_SIX = 6;
    /**
     * The string text is the lookup key. Renaming the constant is harmless, but changing the text
     * stops it matching values written under the old text.
     */
    private static final String CLOSE_LINK_EXECUTED_KEY = "KEY_CLOSE_LINK_EXCUTED";
    public static final int BUY_STATE_LOCKED = -6;
    private static final int REQUEST_CODE_4301 = 4301;
    public static final int PAGE_NOT_READY = -8;
    private static final int REQUEST_CODE_4302 = 4302;
    public static final int STATE_NINE = 9;
    public static final int REQUEST_JUMP = 12;
    public static final String BUTTON_ID_KEY = "ButtonId";
    public static final int CHAPTER_LOCKED = -12;
    public static final int BUY_TYPE_AD = 2;
    /**
     * Message codes 100001 to 100011 are distinct from one another. Keep new codes unique if they
     * are posted to a Handler that also handles these.
     */
    private static final int MSG_REFRESH_VIEW = 100001;
    public static final int BUY_TYPE_ALL = 3;
    private static final int MSG_TEXT_DRAW_READY = 100002;
    private static final int STATE_LOADING = 0;
    public static final int MSG_REFRESH_PAGE = 100003;
    private static final int STATE_NONE = 1;
    public static final int MSG_STATE_CHANGE = 100004;
    public static final int MSG_PAGE_LOAD = 100005;
    public static final int MSG_PROGRESS_UPDATE = 100006;
    public static final int MSG_RELOAD_CHAPTER = 100007;
    public static final int MSG_AD_REFRESH = 100008;
    private static final int MSG_BOOK_STATE = 100009;
    public static final int MSG_BOOK_STATE2 = 100010;
    public static final String HISTORY_KEY = "history_key";
    public static final int MSG_CHAPTER_SWITCH = 100011;
    private static final int REQUEST_CODE_3326 = 3326;
    public static final int REQUEST_CODE_LOGIN = 12377;
    public static final int REQUEST_CODE_RECHARGE = 3327;
    public static final int REQUEST_CODE_178 = 178;
    public static final int REQUEST_CODE_3328 = 3328;
    private static final int REQUEST_CODE_457 = 457;
    private static final int DELAY_MS_500 = 500;
    private static final int REQUEST_CODE_458 = 458;
    /**
     * Page types run contiguously from 0 (none) to 10.
     */
    private static final int PAGE_TYPE_NONE = 0;
    private static final int REQUEST_CODE_460 = 460;
    public static final int PAGE_TYPE_ONE = 1;
    private static final int REQUEST_CODE_462 = 462;
    public static final int PAGE_TYPE_TWO = 2;
    private static final int REFRESH_DELAY_CODE = 5698;
    public static final int PAGE_TYPE_THREE = 3;
    private static final int REQUEST_CODE_1236 = 1236;
    public static final int PAGE_TYPE_FOUR = 4;
    public static final int REQUEST_CODE_1237 = 1237;
    public static final int PAGE_TYPE_FIVE = 5;
    public static final int REQUEST_CODE_1238 = 1238;
    public static final int PAGE_TYPE_SIX = 6;
    public static final int REQUEST_CODE_1239 = 1239;
    public static final int PAGE_TYPE_SEVEN = 7;
    public static final int REQUEST_CODE_1240 = 1240;
    public static final int PAGE_TYPE_EIGHT = 8;
    public static final int REQUEST_CODE_989 = 989;
    public static final int PAGE_TYPE_NINE = 9;
    private static final int REQUEST_CODE_100 = 100;
    public static final int PAGE_TYPE_TEN = 10;
    private static final int REQUEST_CODE_101 = 101;
    /**
     * Declared as a short. It widens to int without loss when compared with int counters.
     */
    public static final short PAGE_COUNT_MAX = 15;
    private static final int REQUEST_CODE_231 = 231;
    /**
     * Same value (1) as MODE_FULL_SCREEN and STATE_NONE.
     */
    private static final int MODE_DEFAULT = 1;
    private static final int REQUEST_CODE_232 = 232;
    private static final int NO_PAGE_INDEX = -1;
    private static final int DEFAULT_PAGE_TYPE = 0;
    public static final int MODE_FULL_SCREEN = 1;
    public static final int JUMP_RESULT_CODE = -1001;
    public static final int MODE_HALF_SCREEN = 2;
    public static final int STATE_BUY_PENDING = 5;
    public static final int SCROLL_SPEED_LOW = 2;
    public static final int BUY_TYPE_SINGLE = 1;
    public static final int AUTO_SCROLL_INTERVAL = 3000;
    public static final int REQUEST_CODE_NOTE = 1111;
    /**
     * Declared as a long, unlike the int delays above.
     */
    private static final long SHORT_DELAY_MS = 200L;
    public static final int REQUEST_CODE_11111 = 11111;
    /**
     * Static, so it is process-wide, unlike the per-instance autoScrollEnabled field.
     */
    public static boolean sAutoScrollEnabled = true;
    public static final int REQUEST_CODE_1112 = 1112;
    /**
     * This code is 2, far outside the 1000xx range. It is only distinct from those codes, not from
     * the other constants that equal 2.
     */
    private static final int MSG_BANNER_HIDE = 2;
    public static final int REQUEST_CODE_11121 = 11121;
    public static final String KEY_MARK_BOOK_ID = "markBookId";
    /**
     * Copied once, when this class is initialized.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * The package string is joined to the suffix with no separator. For example, a package of
     * "x.y" gives "x.ycom.changdu.notifications.intent.action.ButtonClick". Any sender or filter
     * must build the action the same way. The value is fixed once, when the class is initialized.
     */
    public static final String ACTION_BUTTON_CLICK = AppConfig.getAppPackage() + "com.tormelin.notifications.intent.action.ButtonClick";
    private boolean chapterListShown;
    private String currentChapterId;
    private DragGridView chapterGrid;
    private String currentChapterName;
    private DragGridAdapter gridAdapter;
    /**
     * A java.util.Timer runs its tasks on its own background thread, so its tasks must not touch
     * views directly. The thread is not a daemon by default and keeps running until cancel() is
     * called.
     */
    private Timer hideTimer;
    ReadTaskTimeCompletePopWindow readTaskCompleteWindow;
    private Timer autoScrollTimer;
    Response_500431 readTaskResponse;
    private UmpEventListener umpCallback;
    private ActivityTimerTask activityTimerTask;
    private int lastOrientation;
    private LinearLayout toolbarLayout;
    private AdManager.AdSlot advertiseHolder;
    private LinearLayout bottomMenuView;
    private NotePanel noteHelper;
    private PopupWindow menuPopupWindow;
    private ChapterWarehouse.LoadParams pendingLoadParams;
    private PanelController readPanel;
    private int chapterCount;
    TextViewBannerHolder bannerHolder;
    BookChapterInfo currentBookChapter;
    private Button leftButton;
    private Runnable pendingRunnable;
    private Button rightButton;
    private Runnable hideRunnable;
    private ImageView brightnessButton;
    private int pendingFontSize;
    private ReadingSession readingSession;
    private ReadProgressHelper readProgressHelper;
    private float currentFontScale;
    private BookMenuConfig bookMenuConfig;
    ChapterWarehouse chapterWarehouse;
    private BrightnessRegulator brightnessRegulator;
    PageTurnHelper pageTurnHelper;
    private Runnable determineRunnable;
    private CommonDialogHelper commonDialog;
    ContentWarehouse contentWarehouse;
    PageCacheHelper pageCacheHelper;
    protected int currentChapterIndex;
    private BroadcastReceiver actionReceiver;
    private boolean hasReturnedFromPay;
    private ReadAdHelper adHelper;
    private ReadingTimeAccumulator readingTimer;
    private boolean isBookLoading;
    private boolean bookUpdated;
    public boolean autoScrolling;
    public int readMode;
    private NoteDialog noteDialog;
    public long lastKeyTime;
    private ReadChapterViewModelFactory viewModelFactory;
    private View halfScreenLayout;
    ContentPopupWindow contentPopupWindow;
    private ChapterBuyHelper chapterBuyHelper;
    private TextView chapterNameText;
    private ReadChapterViewModel.ChapterCallback chapterCallback;
    private TextView pageNumberView;
    private ChapterLoader chapterLoader;
    private NightModeHelper nightModeHelper;
    private ReadLayoutHelper readLayoutHelper;
    private RechargeManager rechargeManager;
    private FrameLayout contentFrame;
    private ChapterAdController adController;
    private String lastQuery;
    private StatePanelView statePanel;
    private StateBannerView stateBanner;
    private boolean skipExpireDialog;
    private PanelScroller panelScroller;
    private ReturnPushManager returnPushHelper;
    public ButtonClickReceiver buttonClickReceiver;
    private boolean isScrollLocked;
    ReadRecorder readRecorder;
    public CallStateListener callStateListener;
    FlowController flowController;
    private PageFooterHelper pageFooterHelper;
    private BookStateHelper bookStateHelper;
    private HttpHelper httpHelper;
    AdViewController adViewController;
    /**
     * Public and null until assigned, so callers outside the class must check it before use.
     */
    public TextDraw textDraw = null;
    private RelativeLayout rootLayout = null;
    private int currentIndex = 0;
    private long readLocation = 0L;
    /**
     * Volatile makes writes visible across threads but does not make a read-then-write atomic. Two
     * threads can both see false and both proceed.
     */
    private volatile boolean isLoading = false;
    private RangeSeekBar rangeSeekBar = null;
    private EditText jumpEditText = null;
    private Dialog dialog = null;
    private View hintBarEnd = null;
    private TextView pageNumberText = null;
    private TextView chapterPercentText = null;
    private View emptyView = null;
    private View jumpPanel = null;
    private View pageRectView = null;
    private float brightnessValue = 0.0F;
    private Animation bottomMenuShowAnim = null;
    private Animation bottomMenuHideAnim = null;
    private Animation topMenuShowAnim = null;
    private Animation topMenuHideAnim = null;
    private Animation hideLeftAnim = null;
    private Animation hideRightAnim = null;
    private boolean firstResume = true;
    private View landscapeView = null;
    private View portraitView = null;
    private String currentBookId = null;
    private boolean autoScrollEnabled = true;
    private boolean isDownloading = false;
    private String lastBookTitle = null;
    private CharOffsetReader bookFile = null;
    private boolean isFirstOpen = false;
    private boolean menuShown = false;
    private long lastSaveTime = 0L;
    private Bundle savedState = null;
    private Bundle restoredState = null;
    private long lastActionTime = 0L;
    private String pendingChapterName = null;
    private int pendingPageIndex = 0;
    private int pendingOffset = 0;
    /**
     * A HashSet holds each chapter id at most once, and adding a duplicate returns false without
     * changing the set.
     */
    private HashSet<String> loadedChapterIds = new HashSet<>();
    /**
     * get() on a key that was never put returns false, so an unseen chapter reads as not loaded.
     */
    private SparseBooleanArray chapterLoadFlags = new SparseBooleanArray();
    /**
     * -1 means no chapter has been recorded yet.
     */
    private int lastChapterIndex = -1;
    private boolean isAudioWaiting = false;
    private long lastScrollTime = 0L;
    private boolean isNoteShowing = false;
    private LinearLayout.LayoutParams bottomLayoutParams = null;
    private BookPlayer bookPlayer = null;
    public int pageMode = 0;
    /**
     * A boxed Boolean. If it is ever set to null, unboxing it in a condition throws
     * NullPointerException.
     */
    private Boolean autoPlayFlag = Boolean.FALSE;
    private PageContent bookContent = null;
    /**
     * -1 means no pending chapter. The same convention applies to targetPageIndex below.
     */
    private int pendingChapterIndex = -1;
    private int targetPageIndex = -1;
    private boolean isWaitingForBuy = false;
    private boolean isPaused = false;
    /**
     * Indexes are boxed to Integer. Duplicates are ignored as in loadedChapterIds.
     */
    private HashSet<Integer> loadedChapterIndexes = new HashSet<>();
    private ScrollHelper scrollHelper = new ScrollHelper();
    public boolean isBookmarked = false;
    private boolean isFirstChapter = false;
    private boolean autoScrollFlag = true;
    private boolean isMenuLocked = false;
    private boolean isFirstLaunch = true;
    private String pendingFilePath = null;
    private String pendingChapterTitle = null;
    /**
     * A boxed Boolean, starting at TRUE. A null value would throw when unboxed.
     */
    private Boolean robotVoiceSupported = Boolean.TRUE;
    private String pendingSourceUrl = null;
    private String pendingBookFilePath = null;
    private String pendingBookId = null;
    boolean isPageSystemEnabled = true;
    /**
     * A blank final field, so Java requires every constructor to assign it exactly once.
     */
    private final int maxChapterCount;
    private final int pageLimit;
    protected boolean chapterLoading;
    private int currentSettingState;
    ReadSettings readSettings;
    ContentPopupManager contentPopupManager;
    private boolean isFirstPageLoaded;
    private Runnable autoPlayRunnable;
    private boolean hasReturnedFromLogin;
    private boolean isBookOpened;
    private long lastClickTime;
    private String currentBookExten;
    private boolean isFirstPageTurn;
    private PanelScroller.Callback scrollCallback;
    private View.OnClickListener otherHeadClickListener;
    private View.OnClickListener menuClickListener;
    private Handler animHandler;
    private DialogInterface.OnClickListener dialogClickListener;
    Handler hideHandler;
    private View.OnClickListener settingClickListener;
    private View.OnClickListener fontClickListener;
    private View.OnClickListener brightnessClickListener;
    int scrollBaseDistance;
    int pageCounter;
    private SeekBar.OnSeekBarChangeListener chapterSeekListener;
    private Handler chapterHandler;
    private TextWatcher jumpTextWatcher;
    private View.OnClickListener prevChapterClickListener;
    private View.OnClickListener nextChapterClickListener;
    private View.OnClickListener jumpClickListener;
    public Handler uiHandler;
    private Handler delayHandler;
    private Handler bookmarkHandler;
    private Handler autoPlayHandler;
    private Handler pageLoadHandler;
    private Handler downloadHandler;
    private Handler noteHandler;
    private View.OnTouchListener pageTouchListener;
    private Handler adHandler;
    private BrightnessRegulator.OnChangeListener brightnessChangeListener;
    private BookMenuConfig.Listener bookMenuListener;
    private CommonDialogHelper.Listener commonDialogListener;
    BookPlayerListener bookPlayerListener;
    private View.OnClickListener nightModeClickListener;
    private View.OnClickListener bookmarkClickListener;
    private int textPanelPageHeight;
    private int textPanelHeadHeight;
    private boolean isLandscape;
    private boolean initialPaddingSet;
    private int lastPageIndex;
    Handler menuHandler;
    private boolean isNetworkAvailable;
    private boolean editorFirstFocused;
    private boolean robotVoiceInitSuccess;
    private View.OnClickListener catalogClickListener;
    private View.OnClickListener listenClickListener;
    private View.OnClickListener shareClickListener;
    private SeekBar.OnSeekBarChangeListener brightnessSeekListener;
    private SeekBar.OnSeekBarChangeListener fontSizeSeekListener;
    private View.OnClickListener backClickListener;
    private View.OnClickListener downloadClickListener;
    private View.OnClickListener commentClickListener;
    private View.OnClickListener autoScrollClickListener;
    private View.OnClickListener modeClickListener;
    private CallStateListener.Callback callStateCallback;
    private ReadingSession.Listener readingSessionListener;
    View.OnClickListener halfScreenClickListener;
}
