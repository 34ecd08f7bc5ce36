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
import com.tormelin.advertise.view.ViewAdvertiseWareHouse;
import com.tormelin.advertise.view.WareHouseOwner;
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
import com.tormelin.bookread.text.advertise.ReadAdHelper;
import com.tormelin.bookread.text.advertise.ReadTaskTimeCompletePopWindow;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.PageFooterHelper;
import com.tormelin.bookread.text.textpanel.PanelController;
import com.tormelin.bookread.text.textpanel.PanelScroller;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.bookread.util.ScrollHelper;
import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.bookread.viewmodel.factory.ReadChapterViewModelFactory;
import com.tormelin.common.recharge.RechargeManager;
import app.config.AppConfig;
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
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.tormelin.bookread.R;
import com.tormelin.commonlib.utils.LogUtils;
import android.content.Intent;
import android.os.BaseBundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import com.tormelin.bookread.common.ReaderViewHelper;
import com.tormelin.bookread.common.ScreenUtils;
import com.tormelin.bookread.common.ThemeResolver;
import com.tormelin.bookread.setting.SettingSchemeHelper;
import com.tormelin.bookread.text.advertise.AdBannerHelper;
import com.tormelin.bookread.text.menu.BottomMenuHelper;
import com.tormelin.bookread.text.menu.MenuItemData;
import com.tormelin.bookread.text.note.NoteMenuWindow;
import com.tormelin.bookread.text.textpanel.DisplayInfo;
import com.tormelin.bookread.text.textpanel.PageMeasurer;
import com.tormelin.bookread.text.textpanel.SourceRouter;
import com.tormelin.bookread.text.textpanel.StateBannerLayout;
import com.tormelin.bookread.text.textpanel.TextPanelHolder;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.common.ViewHelper;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.frame.DeviceUtils;
import com.jaygoo.widget.OnRangeChangedListener;
import prefs.PreferenceStore;
import android.view.animation.TranslateAnimation;
import com.tormelin.advertise.app.AdLoader;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.read.Response_400262;
import com.tormelin.bookread.common.ReadBottomMenu;
import com.tormelin.bookread.common.ReadSettingPanel;
import com.tormelin.bookread.common.TopMenuPopup;
import com.tormelin.bookread.lib.util.LogUtil;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.note.ParagraphMarkActivity;
import com.tormelin.bookread.text.advertise.ReadBannerAd;
import com.tormelin.bookread.text.note.NoteMenuHelper;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.textpanel.TextPanelHelper;
import com.tormelin.bookread.text.warehouse.ChapterPageManager;
import com.tormelin.bookread.util.MenuChapterTracker;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.content.response.ReadPageActivityInfo;
import java.io.File;
import java.lang.ref.WeakReference;
import android.content.Context;
import android.view.WindowManager;
import com.fenberen.pay.base.PayManager;
import com.tormelin.bookread.common.view.DialogHelper;
import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.util.ChapterNameHelper;
import com.tormelin.common.ChapterFileTask;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.content.response.WaterMark;
import com.tormelin.net.utils.NetExecutor;
import java.util.ArrayList;
import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import androidx.lifecycle.Lifecycle;
import com.tormelin.bookread.book.BookNoteBean;
import com.tormelin.bookread.text.advertise.ChapterAdController;
import com.tormelin.bookread.text.readfile.ChapterParagraph;
import com.tormelin.bookread.text.readfile.ReadFileHelper;
import com.tormelin.bookread.text.warehouse.ReaderCache;
import com.tormelin.common.AppActivityStack;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.GetBuyChaptersInfoResponse;
import com.tormelin.net.utils.NetworkUtils;
import com.tormelin.ump.UmpHelper;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.MessageQueue;
import androidx.annotation.Nullable;
import com.alibaba.fastjson.JSON;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.read.PopPriceDiscountVo;
import com.tormelin.beandata.response.Action_20018_Response;
import com.tormelin.beandata.response.Response20018Wrapper;
import com.tormelin.bookread.BookManager;
import com.tormelin.bookread.lib.util.FileUtil2;
import com.tormelin.bookread.note.NoteManager;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.content.ContentReadActivity;
import com.tormelin.content.popupwindow.ContentPopupMenu;
import com.tormelin.content.response.BookBasicInfo;
import com.tormelin.content.response.Response_80009;
import com.tormelin.extend.HttpCallback;
import com.tormelin.frame.FrameUtil;
import com.tormelin.netprotocol.Response_200186;
import java.util.List;
import android.view.Gravity;
import androidx.annotation.ArrayRes;
import com.tormelin.bookread.common.ChapterCacheTask;
import com.tormelin.bookread.common.PopupState;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.common.SystemBarStyle;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.execute.DbCallback;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.net.JsonResolver;
import java.util.HashMap;
import com.tormelin.bookread.common.ChapterExpireDialog;
import com.tormelin.bookread.text.readfile.ChapterData;
import com.tormelin.bookread.text.textpanel.WaterMarkPaintHelper;
import java.util.Iterator;
import java.util.Set;
import com.tormelin.advertise.app.AdAppHelper;
import com.tormelin.beandata.CoolingRule;
import com.tormelin.beandata.note.Response_31002;
import com.tormelin.beandata.response.MulityWMLInfo;
import com.tormelin.beandata.shelf.BookShelfData;
import com.tormelin.beandata.shelf.BookshelfModule;
import com.tormelin.bookread.common.view.Padding;
import com.tormelin.bookread.note.ParaCommentUtil;
import com.tormelin.bookread.text.textpanel.ReadLayoutHelper;
import com.tormelin.common.BuyTipSettings;
import com.tormelin.common.ChapterDownloader;
import com.tormelin.common.data.ChapterBuyTipData;
import com.tormelin.common.data.FullBookData;
import com.tormelin.commonlib.dialog.CommonDialog;
import com.tormelin.content.popupwindow.ChapterBuyPopup;
import com.tormelin.content.popupwindow.FullBookPopup;
import com.tormelin.content.response.MultiBuyCheckResponse;
import com.tormelin.content.viewmodel.ChapterViewModel;
import android.graphics.Rect;
import com.tormelin.bookread.BookReadAssist;
import com.tormelin.bookread.ChapterDisplayInfo;
import com.tormelin.bookread.ReadConfig;
import com.tormelin.bookread.TextReadManager;
import com.tormelin.bookread.note.db.entry.NoteEntry;
import com.tormelin.bookread.note.db.execute.NoteDbExecutor;
import com.tormelin.bookread.text.readfile.Ad9085Paragraph;
import com.tormelin.bookread.text.textpanel.TextPageController;
import com.tormelin.common.download.DownloadManager;
import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.PayHelper;
import com.tormelin.beandata.read.Response200184;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.note.NoteLoader;
import com.tormelin.common.BookUtil;
import com.tormelin.commonlib.common.ToastHelper;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ContextChecker;
import com.tormelin.frame.ActivityStates;
import com.tormelin.frame.UiThreadHelper;
import com.tormelin.frame.activity.ActivityHelper;
import com.tormelin.netprotocol.Response200185;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import com.tormelin.bookread.lib.bookplayer.ListenNotification;
import com.tormelin.bookread.setting.read.TrackEventTask;
import imageloader.ImageLoader;
import android.telephony.TelephonyManager;
import android.view.ViewStub;
import androidx.core.content.ContextCompat;
import com.tormelin.advertise.app.AdAppInitializer;
import com.tormelin.advertise.app.ColdStartAdManager;
import com.tormelin.bookread.common.PageEventMonitor;
import com.tormelin.bookread.text.advertise.GiftGroupController;
import com.tormelin.bookread.text.readfile.PayInfoView;
import com.tormelin.bookread.text.textpanel.ReadBookHolder;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.common.data.ContextObjectPoolCenter;
import com.tormelin.common.data.ObjectFactory;
import com.tormelin.common.data.ObjectFactoryDefaults;
import com.tormelin.common.recharge.RechargeHelper;
import app.config.AppConfig;
import com.tormelin.frame.inflate.AsyncViewStub;
import android.os.Build;
import android.widget.ScrollView;
import com.tormelin.advertise.app.AdRequestCenter;
import com.tormelin.bookread.common.BookEventCenter;
import com.tormelin.bookread.text.advertise.AdvertiseController;
import java.io.IOException;
import androidx.annotation.StringRes;
import com.tormelin.beandata.read.Response_8100;
import com.tormelin.bookread.ReaderFlags;
import com.tormelin.bookread.common.ReadSessionConfig;
import com.tormelin.bookread.lib.util.BitmapCounter;
import com.tormelin.bookread.text.note.NoteErrorWindow;
import com.tormelin.bookread.text.textpanel.PanelMetrics;
import com.tormelin.bookread.text.textpanel.ThemeColors;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.ResourceUtils;
import java.io.FileFilter;
import java.util.Observable;
import bookchapter.BookChapterCache;
import payment.PayConstants2;
import request.RequestBuilder;
import track.SettingTracker;
import util.StatusBarUtils;
import bridge.InterfaceArgs;
import com.tormelin.net.utils.NetworkChecker;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.bookread.text.menu.ChapterDiscountDialog;
import launch.ReaderLaunchParams;
import com.tormelin.chapter.ChapterBuyHelper;
import com.tormelin.bookread.common.PageTurnHelper;
import imagecallback.ImageLoadCallback;

public class TextViewerActivity extends ViewerActivity
        implements WarehouseListener,
        PageBackground.ReadBgListener,
        ChapterLoadListener,
        ReadUtilsHolder.ReadUtilsListener,
        Observer,
        AdAppTracker.AdCallback,
        ReadMenuListener,
        DayModeHost,
        ChargeBuyNowCallback,
        WareHouseOwner {

    /** The native ads that the text's AdvertiseParagraphs load, made on first use. */
    private ViewAdvertiseWareHouse wareHouse;

    @Override
    public ViewAdvertiseWareHouse getWareHouse() {
        if (wareHouse == null) wareHouse = new ViewAdvertiseWareHouse(this);
        return wareHouse;
    }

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
    private View bottomMenuView = null;

    private NoteMenuWindow noteHelper;
    private PopupWindow menuPopupWindow;
    private ChapterPageManager.PageState pendingLoadParams;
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
    ChapterPageManager chapterWarehouse;
    private BrightnessRegulator brightnessRegulator;
    PageTurnHelper pageTurnHelper;
    private Runnable determineRunnable;

    private CommonDialogHelper commonDialog;
    //内存缓存
    ReaderCache contentWarehouse;
    ChapterData pageCacheHelper;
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
    private ReadChapterViewModel.ChapterLoadCallback chapterCallback;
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

    // ================== 阅读状态管理 ==================

    BookChapterController flowController;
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
    private boolean autoPlayFlag;
    private PageMeasurer bookContent = null;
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
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            hideMenu(TextViewerActivity.this);
        }
    };
    private Handler animHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (textDraw != null) {
                updateProgressViews(TextViewerActivity.this);
                callUpdatePercent(TextViewerActivity.this);
                // The bottom tip is hidden whenever the menu is visible.
                if (getMenuView(TextViewerActivity.this) != null && getMenuView(TextViewerActivity.this).getVisibility() == View.VISIBLE) {
                    if (isBottomTipShowing(TextViewerActivity.this))
                        setBottomTipShowing(TextViewerActivity.this, false);

                }
            }
        }
    };
    private DialogInterface.OnClickListener dialogClickListener;
    Handler hideHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            hideMenus(TextViewerActivity.this);
        }
    };
    private View.OnClickListener settingClickListener;
    private View.OnClickListener fontClickListener;
    private View.OnClickListener brightnessClickListener;
    int scrollBaseDistance;
    int pageCounter;
    private SeekBar.OnSeekBarChangeListener chapterSeekListener;
    private Handler chapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Expects textDraw and its state list to exist. The senders of 3326 shown here check
            // both before sending.
            if (msg.what == 3326) {
                ReadState state = new ReadState();
                fillCurrentPosition(TextViewerActivity.this, state);
                textDraw.getStateList().pushAndSync(state);
                refreshPositionButton(TextViewerActivity.this);
            }
        }

    };
    private TextWatcher jumpTextWatcher;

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
    private View.OnClickListener jumpClickListener;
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
            // Only code 100009 carrying a ReadState is handled here. It moves the book to that
            // saved location; every other code goes to the default handling.
            if (msg.what == 100009) {
                if (msg.obj != null && msg.obj instanceof ReadState) {
                    try {
                        ReadState state = (ReadState) msg.obj;
                        if (state != null) {
                            long length = state.getLocation();
                            chapterWarehouse.seekTo(length);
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
    private Handler autoPlayHandler;
    private Handler pageLoadHandler;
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
    private Handler noteHandler;
    private View.OnTouchListener pageTouchListener;
    private Handler adHandler;
    private BrightnessRegulator.BrightnessListener brightnessChangeListener;

    private BrightnessRegulator.BrightnessListener bookMenuListener = new BrightnessRegulator.BrightnessListener() {
        @Override
        public void onPanelShown(View view) {
            hideMenu(TextViewerActivity.this);
            if (textDraw != null) {
                textDraw.setBrightShow(true);
            }
        }

        @Override
        public void onBrightnessChanged(View view, int progress) {
        }

        @Override
        public void onPanelClicked(View view) {
        }

        @Override
        public void onPanelHidden(View view) {
            if (textDraw != null) {
                textDraw.setBrightShow(false);
            }
        }

        @Override
        public void onReset() {
        }
    };
    private CommonDialogHelper.Listener commonDialogListener;
    BookPlayerListener bookPlayerListener;
    private View.OnClickListener nightModeClickListener;
    private View.OnClickListener bookmarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            hideMenu(TextViewerActivity.this);

        }
    };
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
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ReadErrorReportActivity.start(TextViewerActivity.this, archivePath, getBookName(), chapterIndex, getCurrentChapterName());
        }
    };
    private SeekBar.OnSeekBarChangeListener brightnessSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            setBrightnessChanged(TextViewerActivity.this, true);
            chapterWarehouse.refreshPages();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Brightness follows the bar while dragging; the reader settings are only reapplied
            // when the drag ends.
            com.tormelin.bookread.setting.ReadSettings.getInstance().setBrightness(progress);
        }
    };
    private SeekBar.OnSeekBarChangeListener fontSizeSeekListener;
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            hideMenus(TextViewerActivity.this);
        }
    };
    private View.OnClickListener downloadClickListener;
    private View.OnClickListener commentClickListener;
    private View.OnClickListener autoScrollClickListener;
    private View.OnClickListener modeClickListener;
    private CallStateListener.Callback callStateCallback;
    private ReadingSession.Callback readingSessionListener;
    View.OnClickListener halfScreenClickListener;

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
    private static final boolean DEBUG_ENABLED = app.config.AppConfig.debug;

    private MenuAdapter chapterMenuHelper;
    private ActivityTimerTask mBackPressHandler;
    private LinearLayout extraLayout;
    private TextPanel mReadPanel;
    private int audioDuration;
    private boolean hasReadBefore;
    public boolean autoScroll;
    public int pendingCount;
    private View maskView;
    private BottomHelper bottomHelper;
    private TextView tipTextView;
    private DialogHelper dialogHelper;
    private JumpHelper jumpHelper;
    private ViewerPopup viewerPopup;
    private com.tormelin.common.recharge.RechargeHelper rechargeHelper;
    private FrameLayout frameContainer;
    private String currentTitle;
    private StateBannerView stateBannerView;
    private boolean hasStarted;
    private com.tormelin.bookread.text.textpanel.StatusWatcher statusWatcher;
    private boolean needsReload;
    BookInfoHolder bookInfoHolder;
    private com.tormelin.bookread.text.textpanel.TextPanelHelper textPanelHelper;
    com.tormelin.bookread.text.advertise.AdvertiseCallback adCallback;
    private View bottomBarView = null;
    private View bottomBar = null;
    private String currentBookId2 = null;
    private SparseBooleanArray selectedStates = new SparseBooleanArray();
    private int noteButtonHeight = -1;
    private boolean mIsLoadingChapter = false;
    private int pendingPageIndex2 = -1;
    public boolean chapterNameShown = false;
    private String audioPath = null;

    boolean isAutoScroll = true;

    private final int primaryLimit = 5;

    private final int secondaryLimit = 4;
    private int chapterState = 0;
    com.tormelin.content.popupwindow.PopupManager popupManager = null;
    private Runnable afterAdAction = new Runnable() {
        @Override
        public void run() {
            // The ad is marked as shown before the chapter is requested again with the same read
            // arguments.
            markAdShown(TextViewerActivity.this);
            getChapterViewModel().loadChapters(chapterIndex);
        }
    };
    private boolean finishingFlag = false;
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
                if (!UiUtils.isClickAllowed(v.getId(), PAGE_BUTTON_CLICK_INTERVAL)) {
                    return;
                }
                filePath = originalPath;
                setSummaryMode(TextViewerActivity.this, false);
            }
            int id = v.getId();
            if (id == R.id.button_forware) {
                turnPageForward(TextViewerActivity.this, false, false, 0, false, true);
            } else if (id == R.id.button_backwark) {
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
                ReadState state = textDraw.getStateList().previous();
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
    private DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Before jumping, the current position is pushed so the user can return to it. This
            // happens only when the list is empty or isAtTop, which avoids stacking duplicates.
            if (textDraw != null && textDraw.getStateList() != null) {
                ReadStateHistory noteList = textDraw.getStateList();
                if (noteList.isEmpty() || noteList.canGoForward()) {
                    ReadState state = new ReadState();
                    fillCurrentPosition(TextViewerActivity.this, state);
                    noteList.pushState(state);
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
                UiUtils.hideKeyboard(getPercentInput(TextViewerActivity.this));
                return;
            }
            // Values outside 0..100 are ignored, but the dialog is still dismissed below.
            if (f <= 100.0F && f >= 0.0F) {
                // Converted to seek bar units: 37.5 becomes 375. If that equals the current bar
                // value, the input is only hidden and no jump happens.
                int pe = Math.round(f * 10);
                if (pe == (int) getPercentSeekBar(TextViewerActivity.this).getLeftSeekBar().getProgress()) {
                    hidePercentInput();
                } else if (progressStr != null && progressStr.length() > 0) {
                    getPercentSeekBar(TextViewerActivity.this).setProgress(pe);
                    mainHandler.sendEmptyMessage(4);
                    if (chapterWarehouse != null) {
                        // Back to a fraction of the book: 375 / 1000 = 0.375.
                        chapterWarehouse.seekToProgress(pe / 1000F);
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
                saveReadingRecord();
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
                int height = com.tormelin.bookread.setting.ReadSettings.getInstance().isShowStatusBar() ? StatusBarUtils.getStatusBarHeight(TextViewerActivity.this) : 0;
                getMoreMenu(TextViewerActivity.this).setTopMargin(height);

                // The share tip is hidden only for online books with a book id, in portrait.
                if (isOnlineBook(TextViewerActivity.this) && !TextUtils.isEmpty(archivePath)) {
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
                textDraw.cancelTurn();
            }
            if (textDraw != null && textDraw.getStateList() != null) {
                ReadStateHistory noteList = textDraw.getStateList();
                if (noteList.isEmpty() || noteList.canGoForward()) {
                    ReadState state = new ReadState();
                    fillCurrentPosition(TextViewerActivity.this, state);
                    noteList.pushState(state);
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

    public Handler autoPlayTimer = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (textDraw != null) {
                textDraw.setWaiting(false);
            }
            android.os.Message queued = getMessageSource(TextViewerActivity.this) != null ? getMessageSource(TextViewerActivity.this).pollMessage() : null;
            if (queued != null) {
                msg = queued;
            }
            switch (msg.what) {
                case -1:
                    setTimeCount(0);
                    // falls through to the page turn of -2
                case -2:
                    // In auto page-turn mode the current page is scrolled while it can still
                    // scroll. The next page, with its slide animation, only comes when it cannot.
                    if (readSettings.getTurnMode() == 0) {
                        if (textDraw != null && textDraw.canScrollPage()) {
                            textDraw.onTurnPage(2);
                            return;
                        }
                    }

                    if (openNextChapter(false, 0)) {
                        overrideChapterAnim(R.anim.in_from_right, R.anim.out_to_left);
                    }
                    break;
                case 1:
                    ((OnlineHanderObject) msg.obj).getAutoPlayBookState();
                    UiUtils.isClickAllowed(123456789, 1000);
                    break;
                case 4:
                    ((OnlineHanderObject) msg.obj).isJumpToPrev();
                    break;
                case 5:
                    stopAutoPlay(TextViewerActivity.this, -1);
                    break;
                case 7:
                    com.tormelin.commonlib.common.ToastHelper.show((String) msg.obj);
                    break;
                case 9:
                    OnlineHanderObject handerObject = (OnlineHanderObject) msg.obj;
                    handerObject.getAutoPlayBookState();
                    handerObject.getPath();
                    handerObject.isAutoScroll();
                    break;
                default:
                    break;
            }
        }
    };
    private Handler chargeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Saving is skipped without a textDraw, while a save is already running, or when
            // progress has not changed.
            if (textDraw == null || isSavingProgress(TextViewerActivity.this) || !textDraw.getStateList().isChanged())
                return;
            // The save runs on the shared executor, off this Handler's thread. readOffset is taken
            // from textDraw first so the saved offset matches the current page.
            com.tormelin.net.utils.ExecutorHolder.getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    if (textDraw != null) {
                        actualOffset = (int) textDraw.getActualOffset();
                    }
                    saveReadingRecord();
                }
            });
        }
    };
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setListenMode(TextViewerActivity.this, false);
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
            // Only ACTION_DOWN while textDraw has the menu showing is consumed. Every other event
            // returns false, so the view's own touch handling still runs.
            if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                    && textDraw != null && textDraw.isRollingFlag()) {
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
                    BookChapterInfo info = chapterWarehouse.getCurrentChapterChecked(true);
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
                            ChapterPreloader.preload(archivePath, info.chapterIndex, model, TextViewerActivity.this);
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
                    textDraw.clearHighlight();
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
                    textDraw.clearHighlight();
                    break;
                case 1:
                    showToolMenu();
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
                    showJumpTop();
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
                    // A reader opened to read aloud (key_auto_playbook) starts once its first
                    // page is on screen; starting clears isAudioWaiting.
                    if (listenState == MODE_AUTO_PLAY && isAudioWaiting) {
                        startRobotVoice();
                    }
                    getRefreshHandler(TextViewerActivity.this).sendEmptyMessage(0);
                    redrawTextView();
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
                            textDraw.getCurNoteBean()));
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
                    if (!TextUtils.isEmpty(archivePath)
                            && !"0".equals(archivePath)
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


    private BookMenuConfig.MenuCallback chapterMenuCallback = new BookMenuConfig.MenuCallback() {

        @Override
        public void onOpened(View view) {
        }

        @Override
        public void onClosed(View view) {
        }
    };
    private CommonDialogHelper.Listener markListener = new CommonDialogHelper.Listener() {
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
                    announceScrollState(true);
                }
            });
        }

        @Override
        public void onModeChanged(int model) {
            // In scroll mode 1 the chosen model only toggles line scrolling. In mode 0 the model
            // becomes the new mode. Any other mode is forced to 3.
            if (readSettings.getScrollMode() == 1) {
                if (model == 1) {
                    com.tormelin.bookread.setting.ReadSettings.getInstance().scrollByLine = true;
                } else {
                    com.tormelin.bookread.setting.ReadSettings.getInstance().scrollByLine = false;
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
                announceScrollState(false);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    announceScrollState(false);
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
    BookPlayerListener mPlayerListener = new BookPlayerListener() {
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
                    && (textDraw != null && textDraw.isAtEnd())) {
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
            textDraw.setPlayBookMode(true);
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
            textDraw.setPlayBookMode(false);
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
            if (UiUtils.isClickAllowed(v.getId(), 1500)) {
                startRobotVoice();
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

    private boolean needsRefresh = false;
    private boolean isBatchDownloading = false;

    private boolean isMenuVisible = true;
    private boolean isReadFinished = true;
    private View.OnClickListener readClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Throttled per view instance to one click per 1000 ms. Listening is not started while
            // the player is in state 2.
            if (!UiUtils.isClickAllowed(v.hashCode(), 1000)) {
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
                com.tormelin.resource.dynamic.ErrorReporter.report(e);
            }

        }


    };
    private View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        }
    };
    private View.OnClickListener menuClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            try {
                String url = getIntent().getStringExtra("key_primeval_url");
                String path = archivePath;
                if (TextUtils.isEmpty(path)) {
                    path = getBookIdFromUrl(url);
                }
                TextUtils.isEmpty(path);
            } catch (Exception e) {
                com.tormelin.resource.dynamic.ErrorReporter.report(e);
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
        maxChapterCount = 0;
        pageLimit = 0;
        fixedValue = 0;
        initialValue = 0;
        baseValue = 0;
        readerMode = 0;
        // The panel callback is set up in the constructor, so it exists before any lifecycle
        // method runs.
        panelCallback = new ReadingSession.Callback() {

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

    /**
     * This is the same key the archive bundle uses for the chapter index.
     */
    public static final String CHAPTER_INDEX_KEY2 = "chapterIndex";

    // ================== Constants ==================

    public static final int REQUEST_CODE_CHAPTER = 1113;
    public static final int NO_INDEX = -1;
    private static final int STATE_IDLE = 0;

    // 请求码
    public static final int REQUEST_LOGIN = 989;

	/**
	 * MODE_AUTO_PLAY is 2 and MODE_AUTO_SCROLL is 2 + 2 = 4.
	 */
	public final static int MODE_AUTO_PLAY = MODE_DEFAULT + 1;

    private static final int ANIM_HIDE_DELAY = 232;
    private CatalogDrawerHelper chapterListener;

    private ReadingExitPopupManager adHelper2;

    private ReadSettingPanel settingPanel;
    private ReadTopMenu bookInfoPanel;
    private FrameLayout rootLayout2;

    private RangeSeekBar seekBar = null;

    private Button prevChapterButton;
    private Button nextChapterButton;
    private ImageView fontButton;

    private Animation fadeInAnimation = null;
    private Animation fadeOutAnim = null;
    private Animation popupInAnimation = null;

    private ReadingSession bookFileHolder;

    private ReadingSession.Callback sessionCallback;

    private TextPanelHolder bookPlayerHolder;

    private PageMeasurer pageMeasurer;

    AdBannerHelper adBanner;

    private Boolean autoPlayFlag2 = Boolean.FALSE;
    private String pendingMessage;
    private boolean menuPrepared;
    private Timer timer;
    private String currentText = null;
    private boolean isMenuShowing = false;
    private long lastResumeTime = 0L;
    private String jumpChapterName = null;
    private int readState;
    private boolean isDayTheme;
    private View.OnClickListener panelClickListener;

    public int listenState;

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

        SourceRouter.openSource(this, String.valueOf(source));
    }

    // ================== 初始化方法 ==================

    private void initDragMenu() {
        chapterGrid = (DragGridView) findViewById(R.id.dragGridView);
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
                            LogUtil.logError(t);
                        }

                        TextViewerActivity.postComment(TextViewerActivity.this, "");
                    }
                    break;
                    case DAYANDNIGHT: {
                        if (ReadSettings.getInstance().isNightMode()) {
                            SettingSchemeHelper.switchToDayScheme();
                            TextViewerActivity.onBookshelfRefresh(TextViewerActivity.this);
                        } else {
                            TextViewerActivity.this.switchDayMode(false);
                        }
                    }
                    break;
                    case SETTING: {
                        // The setting item does nothing unless a TTS engine exists. When one does,
                        // the panels are hidden before the engine is closed.
                        if (TextViewerActivity.getTtsEngine(TextViewerActivity.this) != null) {
                            TextViewerActivity.callHideBottomPanels(TextViewerActivity.this);
                            TextViewerActivity.getTtsEngine(TextViewerActivity.this).stop();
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
            findViewById(R.id.btn_left).setBackgroundResource(R.drawable.text_bg_night);
        } else {
            findViewById(R.id.btn_left).setBackgroundResource(R.drawable.text_bg_day);
        }
    }

    // ==================== 静态访问方法 ====================

    static ReadingSession.Callback getSessionCallback(TextViewerActivity activity) {
        return activity.sessionCallback;
    }

    static void setAutoPlayFlag(TextViewerActivity activity, Boolean flag) {
        activity.autoPlayFlag2 = flag;
    }

    static void callProcessResponse(TextViewerActivity activity, Response_500431 response) {
        activity.applyReadTaskData(response);
    }

    static void callUpdateSeekProgress(TextViewerActivity activity) {
        activity.updateProgressUi();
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
        seekBar = (RangeSeekBar) bottomMenuView.findViewById(R.id.seek);

        View jumpBtn = bottomMenuView.findViewById(R.id.panel_jump);
        jumpBtn.setVisibility(View.VISIBLE);
        jumpPanel = (View) bottomMenuView.findViewById(R.id.jump_panel);

        pageNumberText = (TextView) bottomMenuView.findViewById(R.id.tv_percent_text);
        chapterPercentText = (TextView) bottomMenuView.findViewById(R.id.tv_percent_chapter);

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
                View percentContainer = LayoutInflater.from(TextViewerActivity.this).inflate(R.layout.jump_percent, null);
                TextViewerActivity.setPercentInput(TextViewerActivity.this, (EditText) percentContainer.findViewById(R.id.input_percent));
                String hintText = TextViewerActivity.getPageNumberView(TextViewerActivity.this).getText().toString();
                // The label must end in the percent sign set at 451 or 506. Dropping the last
                // character turns "12.50%" into the hint "12.50". An empty label would make the
                // end index -1 and substring would throw.
                int percentEndIndex = hintText.length() - 1;
                hintText = hintText.substring(0, percentEndIndex);
                TextViewerActivity.getPercentInput(TextViewerActivity.this).setHint(hintText);
                TextViewerActivity.getPercentInput(TextViewerActivity.this).setHintTextColor(getResources().getColor(R.color.alpha_gray));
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
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // This listener divides the same left-thumb value by 1000, not 10. A value of 125
                // becomes 0.125 here, while the label shows 12.50.
                TextViewerActivity.setProgressValue(TextViewerActivity.this, view.getLeftSeekBar().getProgress() / 1000f);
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
                TextViewerActivity.getPageNumberView(TextViewerActivity.this).setText(String.format("%.2f", view.getLeftSeekBar().getProgress() / 10f) + "%");

            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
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


        findViewById(R.id.top_title_back).setOnClickListener(backClickListener);

        bottomMenuShowAnim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.show_anim);
        hideLeftAnim = AnimationUtils.loadAnimation(this, R.anim.hide_left_anim);
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.show_left_anim);
        // All six animations are forced to 200 ms, overriding any duration declared in the
        // resource files.
        bottomMenuShowAnim.setDuration(200);
        fadeInAnimation.setDuration(200);
        hideLeftAnim.setDuration(200);
        fadeOutAnim.setDuration(200);

        popupInAnimation = AnimationUtils.loadAnimation(this, R.anim.show_right_anim);
        hideRightAnim = AnimationUtils.loadAnimation(this, R.anim.hide_right_anim);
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
            onPageTurningModeChanged(newMode);
    }


    /**
     * 应用主题色到阅读相关视图
     */
    private void applyThemeColors() {
        int textColor;
        textColor = ResourceUtil.getColor(isDayTheme ?
                R.color.uniform_text_1 : R.color.night_text_color);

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

            setFollowSystemBrightness(ReadSettings.getInstance().isFollowSystemBrightness());

            // 底栏显示
            ViewHelper.setVisibilityFlag(bottomBar, !ReadSettings.getInstance().isNightMode() ? 1 : 0);

            findViewById(R.id.btn_real_voice).setBackgroundResource(ThemeResolver
                    .resolveResId("drawable", "real_voice", isNight));

            if (isNight) {
                findViewById(R.id.main_menu2).setBackgroundResource(R.color.uniform_block);
                rootLayout.setBackgroundResource(R.color.uniform_block);
                if (bookStateHelper != null) {
                    bookStateHelper.setBackgroundRes(R.drawable.text_common_menu_bg_day);
                }
                jumpPanel.setBackgroundResource(R.color.uniform_block);
                ReaderViewHelper.setViewBackground(bottomBar, null);
                fontButton.setBackgroundResource(R.drawable.nd_day_text_skip_back_bg);
                fontButton.setImageResource(R.drawable.text_skip_back);

                // applyPercentPadding runs before the background change and applyPadding runs
                // after it. A new background drawable can replace the view's padding, so keep this
                // order.
                int[] padding = new int[4];
                View percentBg = findViewById(R.id.ll_percent);
                getPadding(padding, percentBg);
                percentBg.setBackgroundResource(R.drawable.dn_day_tv_percent_bg);
                applyPadding(padding, percentBg);

                chapterPercentText.setTextColor(getResources().getColor(R.color.white));
                pageNumberText.setTextColor(ColorUtils.adjustAlpha(0xFFFFFFFF, 0.7f));
            } else {
                pageNumberText.setTextColor(ColorUtils.adjustAlpha(0xFFFFFFFF, 0.38f));
                chapterPercentText.setTextColor(getResources().getColor(R.color.night_text_color));
                fontButton.setImageResource(R.drawable.night_text_skip_back);
                fontButton.setBackgroundResource(R.drawable.nd_night_text_skip_back_bg);

                rootLayout.setBackgroundResource(R.color.night_main_color);
                findViewById(R.id.main_menu2).setBackgroundResource(R.color.dn_night_color);
                bookStateHelper.setBackgroundRes(R.drawable.text_common_menu_bg);
                jumpPanel.setBackgroundResource(R.color.night_main_color);
                ReaderViewHelper.setViewBackground(bottomBar, null);

                int[] padding = new int[4];
                View percentBg = findViewById(R.id.ll_percent);
                getPadding(padding, percentBg);
                percentBg.setBackgroundResource(R.drawable.dn_night_tv_percent_bg);
                applyPadding(padding, percentBg);
            }
        } catch (Throwable ignored) { }

        if (bookInfoPanel != null) {
            bookInfoPanel.applyTheme(true);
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
        activity.showPreviewIfNeeded();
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
        activity.refreshChapterInfo(info);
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
        hideBottomPanels();
        showExitPopup();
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


        Padding padding = StateBannerLayout.getPadding();

        stateBanner = new StateBannerView(this);
        stateBanner.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        stateBanner.setColor(ReadSettings.getInstance().getBannerColor());
        stateBanner.setTextSize(getResources().getDimension(R.dimen.read_ui_real_textsize));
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
        clearAllHandlers();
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
    public static final int CODE_FAIL = -1;
    public static final int CODE_CANCEL = -2;
    public static final int STATE_PAUSE = 3;
    public static final String KEY_LISTEN_BOOK = "listen_book";
    public static final int CODE_INVALID = -3;
    public static final int REQUEST_CODE_BOOK = 1111;
    public static final int STATE_READY = 4;
    private static final int INIT_FLAG = 0;
    public static final int REQUEST_CODE_PERMISSION = 3327;
    public static final int STATE_END = 5;
    public static final int STATE_START = 1;

    private static final int REQUEST_CODE_READ = 1236;
    private ReadTimeRecorder readTimeRecorder;
    private Timer readTimer;
    private UmpEventListener umpListener;
    private ActivityTimerTask timerTask;
    private int lastPageMode;
    private LinearLayout mBottomPanel;
    private AdLoader.LoadListener adLoadListener;
    private LinearLayout mBottomCatelogView;
    private NoteMenuHelper noteMenuHelper;
    private int audioPosition;
    private Button mLeftBtn;
    private Button mRightBtn;
    private ImageView bottomBackHalf;
    ChapterPageManager warehouse;
    private BrightnessRegulator bookMenu;
    private ReadBottomMenu bottomMenu;
    private boolean hasResumed;
    public boolean autoScroll2;
    public long readStartTime;
    private ReadTopMenu readTopMenu;
    private RemoveAdPanel readerPopup;
    private TopMenuPopup topMenu;
    ReadBannerAd bannerAdHelper;
    private EditText jumpEdText = null;
    private Dialog jumpDialog = null;
    private View parentView = null;
    private View bottomHalfView = null;
    private View bottomView = null;
    private float currentProgress = 0f;
    private Animation popupOutAnimation = null;
    private Animation popupShowAnimation = null;
    private View topView = null;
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
    private boolean canShowMenu = true;
    private String audioFileUrl = null;
    private String audioFileName = null;
    private int lastToastType;
    private boolean hasLoggedIn;
    private boolean withoutBuy;
    private TextPanelHelper.Listener mTextPanelListener;
    private View.OnClickListener mUrlClickListener;
    private View.OnClickListener revokeClickListener;
    private Handler mHandler;
    private Handler scrollHandler;
    private Handler thumbResultHandler;
    private Handler audioHandler;
    private View.OnClickListener updateClickListener2;
    private boolean leftSeekBar;
    private boolean volumeKeyEnabled;
    private boolean dialogShowing;
    private SeekBar.OnSeekBarChangeListener seekChangeListener;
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
        activity.fillChapterInfo(info, delay);
    }

    private void showExitPopup() {
        // The static bundle is cleared before any branch, so every exit path drops it, including
        // the early returns.
        pendingBundle = null;
        final boolean shouldUseBackAd = app.config.AppConfig.backAdEnabled;
        // If a recommendation is shown, this exit attempt ends here and the logged-in and popup
        // paths are skipped.
        if (adHelper2.isPopupShowing()) return;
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
            public void onPointsActionClick() {
                clearPendingState(TextViewerActivity.this);
                if (getDataListener(TextViewerActivity.this) != null) {
                    getDataListener(TextViewerActivity.this).exit(TextViewerActivity.this);
                }
                reloadChapterWithBuyType(20);
                getReturnPushHelper(TextViewerActivity.this).recordExit();
            }

            @Override
            public void onKeepReading() {
                hideNoteDialog(TextViewerActivity.this);
            }

            @Override
            public void onExitReading() {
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
            public void onClose() {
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
            adHelper2.showExitPopup(this, currentBookChapter, isPreBuyChapter, isCharge, shouldUseBackAd, returnPushHelper, callback);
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
        activity.hideListenSetting();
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
            textDraw.recycleBitmaps2();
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
        if (TextUtils.isEmpty(archivePath) || isExtension(".epub")) {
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
                    refreshMenuState();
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
        BookChapterCache value = getChapterViewModel().getChapters().getValue();
        updateAdInfo(value != null ? value.pageActivityInfo : null);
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
        activity.refreshAdPanel();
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

        mLeftBtn.setOnClickListener(headClickListener);
        mRightBtn.setOnClickListener(headClickListener);

        bottomBackHalf = (ImageView) findViewById(R.id.button_revoke);
        bottomBackHalf.setOnClickListener(clickListener);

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
                String action = String.format("ndaction:dobatch(bookid=%s&chapterid=%s&needbookid=1&pageSource=half)", archivePath, chapterId);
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
                    String action = String.format("ndaction:torewardview(bookId=%s&useNight=1&pageSource=readBookReward&pageType=1)", archivePath);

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
                        setChapterState(activity, 1);
                    }
                } catch (Throwable e) {
                    LogUtil.d(e);
                }
            }

        });

        findViewById(R.id.btn_left).setOnClickListener(menuClickListener);
        findViewById(R.id.btn_real_voice).setOnClickListener(leftClickListener2);
        findViewById(R.id.more_setting).setOnClickListener(nextChapterClickListener);
        findViewById(R.id.btn_font).setOnClickListener(nextChapterClickListener);
        findViewById(R.id.btn_lighting).setOnClickListener(nextChapterClickListener);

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
            int index = txtParagraph.paragraphIndex;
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
        BookManager.setCurrent(null, null);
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
            if (rightView != null && !TextUtils.isEmpty(archivePath)) {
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
            jumpPanel.setVisibility(View.VISIBLE);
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
            if (shouldShowWizard()) {
                saveMenuBottomWizard(false);
            }
            // The back listener is set again each time the menu opens, replacing any earlier one.
            findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setExitByBack(TextViewerActivity.this, false);
                    runCloseDialog(TextViewerActivity.this);
                }
            });
            showPreviewIfNeeded();
        }
    }

    private void updateAdInfo(ReadPageActivityInfo readPageActivityInfo) {
        ChapterAdController adController = this.adController;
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


    public static final int ERROR_CODE_CANCEL = -8;
    public static final int REQUEST_CODE_100005 = 100005;
    /**
     * Used as 500 ms × 120 to space the order-fix retries one minute apart.
     */
    private static final int DELAY_MS2 = 500;
    public static final int MODE_JUMP_END = 1;
    public static final int MODE_JUMP_THREE = 3;
    private RangeSeekBar chapterSeekBar = null;
    private int stateIndex = 0;
    private boolean isFirstLoadPending = false;
    private String chapterName2 = null;
    private String lastChapterTitle = null;
    private View.OnClickListener menuClickListener1;
    private SeekBar.OnSeekBarChangeListener seekBarListener1;
    private SeekBar.OnSeekBarChangeListener seekBarListener2;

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
                    ((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(R.string.back_to_lib));
                    ((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(R.string.next_article));
                    if (currentBookId2 != null) {
                        ((TextView) findViewById(R.id.jumpgoal_end)).setText(currentBookId2);
                    } else {
                        ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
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
                    ((TextView) findViewById(R.id.jumpother_head)).setText(getResources().getString(R.string.back_to_lib));
                    ((TextView) findViewById(R.id.jumplabel_head)).setText(getResources().getString(R.string.pre_article));
                    if (currentBookId2 != null) {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(currentBookId2);
                    } else {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                    }
                    showJumpTop();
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
                    LogUtil.info("show Jump_end");
                    if (isExtension(".txt")) {
                        findViewById(R.id.di_end2).setVisibility(View.VISIBLE);
                    }

                    // Opened from the RAR browser, the goal label is hidden and only the label and
                    // return text are set.
                    if (fromSource != null && fromSource.equals("RARBrowser")) {
                        findViewById(R.id.jumpgoal_end).setVisibility(View.GONE);
                        ((TextView)findViewById(R.id.jumplabel_end)).setTextSize(20);
                        ((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(R.string.next_article));
                        ((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(R.string.common_button_return));
                    } else {
                        if (hasCompressEntry() && (getIntent().getExtras().getString("key_primeval_url") != null)) {
                            // Without a network connection the next-entry name is blanked.
                            if (!isNetworkAvailable()) {
                                ((TextView) findViewById(R.id.jumpgoal_end)).setText("");
                            }
                            ((TextView)findViewById(R.id.jumplabel_end)).setTextSize(20);
                            ((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(R.string.next_article));
                            ((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(R.string.common_button_return));
                        } else {
                            findViewById(R.id.jumplabel_end).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.jumpother_end)).setText(getResources().getString(R.string.common_button_return));
                            ((TextView) findViewById(R.id.jumplabel_end)).setText(getResources().getString(R.string.next_article));
                            // The name in the intent extra takes precedence over nextFile.
                            if (getIntent().getStringExtra("nextName") != null) {
                                ((TextView) findViewById(R.id.jumpgoal_end)).setText(getIntent().getStringExtra("nextName"));
                            } else {
                                if (nextFile != null)
                                    ((TextView) findViewById(R.id.jumpgoal_end)).setText(nextFile.getName());
                                else {
                                    ((TextView) findViewById(R.id.jumpgoal_end)).setText(R.string.common_label_none);
                                }
                            }
                        }
                    }
                    showEndJumpPanel();

                } else {
                    LogUtil.info("show Jump_pre");

                    ((TextView) findViewById(R.id.jumpother_head)).setText(getResources().getString(R.string.common_button_return));
                    ((TextView) findViewById(R.id.jumplabel_head)).setText(getResources().getString(R.string.pre_article));
                    ((TextView)findViewById(R.id.jumplabel_head)).setTextSize(20);

                    // The name in the intent extra takes precedence over prevFile. It can be
                    // overwritten below for compressed entries.
                    if (getIntent().getStringExtra("preName") != null) {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(getIntent().getStringExtra("preName"));
                    } else if (prevFile != null) {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(prevFile.getName());
                    } else {
                        ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                    }

                    if (hasCompressEntry() && (getIntent().getExtras().getString("key_primeval_url") != null)) {
                        if (!isNetworkAvailable()) {
                            ((TextView) findViewById(R.id.jumpgoal_head)).setText("");
                        } else {
                            // Guarantees a non-negative index for the modulo below.
                            if ((chapterIndex - 1) < 0) {
                                ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                            } else if ((compressEntryNames != null)
                                    && (!compressEntryNames.isEmpty())) {
                                // Entry names are indexed by (chapterIndex − 1) mod 20. For
                                // chapterIndex 23 the index is 22 % 20 = 2, shown only if the list
                                // holds at least three names.
                                if (((chapterIndex - 1) % 20) <= (fileNameList.size() - 1)) {
                                    ((TextView) findViewById(R.id.jumpgoal_head)).setText(fileNameList.get((chapterIndex - 1) % 20));
                                } else {
                                    ((TextView) findViewById(R.id.jumpgoal_head)).setText(R.string.common_label_none);
                                }
                            } else {
                                ((TextView) findViewById(R.id.jumpgoal_head)).setText("");
                            }
                        }
                    }

                    if (fromSource != null && fromSource.equals("RARBrowser")) {
                        findViewById(R.id.jumpgoal_head).setVisibility(View.GONE);
                    }
                    showJumpTop();
                    updateHEshowFlag(5);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the remaining panel setup for this call is
            // skipped.
            LogUtil.error(e);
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
        refreshChapterState(activity);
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
                getResources().getString(R.string.lr_scrollByLine),
                getResources().getString(R.string.otherSetting_label_scrollByPage)};
        // The dialog has two items, so any stored index outside 0..1 falls back to the first item,
        // scrolling by line.
        if (pendingOffset > 1 || pendingOffset < 0) {
            pendingOffset = 0;
        }
        DialogHelper.Builder builder = new DialogHelper.Builder(this, R.style.new_dialog, true)
                .setTitle(R.string.otherSetting_label_scrollStyle)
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
        activity.switchChapterView(showChapterName, jumpToEnd, isNeedAnim, forceLoadPreChapter);
    }

    static boolean isDebug() {
        return DEBUG;
    }

    private String getMenuData() {
        // Returns the default value when nothing has been stored under this key.
        return PreferenceStore.instance.getPreferences("menu_data", Context.MODE_PRIVATE).getString("menu_data", "");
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
                if (remainingSeconds > 0) {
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
            LogUtil.error(ex);
        }
    }

    static DragGridView getChapterGrid(TextViewerActivity activity) {
        return activity.chapterGrid;
    }

    static void setBookLoading(TextViewerActivity activity, boolean loading) {
        activity.isBookLoading = loading;
    }

    static void callFinishChapterLoad(TextViewerActivity activity, BookChapterInfo info, int index) {
        activity.refreshPageDelayed(info, index);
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
        return PreferenceStore.instance.getPreferences("menu_bottom_wizard", Context.MODE_PRIVATE).getBoolean("menu_bottom_wizard", true);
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
        activity.loadResponse9085(info, index);
    }
    public static final int REQUEST_COMMON_INTERFACE_ID = 100003;
    private static final int FLAG_ONE = 1;

    public static final int MSG_RETRY_LIMIT = 7;

    private class ClickFlag {
        public boolean clicked;

        private ClickFlag(boolean hasClicked) {
            this.clicked = hasClicked;
        }
    }
    ContentPopupWindow popupWindow;
    private ReaderMenu readerMenu;
    private ReadSettingController bannerRefresher;
    private Button menuButton;
    private ImageView revokeButton;
    private Animation showToolAnimation = null;
    private boolean afterNotchTip;

    private ChapterNameHelper chapterNameHelper = new ChapterNameHelper();
    private String pendingBookId2 = null;

    public boolean autoReading;
    private boolean isStatedfor;
    private final int fixedValue;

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
                                if (isDebug()) {
                                    LogUtil.d("skipPixel:" + skipPixel);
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
                                        .requestNextPage(false);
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
                            int chapterCount = (getReadChapterViewModel()
                                    .getChapters().getValue()).size();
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
                    LogUtil.d(e);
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
        activity.showChapter(info);
    }

    private void requestCommonInterface(boolean isComment) throws Throwable {
        InterfaceArgs params = new InterfaceArgs();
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
        // end when toEnd is set, and else at the state's offset (a negative one counted from its
        // end, as PageBuilder.buildPage reads it). A null state (a chapter fetched for the pages
        // around the one shown) opens nothing: the chapter is cached, and the pages laid out again.
        if (state != null && state.restore) {
            chapterWarehouse.seekChapter(bookChapterInfo, state.paragraphOffset);
        } else {
            chapterWarehouse.cacheChapter(bookChapterInfo);
            if (state != null && state.toEnd) {
                chapterWarehouse.seekChapter(bookChapterInfo, new File(bookChapterInfo.filePath).length());
            } else if (state != null) {
                chapterWarehouse.seekChapter(bookChapterInfo, state.offset);
            } else {
                chapterWarehouse.refreshPages();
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
        activity.loadChapterWithRetry(info, index);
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
        ReadChapterViewModel model = getReadChapterViewModel();
        if (model == null)
            return;
        final BookChapterCache chapterCache = model.getChapters().getValue();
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
                            target.chapterWarehouse.reloadParaPage(b.watermarkParaIndex);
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
        activity.refreshReadView();
    }

    private void handleCloseLinkAndFinish() {
        releaseChapterCache();

        if (adHelper2 != null) {
            adHelper2.dismiss(this);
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
                revokeButton.setEnabled(textDraw.getStateList().canGoBack());
                revokeButton.setSelected(!textDraw.getStateList().canGoBack());
            } catch (Exception e) {
                LogUtil.d(e);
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
                LogUtil.d(e);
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
        activity.checkChapterExpire(info, list, index);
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
        BookChapterCache chapterCache = viewModel.getChapters().getValue();
        final WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
        if (activityRef.get() != null) {
            activityRef.get().showWait();
        }
        if (chapterCache != null) {
            bookchapter.ChapterData chapterData = chapterCache.getChapterAt(bookChapterInfo.chapterIndex);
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
                                    target.reloadChapter();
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
                                    target.reopenWithPath(filepath);
                                } catch (Exception e) {
                                    // The real path is updated even when the preview check throws.
                                    target.reopenWithPath(filepath);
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
                                        target.reopenWithPath(filePath);
                                    }
                                    if (reloadFlag) {
                                        target.reloadChapter();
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
    public static final int REQUEST_CODE_OPEN = 1111;
    public static final int ACTION_CODE_SHARE = 100004;
    public static final int ACTION_CODE_FEEDBACK = 100005;
    public static final int ACTION_CODE_MENU = 100008;
    public static final int REQUEST_CHAPTER_BUY = 100010;
    public static final String HISTORY_KEY_NAME = "history_key";
    public static final int ACTION_CODE_EXIT = 100011;
    private static final int REQUEST_CODE_SETTINGS = 3326;
    private static final int MSG_FIRST_PAGE = 1;
    private static final long TOAST_DELAY_MS = 200L;
    private static final int STATE_PANEL_SHOWN = 2;
    private ChapterCacheTask cacheTask;
    ReadSettingController settingController;
    ReadFileHelper readFileHelper;
    protected int chapterIndex2;
    private boolean allReadPayBook;
    private ReadingExitPopupManager exitPopupManager;

    /**
     * Snapshot of the global bitmap operation count. Zero means none has been taken yet.
     */
    private long bitmapOperationCount = 0L;
    private EditText inputEdit = null;
    private long mNoteStartOffset = 0L;
    private Boolean searchMode = Boolean.FALSE;
    private final int initialValue;
    private boolean mIsHardwareSupport;

    private class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Media-mounted and screen-on broadcasts are also received but ignored; only
            // screen-off triggers an action.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                TextViewerActivity.onScreenOff(TextViewerActivity.this);
            }
        }
    }

    private boolean isChapterSwitchPending(Integer msgObj) {
        // True only when the message object is 1 and TextDraw is in MODE_ALT or MODE_FLIP_ALT, or
        // in search mode while playing in MODE_NORMAL. A null object or a missing TextDraw gives
        // false.
        return (msgObj != null && msgObj == 1) && (textDraw != null && (
                textDraw.getChapterSwiterState() == TextDraw.MODE_ALT ||
                        textDraw.getChapterSwiterState() == TextDraw.MODE_FLIP_ALT ||
                        (searchMode && textDraw.isAnimating() && textDraw.getChapterSwiterState() == TextDraw.MODE_NORMAL)
                )
        );
    }

    private void startRobotVoice() {
        // The network check comes first, so offline users see the no-network toast even when robot
        // voice is unsupported.
        if (NetworkChecker.isConnected(this)) {
            if (!robotVoiceSupported) {
                ToastUtil.show(R.string.tip_robotvoice_not_support);
                return;
            }

            onReadActionTriggered();
        } else {
            ToastUtil.showLong(getString(R.string.no_net_toast));
        }
    }

    static PlayStateNotifier.Listener getSettingCallback(TextViewerActivity activity) {
        return activity.loadStateListener;
    }

    static void setRechargeHelper(TextViewerActivity activity, RechargeManager rechargeManager) {
        activity.rechargeManager = rechargeManager;
    }

    static void loadChapterInfo(TextViewerActivity activity, BookChapterInfo info) {
        activity.loadChapter(info);
    }

    private void registerUmpCallback() {
        UmpHelper umpHelper = UmpHelper.INSTANCE;
        if (!umpHelper.needShowConsent()) {
            return;
        }
        // 使用 WeakReference 防止内存泄漏
        WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);

        // The listener of an earlier chapter is replaced, not kept beside the new one.
        if (umpCallback != null) {
            umpHelper.removeEventListener(umpCallback);
        }
        umpCallback = new UmpEventListener() {
            @Override
            public void onEvent() {
                // 每次触发时检查 Activity 是否有效
                TextViewerActivity activity = activityRef.get();
                if (ActivityUtils.isActivityInvalid(activity)) {
                    return;
                }

                // Events that arrive while the activity is paused or stopped are dropped rather
                // than queued.
                if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    BookChapterInfo currentChapter = activity.getCurrentChapter();
                    if (currentChapter != null) {
                        handleChapterInfo(activity, currentChapter);
                    }
                }
            }
        };
        // The listener is registered only when consent still has to be shown.
        umpHelper.addEventListener(umpCallback);
    }

    private Boolean isNetworkAvailable() {
        return NetworkUtils.check();
    }

    public static void openBookFromFile(Activity activity, ReaderLaunchParams readData, boolean isFromRead) {
        if (!BitmapUtil.isAllowed(1666, 1500)) {
            return;
        }

        Intent launchIntent = new Intent(activity, TextViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "filebrowser");
        bundle.putString("absolutePath", readData.absolutePath);
        bundle.putString("chapterName", readData.chapterName);
        bundle.putString("bookId", readData.bookId);
        bundle.putInt("chapterIndex", readData.chapterIndex);
        bundle.putInt("sectOffset", (int) readData.sectOffset);
        bundle.putInt("source", readData.source);
        bundle.putString("chapterId", readData.chapterId);
        bundle.putString("directionaltask", readData.directionalTask);
        bundle.putBoolean("history_key", readData.history);
        bundle.putInt("key_auto_playbook", readData.autoPlayBook);
        // The file list is always empty for launches from a file.
        bundle.putStringArrayList("fileList", null);
        launchIntent.putExtras(bundle);

        // 如果实例存在，直接调用，否则直接启动activity
        Activity viewer = AppActivityStack.getInstance().findActivity(TextViewerActivity.class);
        // It is reused only when the viewer is both found and currently on top; its state is then
        // reloaded from the new intent without starting a new activity.
        if (AppActivityStack.getInstance().getTopActivity() == viewer && viewer != null) {
            if (viewer instanceof TextViewerActivity) {
                ((TextViewerActivity) viewer).initFromIntent(null, launchIntent);
            }
        } else {
            // 强制关闭原有实例重新创建
            if (viewer != null) {
                // The old instance is finished before the new one starts, so only one viewer stays
                // in the stack. A viewer that is not on top is never reused.
                viewer.finish();
            }
            activity.startActivity(launchIntent);
        }
    }

    static View getBottomPanel(TextViewerActivity activity) {
        return activity.bottomBarView;
    }

    static void setPendingBookId(TextViewerActivity activity, String bookId) {
        activity.pendingBookId = bookId;
    }

    static void loadChapterFromWarehouse(TextViewerActivity activity, BookChapterInfo info, ChapterPageManager.PageState state) {
        activity.loadChapterContent(info, state);
    }

    private void reservedHook() {
    }

    private void registerScreenReceiver() {
        try {
            // The receiver is created once and reused on later registrations.
            if (actionReceiver == null)
                actionReceiver = new ScreenOffReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registration errors are logged and swallowed so the viewer still opens without the
            // receiver.
            registerReceiver(actionReceiver, filter);
        } catch (Throwable e) {
            LogUtil.error(e);
        }
    }

    static Handler getAnimHandler(TextViewerActivity activity) {
        return activity.animHandler;
    }

    static void setStateIndex(TextViewerActivity activity, int index) {
        activity.stateIndex = index;
    }

    static void loadChapterAtOffset(TextViewerActivity activity, BookChapterInfo info, boolean jumpto, long offset) {
        activity.loadChapter(info, jumpto, offset);
    }

    private void resumeAudioPlayback(boolean checkAudioOn) {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // When music is playing or the flag is set, the player is not in state 2 or 3, and the
        // launch did not ask for auto play, the calling thread sleeps for 200 ms before resuming.
        if ((audio.isMusicActive() || BitmapUtil.isFlagEnabled()) && getPlayerState() != 2 && getPlayerState() != 3) {
            if (getIntent().getIntExtra("key_auto_playbook", 0) == 0) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    LogUtil.warn(e);
                    isAudioWaiting = false;
                }
            }
        }

        // With no pages laid out, the listener is told and playback is not started.
        if (textDraw != null && textDraw.isPagesEmpty()) {
            mPlayerListener.handleState(true);
            return;
        }

        // In read mode 0, a page that cannot be switched is first scrolled to its first line's
        // offset before playback.
        if (readSettings.getReadMode() == 0) {
            if (textDraw != null && textDraw.isSinglePageScrollable()) {
                textDraw.moveByDistance(textDraw.getFirstLineOffset());
            }
        }

        // 恢复主题
        if (bookInfoPanel != null) bookInfoPanel.updateListenBarTheme(ReadSettings.getInstance().isNightMode());

        isAudioWaiting = false;
        // Tries to continue from the saved position first and plays from the start only if
        // resuming fails.
        if (!bookPlayer.tryResume(checkAudioOn, false)) bookPlayer.play();
    }

    private String getPrimevalUrl() {
        String learnMore = getIntent().getStringExtra("key_primeval_url");

        // A null or empty extra is returned unchanged, so callers can get null back.
        if (!TextUtils.isEmpty(learnMore)) {
            learnMore = learnMore.replace("readonline", "readuserdo");
            if (learnMore.contains("&restype=5")) {
                learnMore = learnMore.replace("&restype=5", "");
            }
            if (learnMore.contains(",")) {
                // Everything from the last comma to the end becomes ",10)". Example: "x(1,2,5)"
                // becomes "x(1,2,10)". String.replace swaps every occurrence of that tail, not
                // only the last one.
                learnMore = learnMore.replace(learnMore.substring(learnMore.lastIndexOf(",")), ",10)");
            } else {
                // With no comma, every ")" becomes ",10)". Example: "x(1)" becomes "x(1,10)".
                learnMore = learnMore.replace(")", ",10)");
            }
            return learnMore;
        }

        return learnMore;
    }

    /**
     * 应用阅读设置：重置翻页状态，读取速度与滚动模式并启动相应的滚动方式。
     */
    private synchronized void applyReadSettings2() {
        if (textDraw != null) {
            textDraw.resetTurnState();
        }

        currentSettingState = readSettings.getSettingState();
        // Read mode 1 is stored as 3 before speed and scroll mode are applied.
        if (readSettings.getReadMode() == 1) {
            readSettings.setReadMode(3);
        }

        int speed = readSettings.getSpeedValue();
        if (textDraw != null) {
            textDraw.setSpeed(speed);
            // Gesture support is on only when both this activity's check and the global setting
            // allow it.
            boolean gestureSupport = isSupportEnabled() ? ReadSettings.getInstance().supportEnabled : false;
            textDraw.setSupport(gestureSupport);
            if (readSettings.getReadMode() != 1) {
                runAutoScrollLoop();
            } else {
                if (textDraw.isRollingSupported()) {
                    try {
                        restoreReadPosition();
                    } catch (Exception e) {
                        LogUtil.d(e);
                    }
                } else
                    runAutoScrollLoop();
            }
        }
    }

    static TextWatcher getTextWatcher(TextViewerActivity activity) {
        return activity.textWatcher;
    }

    static void setLoadingPanel(TextViewerActivity activity, CommonDialogHelper panel) {
        activity.commonDialog = panel;
    }

    static void refreshChapterState(TextViewerActivity activity) {
        activity.updateChapterState(activity.getCurrentChapterInfo(), null);
    }

    private void loadChapterContentAsync(final BookNoteBean note, final ContentCallback callback) {
        // On null input the callback is never invoked, so callers must not wait for a result in
        // that case.
        if (note == null || callback == null) {
            return;
        }

        // The chapter is captured before the task starts, so the text is read from the chapter
        // that was current at call time even if the reader moves on.
        final BookChapterInfo chapter = chapterWarehouse == null ? null : chapterWarehouse.getCurrentChapter();
        if (chapter == null) return;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String locked = null;
                ChapterParagraph wrapper = null;

                try {
                    wrapper = contentWarehouse.takeReader(chapter);
                    wrapper.open();
                    locked = wrapper.getTextRange(note.getStartOffset(), note.getLength());
                } catch (Throwable e) {
                    LogUtil.warn(e);
                } finally {
                    // Release runs even when acquire or open throws, in which case it receives a
                    // null wrapper.
                    contentWarehouse.cacheReader(chapter, wrapper);
                }

                // Normalize Windows line endings
                return (locked != null && !locked.equals("")) ? locked.replaceAll("\r\n", "\n") : locked;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Runs on the main thread. The result may be null when reading failed, or empty.
                callback.onResult(result);
            }
        }.executeOnExecutor(NetExecutor.getExecutor());
    }

    private void dismissLoading(boolean isToast) {
        // The loading flag is cleared even when no dialog was ever set.
        isLoading = false;
        if (commonDialog != null) commonDialog.dismiss(isToast);
    }

    static int getChapterState(TextViewerActivity activity) {
        return activity.chapterState;
    }

    static void setNeedReload(TextViewerActivity activity, boolean needReload) {
        activity.bookUpdated = needReload;
    }

    static void refreshChapterData(TextViewerActivity activity) {
        activity.resumeReadViews();
    }

    private void ensureBookId() {
        // The book id extra is used only when archivePath is unset and the extra is non-empty.
        if (archivePath == null) {
            String bookId = getIntent().getStringExtra("bookId");

            if (!TextUtils.isEmpty(bookId)) {
                archivePath = bookId;
            }
        }
    }

    /**
     * 根据速度设置计算自动滚动参数。
     */
    private int[] computeScrollParams(final int scrollTime) {
        // Worked example: with pageCounter 11 and scrollTime 50, params[0] is rint(50 * 0.01 * 10
        // + 1) = 6, and params[1] with scrollBaseDistance 20 is 20 * 1.5 = 30. At scrollTime 0 the
        // first value equals pageCounter.
        int baseDistance = scrollBaseDistance;
        int totalSteps = pageCounter;
        int[] params = new int[2];

        // The scrollTime 100 branch gives 1, which is the same as the formula's rint(0 + 1), so
        // both paths agree at that speed.
        params[0] = (int) ((scrollTime == 100)
                ? 1.0
                : Math.rint((100 - scrollTime) * 0.01 * (totalSteps - 1) + 1.0));
        // Caps the step count at pageCounter. If pageCounter is 0, even the scrollTime 100 case
        // gives 0 here.
        params[0] = Math.min(params[0], totalSteps);

        params[1] = (int) (baseDistance * (1.0 + scrollTime * 0.01));

        LogUtil.debug("scroll time " + params[1] + " scroll pilex state[0] " + params[0]);
        return params;
    }

    private void postDelayedRefresh() {
        // Removing before sending collapses a burst of calls into one refresh, sent 100 ms after
        // the last call.
        animHandler2.removeMessages(1113);
        animHandler2.sendEmptyMessageDelayed(1113, 100L);
    }

    static void setBookMenuConfig(TextViewerActivity activity, BookMenuConfig config) {
        activity.bookMenuConfig = config;
    }

    static void onScreenOff(TextViewerActivity activity) {
        activity.saveReadingRecord();
    }

    private void notifyBookIdChanged() {
        InterfaceArgs cip = new InterfaceArgs();
        cip.bookId = archivePath;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 11002, cip);
    }

    private int getPlayerState() {
        // Returns 4 when no player exists, so the state checks in resumeAudioPlayback treat a
        // missing player like any other state outside 2 and 3.
        return bookPlayer != null ? bookPlayer.getState() : 4;
    }

    private void notifyBookOpened() {
        InterfaceArgs cip = new InterfaceArgs();
        cip.activity = this;
        cip.bookId = archivePath;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10007, cip);
    }

    private void resetReadState() {
        // Both flags are set before the dialog closes and the view redraws, so the redraw sees the
        // updated state.
        bookUpdated = true;
        hasReadBefore = true;

        dismissLoading(false);
        invalidateTextDraw();
    }

    static RechargeManager getRechargeHelper(TextViewerActivity activity) {
        return activity.rechargeManager;
    }

    static void setAutoPlayFlag(TextViewerActivity activity, boolean flag) {
        activity.autoPlayFlag = flag;
    }

    static void applyChapterContent(TextViewerActivity activity, TextParagraph paragraph, String content) {
        activity.openParagraphMark(paragraph, content);
    }

    private void cacheChapterInfo() {
        try {
            // Any failure, including an unexpected cache type, is logged, and the chapter id and
            // title keep their previous values.
            BookChapterCache cj = getChapterViewModel().getChapters().getValue();
            if (cj != null) {
                bookchapter.ChapterData pc = cj.getChapterAt(chapterIndex);
                if (pc != null) {
                    ContentResponse.PandaChapterInfoForBinary cc = pc.info;
                    chapterId = cc.id;
                    fileTitle = cc.name;
                    // The index is stored as a string key, so chapter 5 is recorded as "5".
                    loadedChapterIds.add(chapterIndex + "");
                }
            }
        } catch (Throwable e) {
            LogUtils.error(e);
        }
    }

    private int getNoteButtonHeight() {
        // -1 marks "not measured yet". The height is measured once and then cached for the
        // activity's lifetime.
        if (noteButtonHeight == -1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the drawable's size; no bitmap is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.note_btn_leftup, options);
            // 获取屏幕密度
            float mDensityDpi = getResources().getDisplayMetrics().density;
            // 转换到真实的像素值
            noteButtonHeight = Float.valueOf(options.outHeight * mDensityDpi).intValue();
        }

        return noteButtonHeight;
    }

    private void finishIfDone() {
        finishIfFromFileBrowser(0);
    }

    private void cancelPendingTask() {
        if (hideRunnable != null) {
            // Runs the pending runnable ahead of work already queued rather than cancelling it.
            ThreadHelper.postAtFrontOfQueue(hideRunnable);
        }
    }

    private void seekToProgress(float progressValue) {
        // Seeking is skipped entirely until TextDraw exists, even though only the chapter manager
        // is used.
        if (textDraw == null) {
            return;
        }

        if (chapterWarehouse != null) {
            chapterWarehouse.seekToProgress(progressValue);
        }
    }

    static ReadingExitPopupManager getExitPopupManager(TextViewerActivity activity) {
        return activity.exitPopupManager;
    }

    static void setBrightnessRegulator(TextViewerActivity activity, BrightnessRegulator regulator) {
        activity.brightnessRegulator = regulator;
    }

    static void seekToOffset(TextViewerActivity activity, int a, int b) {
        activity.scheduleOrderFixRetry(a, b);
    }

    private void loadBuyChapters(BookChapterInfo currentBookChapterInfo, ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd> buyChapterFromAds) {
        buyChaptersFromAdOnIdle(currentBookChapterInfo, buyChapterFromAds);
    }

    private void finishIfFromFileBrowser(int action) {
        if (isExtension(".txt")) {
            // Only .txt files opened from the file browser, or from a source ending in
            // "chapteractivity", close the viewer; all other cases leave it open.
            if (fromSource != null && fromSource.equals("filebrowser")) {
                finish();
                return;
            } else if (fromSource != null && fromSource.endsWith("chapteractivity")) {
                finish();
                return;
            }
        }
    }

    static ReturnPushManager getReturnPushHelper(TextViewerActivity activity) {
        return activity.returnPushHelper;
    }

    static void setNoteHelper(TextViewerActivity activity, NoteMenuWindow helper) {
        activity.noteHelper = helper;
    }

    static void runDeferredStep(TextViewerActivity activity) {
        try {
            activity.requestCommonInterfaceDefault();
        } catch (Throwable undeclared) {
            // Rethrows checked exceptions unchanged without declaring them on this method.
            throw sneakyThrow(undeclared);
        }
    }

    private void showPreviewIfNeeded() {
        BookChapterInfo bookChapter = getCurrentChapterInfo();
        if (bookChapter == null) {
            return;
        }

        if (!bookChapter.hasPreview()) {
            return;
        }

        ensurePreviewLoaded(bookChapter, 0);
    }

    /**
     * 导航到下一章节（或压缩包中的下一个文件）
     *
     * @param autoScroll         是否自动滚动
     * @param showChapterName    是否显示章节名
     * @param autoPlayBook       听书状态
     * @param isNeedAnim         需要动画
     */
    private void navigateToChapter(boolean autoScroll, boolean showChapterName, int autoPlayBook, boolean isNeedAnim, boolean forceLoadNextChapter) {
        autoScrollFlag = false;
        if (isLoading) {
            dismissLoading(false);
        }
        // Waits for drawing to settle before the content under TextDraw is replaced.
        waitForDrawIdle();

        // A PageMeasurer saved by an earlier deferred call takes priority over the arguments. This
        // way the call that follows the partial-page slide reuses the original autoScroll,
        // chapter-name and listen settings.
        if (bookContent != null) {
            autoScroll = bookContent.isAutoScroll();
            showChapterName = bookContent.isShowChapterName();
            autoPlayBook = bookContent.getAutoPlayBook();
        }
        if (hasCompressEntry()) {
            jumpToNextChapter(autoScroll, autoPlayBook, isNeedAnim, forceLoadNextChapter);
            return;
            // 当前为外置存储卡的压缩包浏览器
        } else if (fromSource != null && fromSource.equals("RARBrowser")) {
            // 当前为最后一个文件
            if (filePosition == filePathList.size() - 1) {
                scrollToPage(-1);
                return;
            }

            // If part of the current page is still unseen, it slides that area first and stores
            // the options in bookContent for the next call, rather than changing files now.
            if (!isPlayBook(autoPlayBook) && textDraw != null && textDraw.isSinglePageScrollable() && isNeedAnim) {
                //还有未见区域，先滑动未见区域
                bookContent = new PageMeasurer(null);
                bookContent.setAutoPlayBook(autoPlayBook);
                bookContent.setAutoScroll(autoScroll);
                bookContent.setShowChapterName(showChapterName);
                textDraw.onTurnPage(2);
                return;
            }

            // The position is advanced before both lists are read, so compressEntryIdList and
            // filePathList must have an entry at the new index. The check above guarantees
            // filePathList does.
            filePosition++;
            if (compressEntryIdList != null) {
                // Entries in compressEntryIdList must be numeric strings, or parseInt throws here.
                chapterIndex = Integer.parseInt(compressEntryIdList.get(filePosition));
                clearTitle();
            }
            // 开始加载下一个文件
            innerFilePath = filePathList.get(filePosition);
            openCompressedFileViewer(autoScroll, isNeedAnim ? -2 : 0, autoPlayBook);
            // In listen mode the viewer opened for the next file does not need this activity to
            // finish.
            if (isPlayBook(autoPlayBook)) {
                // 如果是听书，不用再finish一次本Activity
                return;
            }
            // overridePendingTransition-style animations must follow finish() to take effect on
            // this exit.
            finish();
            overrideChapterAnim(R.anim.in_from_right, R.anim.out_to_left);
            return;
            // 当前为umd或ndb文件
        } else if (isExtension(".ndb") || isExtension(".umd")) {
            if (readSettings.getReadMode() == 1) {
                textDraw.getShowLocation_h();
                textDraw.getIndex_h();
            } else {
                textDraw.getReadLocation();
                textDraw.getIndex();
            }
            scrollToPage(-1);

            return;
        } else if (getIntent().getStringExtra("key_primeval_url") != null) {
            jumpToNextChapter(autoScroll, autoPlayBook, isNeedAnim, false);
            return;
        } else if (!isExtension(".txt")
                && !isPlayBook(autoPlayBook)
                && hasNextChapter()
                && textDraw != null
                && textDraw.isSinglePageScrollable()
                && isNeedAnim) {
            //还有未见区域，先滑动未见区域
            bookContent = new PageMeasurer(null);
            bookContent.setAutoPlayBook(autoPlayBook);
            bookContent.setAutoScroll(autoScroll);
            bookContent.setShowChapterName(showChapterName);
            textDraw.onTurnPage(2);
            return;
        }

        // 打开下一章节
        if (!openNextChapter(autoScroll, autoPlayBook)) {
            // 如果失败
            textDraw.resetTurnState();
        } else
            overrideChapterAnim(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 记录章节访问，若有预览且余额不足则触发购买流程。
     *
     * @param currentBookChapterInfo 章节信息，为null时直接返回
     */
    private void recordChapterAccess(BookChapterInfo currentBookChapterInfo) {
        if (currentBookChapterInfo == null) {
            return;
        }

        if (!currentBookChapterInfo.hasPreview()) {
            // The key joins book id and chapter index, for example book "123" chapter 5 gives
            // "123_5". Only chapters without a preview are recorded.
            ChapterAccess.Recorder.getInstance().record(currentBookChapterInfo.bookId + "_" + currentBookChapterInfo.chapterIndex);
        }

        // The buy prompt appears only for preview chapters whose balance check fails.
        if (currentBookChapterInfo.hasPreview() && !currentBookChapterInfo.hasEnoughMoney()) {
            showChapterDiscount(currentBookChapterInfo);
        }
    }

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
    ReadPageHelper pageHelper;
    private boolean isSkipKeyGuide;
    private NoteManager noteManager;
    private ReadChapterViewModelFactory mViewModelFactory;
    private View loadingView;
    private ReadChapterViewModel.ChapterBuyState mBuyState;
    private TextView commentCountView;
    private String readFrom;
    private RangeSeekBar seekBarView = null;
    private TextView titleTextView = null;
    private float savedProgress = 0.0F;

    private Bundle savedBundle = null;
    private boolean pendingRefresh = false;
    private Boolean hasRobot = Boolean.TRUE;
    private String bookInfo = null;
    private String extraInfo = null;
    private final int baseValue;
    private int pageMode2;
    ContentPopupMenu contentPopupMenu;
    private boolean waitingResult;
    private String mDirectionalTaskName;
    int lastProgress;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    private Handler pageHandler;
    private CommonDialogHelper.Listener dialogListener;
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
        RequestBuilder builder = new RequestBuilder();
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
        BookBasicInfo basicInfo = getReadChapterViewModel().getBookInfo().getValue();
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
            boolean showFlag = adHelper2 != null ? adHelper2.isPopupShowing() : false;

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
        activity.saveMenuTopWizard(state);
    }

    static void invokeRefreshView(TextViewerActivity activity) {
        activity.refreshReadView();
    }

    /**
     * The loading indicator is dismissed before drawing settles, and its earlier state is carried
     * into the new PageMeasurer. That way the previous chapter knows it replaced a loading screen.
     * Nothing is measured or jumped to without a textDraw.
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

        if (textDraw != null) {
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

        RequestBuilder builder = new RequestBuilder();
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
                                updateReaderMenuCount("99+");
                            else
                                updateReaderMenuCount("" + response.newCommentCount);
                        }

                        // Books without robot voice have their listen entry disabled in the bottom
                        // menu.
                        if (!response.HasRobotVoice) {
                            setHasRobot(TextViewerActivity.this, Boolean.FALSE);
                            BottomMenuHelper.setListenEnabled(getMenuPanel(TextViewerActivity.this), false);
                        }
                        if (getBookInfoPanel(TextViewerActivity.this) != null) {
                            getBookInfoPanel(TextViewerActivity.this).bindResponse(response);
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
        loadChapter(currentPage, buyNum, null);
    }

    static CommonDialogHelper getCommonDialog(TextViewerActivity activity) {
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
        SharedPreferences sp = PreferenceStore.instance.getPreferences("menu_top_wizard", MODE_PRIVATE);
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
            RequestBuilder builder = new RequestBuilder();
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

    static CommonDialogHelper.Listener getDialogListener(TextViewerActivity activity) {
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
            ChapterDiscountDialog.show(this, vo, currentBookChapterInfo);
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
                            TextViewerActivity current = reference.get();
                            if (current == null)
                                return;

                            onScoreDataLoaded(current, chapterInfo);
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
                        TextViewerActivity current = reference.get();
                        if (current == null)
                            return;

                        onScoreDataLoaded(current, bookChapterInfo);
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
            addNote(noteBean.getContent(), start, end, info);
            info.addNoteBean(noteBean);
            textDraw.resetPageContents();
        } catch (Exception e) {
            LogUtil.logError(e);
        }
    }

    static ChapterCacheTask getCacheTask(TextViewerActivity activity) {
        return activity.cacheTask;
    }

    static NoteMenuWindow invokeShowNoteMenu(TextViewerActivity activity, int position, BookNoteBean noteBean) {
        return activity.showNoteMenu(position, noteBean);
    }

    static void invokeObserveChapterChange(TextViewerActivity activity, ReadChapterViewModel model) {
        activity.observeChapterList(model);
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
        activity.updateReaderMenuCount(count);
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
        return new ReadChapterViewModelFactory(archivePath, new ReadChapterViewModel.ChapterChangeNotifier() {
            @Override
            public void onChapterReady(bookchapter.ChapterData data) {}

            @Override
            public void onPathReady(OnlineHanderObject handerObj) {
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
                    bundle.putString("chapterName", getReadChapterViewModel().getChapters().getValue().getChapterAt(handerObj.chapterIndex).info.name);
                    bundle.putString("siteID", TextViewerActivity.this.fromTag);
                    bundle.putString("bookID", TextViewerActivity.this.archivePath);
                    // The long offset is narrowed to int here. Values above Integer.MAX_VALUE
                    // would wrap.
                    bundle.putInt("sectOffset", (int) handerObj.offset);
                    intent.putExtra("siteFlag", 1);
                    intent.putExtra("ro", true);
                    intent.putExtras(bundle);
                    if (draw != null) {
                        draw.releaseCache();
                    }
                    TextViewerActivity.this.initFromIntent(null, intent);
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
                activity.textDraw.resetPageContents();
                SettingSchemeHelper.apply();
                activity.refreshPages();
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
            ChapterScoreLoader.loadScoreAsync(chapterInfo, handler, callback);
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
            LogUtil.logDebug(e);
        }
    }

    public static final int REQUEST_NOTE_MENU = 1239;
    public static final int REQUEST_SHARE_MENU = 1240;
    public static final int MAX_TYPE_EIGHT = 8;
    private static final int MSG_RETURN_TIMEOUT = 101;
    private boolean isIdle;

    private NoteMenuWindow showNoteMenu(@ArrayRes int text_note_res, BookNoteBean curretnBrean) {
        // Without a text panel there is nothing to anchor to, so no menu is created and callers
        // get null.
        if (null == textDraw)
            return null;
        NoteMenuWindow noteMenu = new NoteMenuWindow(this);
        int[] array = ResourceUtil.getIntArray(text_note_res);
        List<Integer> data = new ArrayList<>();
        for (int it : array) {
            // The error-report entry is dropped unless the `use_google` flag is set. All other ids
            // keep their resource order.
            if (it == R.string.readpage_error_button && !ResourceUtil.getBool(R.bool.use_google)) {
                continue;
            }
            data.add(Integer.valueOf(it));
        }
        noteMenu.setItems(data, new BookNoteClickListener(curretnBrean));
        // Once closed, the page takes touches again (the edit menu held them for itself).
        noteMenu.setOnDismissListener(() -> {
            textDraw.setPopWndShowing(false);
            textDraw.setNoteEditing(false);
        });

        int size = ReadSettings.getInstance().getFontSize();
        float densitys = this.getResources().getDisplayMetrics().scaledDensity;
        // Line height of one note line in pixels, rounded to nearest: font size 18 at
        // scaledDensity 3 gives (18 + 12) * 3 + 0.5 = 90.5, so 90.
        final int fontHeight = Float.valueOf((size + 12) * densitys + 0.5f).intValue();
        int screenTop = (int) textDraw.getAdjustedY(textDraw.getNoteStartY());
        int menuHeight = noteMenu.getHeight();
        int gap = BookPathUtil.toPx(0);
        int statusTop2;
        // First try to place the menu above the note, its bottom edge `gap` pixels above the
        // note's first line.
        statusTop2 = screenTop - menuHeight - gap;

        int status = ReadSettings.getInstance().isFullScreen() ? 0 : StatusBarUtils.getStatusBarHeight(this);
        int bottomMargin = 0;
        int noteTop = 0;
        // The menu would rise into the status bar; that bar counts as 0 in full screen. In that
        // case move it below the note's last line, clearing the bottom margin, one line height and
        // 15dp, and then a further 10dp.
        if (statusTop2 < status - BookPathUtil.toPx(10)) {
            noteTop = (int) (textDraw.getAdjustedY(textDraw.getNoteEndY()) + BookPathUtil.toPx(ReadSettings.getInstance().getBottomMargin()) + fontHeight + BookPathUtil.toPx(15));
            statusTop2 = noteTop + BookPathUtil.toPx(10);
            noteMenu.setPlacementBelow(false);
        }
        // The window is only shown while the activity is alive. Otherwise it is still returned,
        // but unshown.
        if (!isFinishing() && !isDestroyed()) {
            bottomMargin = BookPathUtil.toPx(ReadSettings.getInstance().getBottomMargin());
            // The menu's bottom edge, less the bottom margin, runs past the screen. Use the shared
            // popup anchor if one is enabled.
            if ((statusTop2 + menuHeight - bottomMargin) > textDraw.getScreenHeight()) {
                if (PopupState.getInstance().enabled) {
                    statusTop2 = PopupState.getInstance().anchorY - menuHeight;
                }

                // The menu keeps its top position only if it starts below the note and its full
                // height fits above the screen bottom. Otherwise it is centred.
                if (statusTop2 - (noteTop - BookPathUtil.toPx(15)) > 0 && textDraw.getScreenHeight() - statusTop2 > menuHeight) {
                    noteMenu.setPlacementBelow(false);
                    noteMenu.showAtLocation(textDraw.getRootView(), Gravity.TOP, 0, statusTop2);
                } else {
                    // From here `statusTop2` holds a gravity value, not a y coordinate, and the
                    // offsets are zero.
                    statusTop2 = Gravity.CENTER;
                    noteMenu.setPlacementBelow(true);
                    noteMenu.showAtLocation(textDraw.getRootView(), statusTop2, 0, 0);
                }
            } else {
                noteMenu.showAtLocation(textDraw.getRootView(), Gravity.TOP, 0, statusTop2);
            }
        }
        noteMenu.setFocusable(true);
        return noteMenu;
    }

    private void applyChapterResponse(BookChapterInfo desChapterInfo, Response_200186 response) {
        // The response is stored even when no page matches.
        returnPushHelper.exitPopResponse = response;
        // Page style 2 counts as a preview chapter. Only then is the response passed to the
        // buy-now view; otherwise it gets null.
        boolean isPreviewChapter = (currentBookChapter != null)
                && (currentBookChapter.getPageStyle() == 2);
        TextPage pageState = getShowingPage();
        // Only the page that still shows the same chapter is updated. A response for a chapter the
        // reader has already left is kept, but not drawn.
        if (pageState != null && pageState.chapterInfo != null && pageState.chapterInfo.chapterIndex == desChapterInfo.chapterIndex) {
            pageState.showChargeBuyNow(!isPreviewChapter ? null : response, this);
        }
    }

    private void loadChapterWithRetry(final BookChapterInfo chapterInfo, final int tryTimes) {
        if (chapterInfo == null) {
            return;
        }
        // A chapter that already has a preview is left as is and is not loaded again.
        if (chapterInfo.hasPreview()) {
            return;
        }
        // Network chapters are retried on a 1s delay while `tryTimes` is 0, 1 or 2. The third
        // retry, with `tryTimes` 3, falls through to a direct load.
        if (StringUtil.isNetworkChapterId(chapterInfo.getChapterId()) && tryTimes < 3) {
            // Held weakly so a pending retry does not keep a finished activity alive. The run
            // checks validity before going on.
            final WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
            ThreadHelper.postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    TextViewerActivity activity = activityRef.get();
                    if (ActivityUtils.isInvalid(activity)) {
                        return;
                    }
                    scheduleChapterLoad(activity, chapterInfo, tryTimes + 1);
                }
            }, 1000);
            return;
        }
        final WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
        loadChapter(chapterInfo, new ChapterScoreLoader.ScoreCallback() {
            @Override
            public void onScoreLoaded(Response9085Data scoreChapterData) {
                TextViewerActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                applyScoreChapter(activity, chapterInfo, scoreChapterData);
            }
        });
    }

    private void requestChapterUpdate() {
        // Both the book path and the chapter id are needed for the request body.
        if (TextUtils.isEmpty(this.archivePath) || TextUtils.isEmpty(this.chapterId)) {
            return;
        }
        cacheChapterInfo();
        InterfaceArgs packageData = new InterfaceArgs();
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("bookid", this.archivePath);
        extra.put("chapterid", this.chapterId);
        packageData.data = extra;
        // 9058 is passed in `value`. On status 0 the interface replaces `value` with the request
        // URL string; any other result sends nothing.
        packageData.value = 9058;
        String protocol = null;
        int status = CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10002, packageData);
        if (status == 0 && packageData.value instanceof String) {
            protocol = (String) packageData.value;
        }
        if (!TextUtils.isEmpty(protocol)) {
            // Fire-and-forget request: silent, with its response body discarded.
            httpHelper.newRequest().responseType(Void.class)
                    .parser(JsonResolver.class)
                    .url(protocol)
                    .silent(true)
                    .execute();
        }
    }

    private void loadChapterAt(int nextIndex, OnlineHanderObject handerObject) {
        // The quick-click key is per chapter: index 4 gives key 41, with a 1000 ms window. If it
        // is rejected, the waiting state set by the caller is cleared here, since no completion
        // callback will run.
        if (!ClickUtils.isQuickClick(10 * nextIndex + 1, 1000)) {
            if (null != textDraw) {
                textDraw.setWaiting(false);
            }
            return;
        }
        ReadChapterViewModel model = getReadChapterViewModel();
        boolean s = false;
        try {
            BookChapterCache wrapper = model.getChapters().getValue();
            // A chapter is only opened when its index is below the known chapter count. An index
            // past the end reports the book as opened instead.
            if (wrapper.size() > nextIndex) {
                s = true;
            }
        } catch (Throwable e) {
            LogUtil.error(e);
            // a failed lookup still goes on to open the chapter
            s = true;
        }

        if (!s) {
            notifyBookOpened();
            return;
        }

        handerObject.chapterIndex = nextIndex;
        // Whatever the result, completion clears the waiting state that `loadNextChapter` turned
        // on.
        model.openChapter(nextIndex, handerObject, new ReadChapterViewModel.ChapterJumpCallback() {
            @Override
            public void complete() {
                if (null != textDraw) {
                    textDraw.setWaiting(false);
                }
            }
        });
    }

    static BookMenuConfig.MenuCallback getPopupListener(TextViewerActivity activity) {
        return activity.chapterMenuCallback;
    }

    static void runLeftClick(TextViewerActivity activity) {
        activity.onNextChapterClick();
    }

    static void runChapterTask(TextViewerActivity activity) {
        activity.updateFontButton();
    }

    private boolean checkReadLocation() {
        if (readSettings.getPageMode() == 0) {
            textDraw.getReadLocation();
        } else {
            textDraw.getShowLocation_h();
        }
        if (readSettings.getPageMode() == 0) {
            textDraw.getIndex();
        } else {
            textDraw.getIndex_h();
        }
        if (readSettings.getPageMode() == 0) {
            textDraw.getNextLineLocation();
        } else {
            textDraw.getOffsetByLine(2);
        }
        if (readSettings.getPageMode() == 0) {
            textDraw.getNextLineIndex();
        } else {
            textDraw.getLineOffset(2);
        }
        textDraw.getActualOffset();
        textDraw.getNextLineActualOffset();
        return false;
    }

    private void loadChapterFile(final bookchapter.ChapterData chapterData, final int chapterIndex, final ChapterPageManager.PageState pageState) {
        if (chapterData == null) {
            return;
        }

        final ContentResponse.PandaChapterInfoForBinary chapterBinary = chapterData.chapterBinary;
        if (chapterBinary == null) {
            return;
        }

        final WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
        // The cached chapter file is checked and built off the main thread. The result is handed
        // back through `ThreadHelper.postTimeout`.
        NetExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TextViewerActivity activity = activityRef.get();
                // The activity is checked on both threads, because it can be destroyed between the
                // background step and the posted step.
                if (activity == null || activity.isDestroyed()) {
                    return;
                }

                if (chapterData == null) {
                    return;
                }
                String path = StorageUtil.getCacheFilePath(chapterData.path);
                if (TextUtils.isEmpty(path)) {
                    return;
                }

                File file = new File(path);
                // A chapter whose cache file is absent is skipped with no error or retry.
                if (!file.exists()) {
                    return;
                }

                final BookChapterInfo chapterInfo = new BookChapterInfo(file.getAbsolutePath(), activity.archivePath, activity.getBookName(), chapterBinary.url, chapterIndex, chapterBinary.name);

                chapterInfo.setChapterId(chapterBinary.id);
                // Charge state is the inverse of the binary's free flag.
                chapterInfo.isCharge = !chapterBinary.isFree();
                chapterInfo.lockType = chapterBinary.lockType;
                chapterInfo.updateWatermark(chapterData.watermark);
                ThreadHelper.postTimeout(new Runnable() {
                    @Override
                    public void run() {
                        TextViewerActivity activity = activityRef.get();
                        if (activity == null || activity.isDestroyed()) {
                            return;
                        }

                        loadChapterFromWarehouse(activity, chapterInfo, pageState);
                    }
                });
            }
        });
    }

    private void placeholderHook() {
    }

    private void retryBuyStatus(int flags, int buyRetryCount) {
        // Each resend carries one retry fewer. Starting at 3, it re-posts with 2 after 1.5s, then
        // with 1. Any count below 2 stops and hides the wait indicator.
        if (buyRetryCount < 2) {
            hideWait();
            return;
        }

        Message buyStatusMessage = Message.obtain();
        buyStatusMessage.arg1 = flags;
        buyStatusMessage.arg2 = buyRetryCount - 1;
        // Message 15 on `animHandler2` comes back with the buy parameter in arg1 and the remaining
        // retries in arg2.
        buyStatusMessage.what = 15;
        animHandler2.sendMessageDelayed(buyStatusMessage, 1500);
    }

    private void jumpToNextChapter(final boolean isAutoScroll, final int autoPlayBook, final boolean isNeedAnim, final boolean forceLoadNextChapter) {
        loadNextChapter(true, isAutoScroll, autoPlayBook, isNeedAnim, forceLoadNextChapter);
    }

    static BookMenuConfig getBookMenuConfig(TextViewerActivity activity) {
        return activity.bookMenuConfig;
    }

    static void runTurnPage(TextViewerActivity activity, boolean fromUser) {
        activity.turnChapter(fromUser);
    }

    static void runSaveReadTime(TextViewerActivity activity) {
        activity.loadPreviousChapter();
    }

    static Handler getChapterHandler(TextViewerActivity activity) {
        return activity.chapterHandler;
    }

    static void runPrevChapterClick(TextViewerActivity activity) {
        activity.loadPreviousChapter();
    }

    static void runSetNightState(TextViewerActivity activity, boolean overflow) {
        activity.saveMenuTopWizard(overflow);
    }

    /**
     * All handlers are emptied so no delayed work touches this activity afterwards. Handlers that
     * were never created are skipped.
     */
    private void clearAllHandlers() {
        removeHandlerMessages(uiHandler);
        removeHandlerMessages(hideHandler);
        removeHandlerMessages(chapterHandler);
        removeHandlerMessages(autoPlayHandler);
        removeHandlerMessages(chargeHandler);
        removeHandlerMessages(animHandler);
        removeHandlerMessages(downloadHandler);
        removeHandlerMessages(loadHandler);
        removeHandlerMessages(bookmarkHandler);
        removeHandlerMessages(adjustScrollHandler);
        removeHandlerMessages(animHandler2);
        removeHandlerMessages(delayHandler);
    }

    private void applyReadTaskData(Response_500431 response) {
        // A null response leaves the current task data unchanged.
        if (response == null) {
            return;
        }

        // The completion window is created once and reused; later responses only replace its task
        // data.
        if (readTaskCompleteWindow == null) {
            readTaskCompleteWindow = new ReadTaskTimeCompletePopWindow(getActivity());
        }
        readTaskCompleteWindow.setTaskData(response.readTimeTask);
        final Response_500431.SpecialTask specialTask = response.specialTask;

        // The special task is shown only when both the task and the ad controller exist.
        if (specialTask != null && adController != null) {
            adController.showSpecialTask(specialTask, textDraw);
        }

        // The latest response is also kept and handed to the exit popup manager when one exists.
        readTaskResponse = response;
        if (adHelper2 != null) {
            adHelper2.setResponse(response);
        }

    }

    private void notifyCommonInterface() {
        InterfaceArgs packageData = new InterfaceArgs();
        packageData.data = this;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10004, packageData);
    }

    private void saveReadState(ReadState readState) {
        if (textDraw == null) {
            return;
        }

        // Page mode 1 reads the horizontal location and index. Mode 0 and any other value read the
        // vertical ones. The offset is read the same way in every mode.
        int mode = readSettings.getPageMode();
        switch (mode) {
            case 0:
                readState.setLocation(textDraw.getReadLocation());
                readState.setIndex(textDraw.getIndex());
                break;
            case 1:
                readState.setLocation(textDraw.getShowLocation_h());
                readState.setIndex(textDraw.getIndex_h());
                break;
            default:
                readState.setLocation(textDraw.getReadLocation());
                readState.setIndex(textDraw.getIndex());
                break;
        }

        readState.setOffset((int) textDraw.getActualOffset());
    }

    private void loadNextChapter(final boolean isHite, final boolean isAutoScroll,
                                 final int autoPlayBook, final boolean isNeedAnim,
                                 final boolean forceLoadNextChapter) {
        BookChapterInfo currentChapter = chapterWarehouse != null ? chapterWarehouse.getCurrentChapter() : null;
        if (currentChapter == null) {
            return;
        }

        // The next chapter is always the warehouse's current chapter plus one. With no current
        // chapter nothing happens and waiting is not set.
        final int nextChapterNumber = currentChapter.chapterIndex + 1;
        clearTitle();
        // Waiting is turned on before the async open. `loadChapterAt` turns it off on rejection or
        // completion.
        if (textDraw != null) {
            textDraw.setWaiting(true);
        }
        final OnlineHanderObject handlerObj = new OnlineHanderObject();
        handlerObj.setJumpToNext();
        handlerObj.setAutoScroll(isAutoScroll);
        handlerObj.setAutoPlayBook(autoPlayBook);
        handlerObj.setNeedAnim(isNeedAnim);
        loadChapterAt(nextChapterNumber, handlerObj);
    }

    static NoteMenuWindow getNoteWindow(TextViewerActivity activity) {
        return activity.noteHelper;
    }

    static void runSetMenuState(TextViewerActivity activity, boolean isSetLocked) {
        activity.turnChapter(isSetLocked);
    }

    static void runHalfScreenLoad(TextViewerActivity textViewerActivity, int i) {
        textViewerActivity.setPendingPage(i);
    }

    private void removeHandlerMessages(Handler handler) {
        if (handler != null) {
            // Passing null as the token removes every pending message and runnable on that
            // handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void saveMenuBottomWizard(boolean isBottomMenuWizard) {
        SharedPreferences.Editor editor = PreferenceStore.instance.getPreferences("menu_bottom_wizard", 0).edit();
        editor.putBoolean("menu_bottom_wizard", isBottomMenuWizard);
        // `commit` writes synchronously, so the flag is on disk before this method returns.
        editor.commit();
    }

    private void loadChapterFromDb(final int chapterIndex, final OnlineHanderObject target) {
        DbExecutor.getInstance().query(this.archivePath, chapterIndex, new DbCallback<BookRecord>() {
            @Override
            public void onComplete(BookRecord record) {
                ReadChapterViewModel model = getReadChapterViewModel();
                if (record != null) {
                    // With no saved record the handler's offset keeps its default. With a record,
                    // the saved offset is restored.
                    target.offset = (int) record.offset;
                }
                target.chapterIndex = chapterIndex;
                model.openChapter(chapterIndex, target, new ReadChapterViewModel.ChapterJumpCallback() {
                    @Override
                    public void complete() {
                        if (null != textDraw) {
                            textDraw.setWaiting(false);
                        }
                    }
                });
            }
        });
    }

    static BookStateHelper getBookStateHelper(TextViewerActivity activity) {
        return activity.bookStateHelper;
    }

    static void runCloseDialog(TextViewerActivity activity) {
        activity.runAfterAdCheck();
    }

    static void runHideState(TextViewerActivity activity) {
        activity.dismissLoading(false);
    }

    private void showReturnMessage() {
        String returnMsg = bundleArgs.getString("returnMsg");
        if (!TextUtils.isEmpty(returnMsg)) {
            String message = "";
            if (message.length() != 0) {
                message += "\n";
            }
            ToastUtil.show(message + returnMsg);
            bundleArgs.remove("returnMsg");
        }
    }

    private void applyStatusBarStyle() {
        try {
            SystemBarStyle.Builder builder = SystemBarStyle.Builder.with(this);
            builder.setStatusBarColor(ReadSettings.getInstance().getStatusBarColor());
            if (readSettings.isFullScreen()) {
                builder.hideStatusBar();
            }
            builder.apply();
        } catch (Exception e) {
            int colorRes = ReadSettings.getInstance().isDayMode() ? R.color.white : R.color.black;
            SystemBarStyle.Builder.with(this).setStatusBarColor(ResourceUtil.getColor(colorRes)).apply();
        }
    }

    private void observeChapterList(ReadChapterViewModel viewModel) {
        viewModel.getChapters().observe(this, new androidx.lifecycle.Observer<BookChapterCache>() {
            @Override
            public void onChanged(BookChapterCache chapterWrapper) {
                // One-shot observer: it removes itself on the first delivery, so only the first
                // chapter list clears the title.
                getReadChapterViewModel().getChapters().removeObserver(this);
                clearTitle();
            }
        });
    }

    private void jumpToPrevChapter(boolean isNeedAnim, boolean forceLoadPreChapter) {
        loadPrevChapter(true, isNeedAnim, forceLoadPreChapter);
    }

    static Runnable getAfterAdAction(TextViewerActivity activity) {
        return activity.afterAdAction;
    }

    static ReaderMenu getReaderMenu(TextViewerActivity activity) {
        return activity.readerMenu;
    }

    static void runRefreshReadState(TextViewerActivity activity) {
        activity.resetReadState();
    }

    static void runUpdatePauseState(TextViewerActivity activity, boolean needPause) {
        activity.applyReadingPauseState(needPause);
    }

    private void showHalfScreenBuy(ChapterData halfScreenModel, final boolean notifyOnFail) {
        // Half-screen state is reset first, even when a missing chapter or missing buy info ends
        // the call early.
        HalfScreenState.reset();
        if (getCurrentChapterInfo() == null) {
            return;
        }
        if (halfScreenModel.buyInfo == null) {
            return;
        }
        BookChapterInfo info = getCurrentChapterInfo();
        if (info == null) {
            return;
        }
        halfScreenModel.buyInfo.setChapter(info);
        HalfScreenBuyHelper.BuyInfo buyInfo = halfScreenModel.buyInfo;
        buyInfo.notifyOnFail = notifyOnFail;
        buyInfo.buyFrom = halfScreenModel.buyFrom;
        buyInfo.extraData = halfScreenModel.extraData;
        final WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
        // The listener holds the activity weakly. After a successful buy, chapters are reloaded so
        // the paid content replaces the locked pages.
        HalfScreenBuyHelper.show(this, halfScreenModel.buyInfo, new HalfScreenBuyHelper.BuyListener() {
            @Override
            public void onSuccess(HalfScreenBuyHelper.BuyInfo paidInfo, String firstChapterFilePath) {
                TextViewerActivity activity = activityRef.get();
                if (activity != null) {
                    activity.refreshChapterViews();
                    ReadChapterViewModel model = activity.getReadChapterViewModel();
                    if (model != null) {
                        model.loadChapters(activity.chapterIndex);
                    }
                }
            }

            @Override
            public void onFailed(HalfScreenBuyHelper.BuyInfo paidInfo) {
                TextViewerActivity activity = activityRef.get();
                // A failed or cancelled buy is only reported back when the caller asked for it.
                if (activity != null && !activity.isDestroyed() && notifyOnFail) {
                    runBuyCanceled(activity);
                }
            }
        });
    }

    private void buyChaptersFromAdOnIdle(final BookChapterInfo chapterInfo, final ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd> adChapters) {
        addIdleHandlerSafely(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                runBuyChaptersFromAd(TextViewerActivity.this, chapterInfo, adChapters, 0);
                // Returning false removes the idle handler, so the ad purchase starts once, on the
                // first idle pass, beginning at item 0.
                return false;
            }
        });
    }

    private void updateReaderMenuCount(String count) {
        ReaderMenu menu = this.readerMenu;
        if (menu != null) {
            menu.setCount(count);
        }
    }

    private void loadPrevChapter(final boolean isHite, final boolean isNeedAnim, final boolean forceLoadPreChapter) {
        // The chapter being left is recorded before the index moves back.
        lastLoadedIndex = chapterIndex;
        // At chapter 0 there is no previous chapter, so the reader gets a toast and the turn is
        // reset.
        final int targetIndex = chapterIndex - 1;
        if (targetIndex < 0) {
            textDraw.resetTurnState();
            ToastUtil.show(getString(R.string.first_chapter));
            return;
        }
        if (textDraw != null) {
            textDraw.setWaiting(true);
        }

        OnlineHanderObject handerObject = new OnlineHanderObject();
        handerObject.setJumpToPrev();
        handerObject.setNeedAnim(isNeedAnim);
        loadChapterFromDb(chapterIndex - 1, handerObject);
    }

    static Handler getRefreshHandler(TextViewerActivity activity) {
        return activity.adjustScrollHandler;
    }

    static int getLastPageIndex(TextViewerActivity activity) {
        return activity.lastPageIndex;
    }

    static void runShowChapterInfo(TextViewerActivity activity, BookChapterInfo chapterInfo) {
        activity.preloadResponse9085(chapterInfo);
    }

    static void runUpdateState(TextViewerActivity activity) {
        activity.startRobotVoice();
    }
    private static final int DEFAULT_DELAY_MS = 4301;
    public static final int KEY_REPEAT_LIMIT = 5;
    private int savedIndex;
    private TextView infoTextView;
    private WaterMarkPaintHelper mWaterMarkHelper;

	public PhoneStateReceiver mPhoneStateListener;

    private void refreshBannerAndMode() {
        if (bannerHolder != null) {
            bannerHolder.refresh();
        }
        boolean isDayMode = !ReadSettings.getInstance().isNightMode();
        // Passes 1 in day mode and 0 in night mode, so the system bar style follows the reading
        // theme.
        com.tormelin.common.ViewHelper.setSystemUiFlag(readerMenu.getRootView(), isDayMode ? 1 : 0);
    }

    private void hideBottomPanels() {
        hideReadMenu(true);
    }

    private void hideReadMenu(boolean isNeedAnim) {
        if (adBanner != null) {
            adBanner.release();
        }

        View view = findViewById(R.id.ll_btn_left);
        if (view != null) {
            view.setVisibility(View.GONE);
            if (isNeedAnim && hideRightAnim != null) {
                view.startAnimation(hideRightAnim);
            }
        }

        View rightButton = findViewById(R.id.btn_right);
        // The right button is hidden only when a book path is set.
        if (rightButton != null && !TextUtils.isEmpty(archivePath)) {
            rightButton.setVisibility(View.GONE);
            if (isNeedAnim && hideLeftAnim != null) {
                rightButton.startAnimation(hideLeftAnim);
            }
        }

        // Focus is cleared before the menu becomes invisible so a hidden view does not keep focus.
        bottomMenuView.clearFocus();
        rootLayout2.requestLayout();
        bottomMenuView.setVisibility(View.INVISIBLE);
        // The top bar (tool_top), shown with the menu, closes with it.
        bottomView.setVisibility(View.INVISIBLE);
        if (textDraw != null) {
            textDraw.setAction(true);
        }
        if (isNeedAnim && bottomMenuShowAnim != null) {
            bottomMenuView.startAnimation(bottomMenuShowAnim);
        }

        if (textDraw != null) {
            textDraw.setMenuShow(false);
        }

        if (bookMenuConfig != null) {
            int id = R.id.LinearLayoutListener;
            // Jump state is hidden unless the listen panel is currently visible.
            boolean hideJump = !(findViewById(id) != null && findViewById(id).getVisibility() == View.VISIBLE);
            bookMenuConfig.applyMenuState(hideJump, readSettings.isListenMode(), isNeedAnim);
        }

        // Relies on initListenState assigning bookStateHelper before isActive is read on the next
        // line.
        if (bookStateHelper == null) {
            initListenState();
        }
        if (bookStateHelper.isActive()) {
            bookStateHelper.saveState(this);
        }
    }

    private void buySingleChapter(ChapterData halfScreenModel, boolean afterPay) {
        PreviewChapterCache.updateCacheTime();
        com.tormelin.commonlib.analytics.AnalyticsManager.getAnalyticsApi().onEvent(this, "single_chapter_buy", null);
        // afterPay selects flow type 17, otherwise 1.
        reloadChapterWithBuyType(afterPay ? 17 : 1);
    }

    private void handlePendingChapter() {
        // The pending model is consumed exactly once. Both fields are reset even when nothing was
        // pending.
        if (pageCacheHelper != null) {
            if (bookUpdated) {
                handleHalfScreen(pageCacheHelper, true);
            } else {
                showBuyDialog();
            }
        }
        pageCacheHelper = null;
        bookUpdated = false;
    }

    private void loadChapterBuyData(final ChapterData halfScreenModel, final boolean isSuccess) {
        PreviewChapterCache.updateCacheTime();
        showWait();

        // The network call runs off the UI thread. The activity is held weakly and re-checked
        // before the request, before posting back and again on the UI thread, so nothing touches a
        // destroyed screen.
        final WeakReference<Activity> activityRef = new WeakReference<>(this);
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Activity activity = activityRef.get();
                if (activity == null || activity.isDestroyed()) {
                    return;
                }

                final BaseData data = BatchBuyUtil.requestBuyStatus(activity, archivePath, isSuccess);

                final Activity activityOnUi = activityRef.get();
                if (activityOnUi == null || activityOnUi.isDestroyed()) {
                    return;
                }
                activityOnUi.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final TextViewerActivity activity = (TextViewerActivity) activityRef.get();
                        if (activity == null || activity.isDestroyed()) {
                            return;
                        }

                        activity.hideWait();
                        // A null response leaves the wait indicator hidden and shows no toast.
                        if (data == null) {
                            return;
                        }
                        // The server description is toasted even when the purchase did not
                        // succeed.
                        com.tormelin.commonlib.common.ToastUtil.show(data.Description);

                        // Proceeds when the server returns 10000 or the caller already reported
                        // success. Otherwise only the toast is shown.
                        if (data.StatusCode == 10000 || isSuccess) {
                            onBuyDataReady(activity);
                        }
                    }
                });
            }
        });
    }

    // 隐藏顶部提示栏
    private void hideJumpTop() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            Animation animationHead = AnimationUtils.loadAnimation(
                    TextViewerActivity.this, R.anim.hide_jump_top_anim);
            // The body starts lineSpacing * 70 px lower and slides back to 0 over 300 ms. A
            // spacing of 1.2 gives an 84 px slide.
            Animation animationBody = new TranslateAnimation(0, 0,
                    readSettings.getLineSpacing() * 70.0F, 0);
            animationBody.setDuration(300);
            animationBody.setFillAfter(true);
            emptyView.setVisibility(View.GONE);
            // The jump controls are disabled first, so taps during the hide animation do nothing.
            findViewById(R.id.jumpother_head).setEnabled(false);
            findViewById(R.id.jumpi_head).setEnabled(false);
            emptyView.startAnimation(animationHead);
            textDraw.startAnimation(animationBody);
            statePanel.startAnimation(animationBody);
            // The listener is attached in the same UI-thread turn the animation is started, before
            // it begins running, so onAnimationEnd still fires and clears the fill-after offset.
            animationBody.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setJumpPanelVisible(TextViewerActivity.this, false);
                    textDraw.clearAnimation();
                    textDraw.setHEshow(false);
                }

            });
        }
    }

    private void hideJumpBottom() {
        // hintBarEnd must already be set; unlike the top bar it is not null-checked.
        if (hintBarEnd.getVisibility() == View.VISIBLE) {
            Animation animationBottom = AnimationUtils.loadAnimation(
                    TextViewerActivity.this, R.anim.hide_jump_bottom_anim);
            Animation animationBody = AnimationUtils.loadAnimation(
                    TextViewerActivity.this, R.anim.hide_jump_bottom_text_anim);
            animationBody.setFillAfter(true);
            hintBarEnd.setVisibility(View.GONE);
            findViewById(R.id.jumpi_end).setVisibility(View.GONE);
            findViewById(R.id.jumpother_end).setEnabled(false);
            findViewById(R.id.jumpi_end).setEnabled(false);
            hintBarEnd.startAnimation(animationBottom);
            textDraw.startAnimation(animationBody);
            statePanel.startAnimation(animationBody);
            animationBody.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setJumpPanelVisible(TextViewerActivity.this, false);
                    textDraw.clearAnimation();
                    textDraw.setHEshow(false);
                }

            });
        }
    }

    private void handleBookNote(BookNoteBean bookNoteBean) {

    }

    /**
     * Gives up once retryCount passes 5. A caller starting at 0 gets the first check plus at most
     * five retries, each about 1000 ms after the last.
     */
    private void checkChapterExpire(final BookChapterInfo info, final ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd> buyChapters, final int retryCount) {
        if (retryCount > 5) {
            return;
        }

        if (info == null) {
            return;
        }
        // chapterId 为空时稍后重试
        if (TextUtils.isEmpty(info.getChapterId())) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryChapterExpireCheck(TextViewerActivity.this, info, buyChapters, retryCount + 1);
                    }
                }, 1000);
            }
            return;
        }
        if (buyChapters == null) {
            return;
        }
        GetBuyChaptersInfoResponse.BuyChapterFromAd buyChapterFromAd = findBuyChapterFromAd(info.getChapterId(), buyChapters);
        if (buyChapterFromAd == null) {
            return;
        }

        // Only chapters the server marks invalid go on. A chapter with no match in buyChapters is
        // ignored.
        if (!buyChapterFromAd.bInvalid) {
            return;
        }
        // Without a preview the buy dialog is shown straight away. The skip flag and the seen-set
        // below apply only to previewed chapters.
        if (!info.hasPreview()) {
            showBuyDialog();
        } else {
            // 通用跳过逻辑
            if (skipExpireDialog) {
                skipExpireDialog = false;
                return;
            }

            try {
                if (!PreferenceHelper.expireCheckEnabled) {
                    return;
                }

                // The key is bookId_chapterId, so each chapter of each book shows the expiry
                // dialog at most once. The key is recorded only when the dialog was actually
                // shown.
                String key = info.bookId + "_" + info.getChapterId();
                Set<String> viewedSettings = PreferenceHelper.getSettings().getStringSet(
                        "chapter_expre", new HashSet<>());
                // The fragment tag check keeps a second dialog from stacking while one tagged
                // "chapter" is still attached.
                if (!viewedSettings.contains(key)
                        && getSupportFragmentManager().findFragmentByTag("chapter")
                        == null) {
                    ChapterExpireDialog.show(this,
                            buyChapterFromAd,
                            "chapter"
                    );
                    viewedSettings.add(key);
                }

                // Keeps the stored set bounded. The loop runs for i = 10 down to 0, removing up to
                // eleven entries in the set's iteration order, so 101 entries become 90.
                if (viewedSettings.size() > 100) { // 限制缓存上限
                    Iterator<String> it = viewedSettings.iterator();
                    for (int i = 10; it.hasNext() && i >= 0; --i) {
                        it.next();
                        it.remove();
                    }
                }
                // The set is written back on every pass, even when nothing was added or removed.
                PreferenceHelper.getSettings().putStringSet("chapter_expre", viewedSettings);
            } catch (Exception err) {
                LogUtils.logError(err);
            }
        }
    }

    private void onNextChapterClick() {
        tryGoNextChapter(false);
    }

    // 已是最后一章时结束阅读，否则进入下一章
    private void tryGoNextChapter(boolean fromUser) {
        // Returns silently when there is no current chapter or the chapter cache is not loaded
        // yet.
        BookChapterInfo bookChapterInfo = chapterWarehouse == null
                ? null
                : chapterWarehouse.getCurrentChapterChecked(true);
        if (bookChapterInfo == null) {
            return;
        }

        int currentIndex = bookChapterInfo.chapterIndex;
        BookChapterCache bookCache = getChapterViewModel().getChapters().getValue();
        if (bookCache == null) {
            return;
        }

        // Chapter indices are 0-based. With 20 chapters, index 19 is the last and ends reading
        // instead of moving on.
        if (currentIndex < bookCache.size() - 1) {
            // A user tap navigates directly. The automatic path only asks the warehouse to prepare
            // the reader.
            if (fromUser) {
                navigateToChapter(false, false, 0, false, true);
            } else {
                if (chapterWarehouse != null) {
                    chapterWarehouse.prepareReader();
                }
            }
        } else {
            notifyBookOpened();
        }
    }

    /**
     * 关闭弹窗
     *
     * @return true:关闭了弹框
     */
    private boolean dismissPopupIfShowing() {
        // Restores the text panel after closing the note window: noting off, loading cancelled,
        // page redrawn, popup flag cleared. The true result tells the caller a popup consumed the
        // event.
        if (noteHelper != null && noteHelper.isShowing()) {
            noteHelper.dismiss();
            textDraw.setNoting(false);
            textDraw.cancelLoading();
            textDraw.refreshCurrentPage();
            textDraw.setPopWndShowing(false);
            return true;
        }
        return false;
    }

    private void scheduleRefresh(int delay) {
        final WeakReference<Activity> activityRef = new WeakReference<>(this);

        // The destroyed check stops a delayed refresh from running after the screen has gone.
        postToDecorView(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef.get();
                if (activity == null || activity.isDestroyed()) {
                    return;
                }

                runScheduledRefresh(TextViewerActivity.this);
            }
        }, delay);
    }

    private void notifyChapterChanged(BookChapterInfo bookChapterInfo) {
        ChapterPageManager warehouse = chapterWarehouse;
        if (warehouse != null) {
            warehouse.onChapterChanged(bookChapterInfo);
        }
    }

    private void updateFontButton() {
        if (textDraw != null && textDraw.getStateList() != null) {
            ReadStateHistory list = textDraw.getStateList();

            if (fontButton != null) {
                // The button is usable only when the reading history can go back. When disabled it
                // is dimmed to half alpha and marked selected.
                boolean flag = list.canGoBack();
                fontButton.setAlpha(flag ? 1.0f : 0.5f);
                fontButton.setEnabled(flag);
                fontButton.setSelected(!flag);
            }
        }
    }

    private void syncMenuShowState() {
        if (textDraw != null) {
            boolean isShow = bottomMenuView.getVisibility() == View.VISIBLE;
            textDraw.setMenuShow(isShow);
        }
    }

    private void setupMenuClick() {
        BookChapterCache value = getChapterViewModel().getChapters().getValue();

        if (bannerHolder != null) {
            bannerHolder.bind(value);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views without an action in this tag ignore the click. Tagged actions get
                // request_code 178 added before they run.
                String ndAction = (String) v.getTag(R.id.style_click_wrap_data);
                if (ndAction == null) {
                    return;
                }

                ndAction = NdActionParser.addPara(ndAction, "request_code", 178);
                executeNdAction(ndAction);
            }
        };

        // With no cached book data the menu receives a null action.
        readerMenu.setClickListener(value == null ? null : value.ndAction, clickListener);
    }

    private void updatePercent() {
        float percent = textDraw.getShowPercent();
        if (statePanel != null) {
            statePanel.setPercent(percent);
        }

        if (stateBanner != null) {
            stateBanner.setPercent(percent);
        }
    }

    private void hideListenSetting() {
        getWindow().clearFlags(2048);
        View view = findViewById(R.id.LinearLayoutListener);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        textDraw.setListenSettingShow(false);
    }

    private void openChapter(BookChapterInfo bookChapterInfo) {
        loadChapter(bookChapterInfo, false);
    }

    /**
     * 停止自动滚屏
     */
    private void stopRolling() {

        isLoading = false;
        autoScroll2 = false;
        if (textDraw != null) {
            textDraw.setRollingShow(false);
        }
    }

    private void updateSeekBarEnabled() {
        BookChapterInfo info = chapterWarehouse == null
                ? null
                : chapterWarehouse.getCurrentChapter();
        if (info != null) {
            boolean hasPreview = info.hasPreview();
            // Previewed chapters lock the seek bar and chapter menu. Nothing changes when there is
            // no current chapter.
            seekBar.setEnabled(!hasPreview);
            com.tormelin.bookread.text.menu.MenuViewUtils.setMenuEnabled(chapterMenuHelper, !hasPreview);
        }
    }

    private void loadChapterContent(final BookChapterInfo info, final ChapterPageManager.PageState nextState) {
        // Chapter info is refreshed before the null check, so a null chapter is still passed on.
        refreshChapterInfo(info);
        if (info == null) {
            return;
        }
        // Non-preview chapters load their notes on the network executor before being applied.
        // Previewed chapters are updated at once without notes.
        if (!info.hasPreview()) {
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] objects) {
                    // Both the background and UI steps stop when the activity is finishing,
                    // destroyed or the task is cancelled.
                    if (isFinishing()) {
                        return null;
                    }

                    if (isDestroyed()) {
                        return null;
                    }

                    if (isCancelled()) {
                        return null;
                    }

                    try {
                        info.bookNoteBeans = BookManager.loadNoteBeans(info);
                        info.newResponseUpdate = true;
                    } catch (Throwable t) {
                        LogUtil.logError(t);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);

                    if (isFinishing()) {
                        return;
                    }

                    if (isCancelled()) {
                        return;
                    }

                    if (isDestroyed()) {
                        return;
                    }

                    applyLoadedChapter(TextViewerActivity.this, info, nextState);
                }
            }.executeOnExecutor(NetExecutor.getExecutor());
        } else {
            updateChapterState(info, nextState);
        }
    }

    private void refreshMenuState() {
    }

    private void refreshChapterInfo(BookChapterInfo currentBookInfo) {
        fillChapterInfo(currentBookInfo, false);
    }

    private void observeUserInfo() {
        InterfaceArgs request = new InterfaceArgs();
        // Binding the observer to this activity's lifecycle makes user-info updates reach the
        // popup manager only while the screen is alive.
        request.owner = this;
        request.observer = new androidx.lifecycle.Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData userInfo) {
                // 通知
                if (contentPopupManager != null) {
                    contentPopupManager.updateUserInfo(userInfo);
                }
            }
        };
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10005, request);
    }
    public static final int FLAG_CHAPTER_START = 1;
    public static final int FLAG_CHAPTER_END = 2;
    public static final int REQUEST_LOGIN2 = 11111;
    private static final int FLAG_LOAD_PREV = 2;
    public static final int REQUEST_SHARE = 11121;
    Response_500431 readResponse;
    private UmpEventListener chargeUmpHelper;
    private ChapterPageManager.PageState pendingPageState;
    BookChapterInfo bookChapter;
    private Button actionButton;
    private Runnable pendingRunnable2;
    public int extraState;
    public long startTime;
    private String currentFilePath = null;
    ChapterBuyPopup chapterBuyPopup;
    private int downX;
    private int downY;
    private boolean isMoved;

    /**
     * Wires every view-model stream to this screen, then starts the chapter, bookshelf and data
     * requests. Observers added after requestData still get the latest value, because LiveData
     * replays it on observe.
     */
    private void initViewModel() {
        ReadChapterViewModel viewModel = getReadChapterViewModel();
        viewModel.setChapterListModel(getViewModel(ChapterViewModel.class));
        viewModel.setBookId(archivePath);
        // This observer removes itself after its first delivery. onChaptersReady and the refresh
        // run once per screen, and later chapter-list updates do not run them again.
        viewModel.getChapters().observe(this, new androidx.lifecycle.Observer<BookChapterCache>() {
            @Override
            public void onChanged(BookChapterCache chapterWrapper) {
                ReadChapterViewModel model = TextViewerActivity.this.getReadChapterViewModel();
                TextViewerActivity.this.setupMenuClick();
                TextViewerActivity.refreshAfterChapterLoad(TextViewerActivity.this);
                model.getChapters().removeObserver(this);
                TextViewerActivity activity = TextViewerActivity.this;
                // Runs after the observer is removed, with the chapter that is current at that
                // point.
                TextViewerActivity.onChapterListLoaded(activity, activity.getCurrentChapterInfo());
            }
        });
        viewModel.getBuyTip().observe(this, new androidx.lifecycle.Observer<ChapterBuyTipData>() {
            @Override
            public void onChanged(final ChapterBuyTipData chapterBuyTipData) {
                // A null tip is ignored, so an existing popup keeps its last data.
                if (chapterBuyTipData == null) {
                    return;
                }
                TextViewerActivity activity = TextViewerActivity.this;
                // The popup and its listeners are built only once and then reused. Each new tip
                // only calls reset and setData on it.
                if (activity.chapterBuyPopup == null) {
                    activity.chapterBuyPopup = new ChapterBuyPopup(TextViewerActivity.this) {
                        @Override
                        public void dismiss() {
                            super.dismiss();
                            TextDraw draw = TextViewerActivity.this.textDraw;
                            if (draw != null) {
                                draw.setWaiting(false);
                            }
                        }
                    };
                    TextViewerActivity.this.chapterBuyPopup.setOnBuyListener(new ChapterBuyPopup.OnBuyListener() {
                        @Override
                        public void onBuyWithUrl(String baseUrl, ChapterBuyTipData chapterBuyTipData) {
                            TextViewerActivity.this.getReadChapterViewModel()
                                    .checkMultiBuy(baseUrl, chapterBuyTipData, new ChapterDownloader.Callback() {
                                @Override
                                public void onNeedRecharge(String filePath) {
                                    super.onNeedRecharge(filePath);
                                    InterfaceArgs param = new InterfaceArgs();
                                    param.activity = TextViewerActivity.this;
                                    CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, param);
                                }

                                @Override
                                public void onSuccess(String filepath, String chapterName, int chapterIndex) {}
                            });
                        }

                        @Override
                        public void onBuyChapter(ChapterBuyTipData data, boolean noTip) {
                            ReadChapterViewModel model = TextViewerActivity.this.getReadChapterViewModel();
                            BookChapterCache value = model.getChapters().getValue();
                            // With no chapter list loaded yet, a buy tap does nothing, and the
                            // no-tip choice is not saved either.
                            if (value != null) {
                                bookchapter.ChapterData chapterData = value.getChapterAt(data.chapterIndex);
                                model.downloadChapter(model.getChapters().getValue().downloadUrlOf(chapterData),
                                        data.chapter.name, chapterData.getFileName(value.bookId),
                                        data.chapterIndex, new ChapterDownloader.Callback() {
                                    @Override
                                    public void onNeedRecharge(String filePath) {
                                        super.onNeedRecharge(filePath);
                                        InterfaceArgs param = new InterfaceArgs();
                                        param.activity = TextViewerActivity.this;
                                        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, param);
                                    }

                                    @Override
                                    public void onSuccess(String filepath, String chapterName, int chapterIndex) {
                                        // After the download, the reader is restarted at the
                                        // bought chapter. It keeps the current auto-scroll,
                                        // auto-play and jump state, then closes the popup.
                                        OnlineHanderObject object = chapterBuyTipData.object;
                                        Intent intent = new Intent(TextViewerActivity.this, TextViewerActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("absolutePath", filepath);
                                        bundle.putBoolean("key_auto_scroll", object.isAutoScroll());
                                        bundle.putInt("key_auto_playbook", object.getAutoPlayBookState());
                                        bundle.putInt("key_jump_state", TextViewerActivity.this.pageMode);
                                        bundle.putString("from", TextViewerActivity.this.fromSource);
                                        bundle.putInt("chapterIndex", chapterIndex);
                                        bundle.putString("chapterId", data.chapter.id);
                                        bundle.putString("siteID", TextViewerActivity.this.fromTag);
                                        bundle.putString("bookID", TextViewerActivity.this.archivePath);
                                        // These two go straight on the intent and the rest in the
                                        // bundle. Both end up as extras of the same intent.
                                        intent.putExtra("siteFlag", 1);
                                        intent.putExtra("ro", true);
                                        intent.putExtras(bundle);
                                        TextViewerActivity.this.startActivity(intent);
                                        PopupWindow popup = TextViewerActivity.this.chapterBuyPopup;
                                        if (popup != null) {
                                            popup.dismiss();
                                        }
                                    }
                                });
                                // The no-tip choice is saved per book as soon as the download is
                                // started, whatever its result.
                                if (noTip) {
                                    BuyTipSettings.setNoTip(value.bookId);
                                }
                            }
                        }
                    });
                }
                TextViewerActivity.this.chapterBuyPopup.reset();
                TextViewerActivity.this.chapterBuyPopup.setData(chapterBuyTipData);
                // The popup is filled even when the screen is closing; it is only shown while the
                // screen is alive.
                if (!TextViewerActivity.this.isFinishing() && !TextViewerActivity.this.isDestroyed()) {
                    TextViewerActivity.this.chapterBuyPopup.show();
                }
            }
        });
        // The buy popup is closed before the confirm dialog appears. Cancel does nothing, and
        // confirm passes on the dialog's checkbox state.
        viewModel.getCheckMsg().observe(this, new androidx.lifecycle.Observer<MultiBuyCheckResponse.CheckMsg>() {
            @Override
            public void onChanged(MultiBuyCheckResponse.CheckMsg checkMsg) {
                PopupWindow popup = TextViewerActivity.this.chapterBuyPopup;
                if (popup != null) {
                    popup.dismiss();
                }
                Context context = TextViewerActivity.this;
                CommonDialog dialog = new CommonDialog(context, checkMsg.message, context.getString(R.string.cancel),
                        TextViewerActivity.this.getString(R.string.confirm), ReadSettings.getInstance().isNightMode());
                dialog.setOnButtonListener(new CommonDialog.OnButtonListener() {
                    @Override
                    public void onCancel() {}

                    @Override
                    public void onConfirm(boolean isSel) {
                        TextViewerActivity.this.getReadChapterViewModel().setAutoBuy(isSel);
                    }
                });
                if (!TextViewerActivity.this.isFinishing() && !TextViewerActivity.this.isDestroyed()) {
                    dialog.show();
                }
            }
        });
        // These infos are applied only if a buy popup already exists; otherwise they are dropped.
        viewModel.getWmlInfos().observe(this, new androidx.lifecycle.Observer<ArrayList<MulityWMLInfo>>() {
            @Override
            public void onChanged(ArrayList<MulityWMLInfo> mulityWMLInfos) {
                ChapterBuyPopup popup = TextViewerActivity.this.chapterBuyPopup;
                if (popup != null) {
                    popup.setWmlInfos(mulityWMLInfos);
                }
            }
        });
        viewModel.fetchBookInfo();
        viewModel.getCompleteEvent().observe(this, new androidx.lifecycle.Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                InterfaceArgs param = new InterfaceArgs();
                param.activity = TextViewerActivity.this;
                CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, param);
            }
        });
        // Same lazy, build-once pattern as the chapter buy popup. Closing it clears the page wait
        // and the wait indicator.
        viewModel.getFullBookData().observe(this, new androidx.lifecycle.Observer<FullBookData>() {
            @Override
            public void onChanged(FullBookData fullBookData) {
                TextViewerActivity activity = TextViewerActivity.this;
                if (activity.contentPopupManager == null) {
                    activity.contentPopupManager = new FullBookPopup(TextViewerActivity.this) {
                        @Override
                        protected void onClosed() {
                            super.onClosed();
                            TextDraw draw = TextViewerActivity.this.textDraw;
                            if (draw != null) {
                                draw.setWaiting(false);
                            }
                            TextViewerActivity.this.hideWait();
                        }
                    };
                    TextViewerActivity.this.contentPopupManager.setOnBuyListener(new FullBookPopup.OnBuyListener() {
                        @Override
                        public void onRecharge() {
                            InterfaceArgs param = new InterfaceArgs();
                            param.activity = TextViewerActivity.this;
                            CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10006, param);
                        }

                        @Override
                        public void onBuy(FullBookData fullBookData) {
                            // The wait indicator is hidden on both success and error.
                            TextViewerActivity.this.showWait();
                            viewModel.buyFullBook(fullBookData, new ChapterViewModel.FullBookCallback() {
                                @Override
                                public void onSuccess(FullBookData fullBookData) {
                                    TextViewerActivity.this.hideWait();
                                    // The popup is dismissed straight away. The page's waiting
                                    // flag is cleared only when the reload completes.
                                    viewModel.openChapter(fullBookData.chapterIndex, fullBookData.object,
                                            new ReadChapterViewModel.ChapterJumpCallback() {
                                        @Override
                                        public void complete() {
                                            TextDraw draw = TextViewerActivity.this.textDraw;
                                            if (draw != null) {
                                                draw.setWaiting(false);
                                            }
                                        }
                                    });
                                    PopupWindow popup = TextViewerActivity.this.contentPopupManager;
                                    if (popup != null) {
                                        popup.dismiss();
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    TextViewerActivity.this.hideWait();
                                    ToastUtil.showMessage(error);
                                }
                            });
                        }
                    });
                }
                // Runs before reset and setData, on every delivery, including the first.
                TextViewerActivity.prepareFullBookPopup(TextViewerActivity.this);
                TextViewerActivity.this.contentPopupManager.reset();
                TextViewerActivity.this.contentPopupManager.setData(fullBookData);
                if (!TextViewerActivity.this.isFinishing() && !TextViewerActivity.this.isDestroyed()) {
                    TextViewerActivity.this.contentPopupManager.show();
                }
            }
        });
        viewModel.getBookInfo().observe(this, new androidx.lifecycle.Observer<BookBasicInfo>() {
            @Override
            public void onChanged(BookBasicInfo bookBasicInfo) {
                TextViewerActivity activity = TextViewerActivity.this;
                // Stores the name on the screen and on the current chapter, so the title refresh
                // below shows it.
                String name = activity.bookName = bookBasicInfo.bookName;
                activity.bookImgUrl = bookBasicInfo.imgUrl;
                BookChapterInfo info = activity.bookChapter;
                if (info != null) {
                    info.bookName = name;
                }
                TextViewerActivity.updateBookTitle(activity);
                TextDraw draw = TextViewerActivity.this.textDraw;
                if (draw != null) {
                    draw.refreshCurrentPage();
                }
            }
        });
        // Chapter loading starts at index 0 before the controller gets the view model.
        flowController.setReadTarget(archivePath, 0, true);
        flowController.bindReadViewModel(viewModel);
        autoScrollEnabled = true;
        String url = new ProtocolUrls.UrlBuilder().build(ProtocolUrls.Codes.BOOKSHELF);
        // Forced refresh of the bookshelf. If this book's id is found, compared without case, in
        // either BookSelves or Tops, the add-to-shelf prompt is hidden.
        httpHelper.create().setTargetClass(BookshelfModule.class).setRequestCode(ProtocolUrls.Codes.BOOKSHELF).setUrl(url)
                .setForceRefresh(Boolean.TRUE)
                .setCallback(new HttpCallback<BaseData<BookshelfModule>>() {
            @Override
            public void onPulled(@Nullable BaseData<BookshelfModule> ndData) {
                // Only status 10000 with a body is looked at; any other response leaves the prompt
                // as it is.
                if (ndData.StatusCode == 10000 && ndData.get() != null) {
                    if (ndData.get().BookSelves != null) {
                        for (BookShelfData shelfData : ndData.get().BookSelves) {
                            if (shelfData.BookId.equalsIgnoreCase(TextViewerActivity.this.archivePath)) {
                                TextViewerActivity.setShowAddShelf(TextViewerActivity.this, false);
                                break;
                            }
                        }
                    }
                    for (BookShelfData shelfData : ndData.get().Tops) {
                        if (shelfData.BookId.equalsIgnoreCase(TextViewerActivity.this.archivePath)) {
                            TextViewerActivity.setShowAddShelf(TextViewerActivity.this, false);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, @Nullable Throwable t) {
                // A failure only shows the no-network toast and leaves the add-to-shelf state
                // unchanged.
                ToastUtil.showMessage(ResourceUtil.getString(com.tormelin.commonlib.R.string.no_net_toast));
            }
        }).request();
        viewModel.adChapters.observe(this,
                new androidx.lifecycle.Observer<ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd>>() {
            @Override
            public void onChanged(ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd> buyChapterFromAds) {
                TextViewerActivity activity = TextViewerActivity.this;
                TextViewerActivity.onBuyChaptersFromAd(activity, activity.getCurrentChapterInfo(), buyChapterFromAds);
            }
        });
    }

    /**
     * Same as the three-argument form with an offset of 0.
     */
    private void loadChapter(BookChapterInfo bookChapterInfo, boolean constantFlag) {
        loadChapter(bookChapterInfo, constantFlag, 0L);
    }

    /**
     * Copies id, charge flag, lock type and name from the loaded chapter list into info. If the
     * list or chapter is not there yet, it retries every second with delay set to true. An empty
     * bookId or null info ends the call without a retry.
     */
    private void fillChapterInfo(BookChapterInfo info, boolean delay) {
        if (TextUtils.isEmpty(archivePath)) {
            return;
        }
        if (info == null) {
            return;
        }
        BookChapterCache value = getReadChapterViewModel().getChapters().getValue();
        if (value == null) {
            // Only the most recently posted retry is kept in pendingRunnable.
            Runnable runnable = pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    TextViewerActivity.retryFillChapterInfo(TextViewerActivity.this, info, true);
                }
            };
            handler.postDelayed(runnable, 1000L);
            return;
        }
        ContentResponse.PandaChapterInfoForBinary binary = null;
        // An exception from getChapter, such as an index beyond the list, is treated the same as a
        // chapter that is not loaded yet.
        try {
            binary = value.getChapter(info.chapterIndex).chapterInfo;
        } catch (Exception e) {
            // chapter not available yet, retried below
        }
        if (binary == null) {
            // This retry holds the screen weakly and is skipped once the screen is destroyed.
            WeakReference<TextViewerActivity> reference = new WeakReference<>(this);
            Runnable runnable = pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    TextViewerActivity activity = reference.get();
                    if (activity != null && !activity.isDestroyed()) {
                        TextViewerActivity.retryFillChapterInfo(activity, info, true);
                    }
                }
            };
            handler.postDelayed(runnable, 1000L);
            return;
        }
        info.setChapterId(binary.id);
        info.isCharge = !binary.isFree();
        info.lockType = binary.lockType;
        info.bookName = getBookName();
        notifyChapterChanged(info);
        ReadAdHelper helper = this.adHelper;
        if (helper != null) {
            // The flag is read before applyAdConfig may change it. On a retried call, pages may
            // already be laid out with the old value, so the warehouse is refreshed. On the first
            // call it is not.
            boolean supportBannerInjectOnContent = info.supportBannerInjectOnContent;
            helper.applyAdConfig(info);
            if (supportBannerInjectOnContent != info.supportBannerInjectOnContent && delay) {
                chapterWarehouse.refreshPages();
            }
        }
        // Comments already held for the chapter are stored even when null. With a list, the page
        // redraws its comments only on a retried call; without one, they are requested.
        List<Response_31002.Response_31002_Item> list = ParaCommentUtil.getComments(info);
        info.updateCommentData(list);
        if (list != null) {
            if (delay) {
                TextDraw draw = textDraw;
                if (draw != null) {
                    draw.refreshNote();
                }
            }
        } else {
            loadChapterNotes(info);
        }
    }

    /**
     * Static accessors let the anonymous and helper classes reach private state.
     */
    static ActivityTimerTask getFrameHelper(TextViewerActivity activity) {
        return activity.mBackPressHandler;
    }

    /**
     * Only stores the id in currentBookId; no text is set here.
     */
    static void setTitleText(TextViewerActivity activity, String bookId) {
        activity.currentBookId = bookId;
    }

    static void updateChapterFromResponse(TextViewerActivity activity, BookChapterInfo info, Response_200186 response) {
        activity.applyChapterResponse(info, response);
    }

    static void onBookshelfRefresh(TextViewerActivity activity) {
        activity.onReadBgChanged();
    }

    private void loadPreviousChapter() {
        turnChapter(false);
    }

    /**
     * 加载目标章节
     *
     * @param bookChapterInfo
     * @param constantFlag
     * @param offset
     */
    private void loadChapter(BookChapterInfo bookChapterInfo, boolean constantFlag, long offset) {

        // The page state carries the flag and offset through to loadChapterContent.
        ChapterPageManager.PageState state = new ChapterPageManager.PageState();
        state.constantFlag = constantFlag;
        state.offset = offset;
        loadChapterContent(bookChapterInfo, state);
    }

    /**
     * Does nothing until a current chapter exists. The watermark starts first, then chapter info,
     * then change listeners with 0.
     */
    private void refreshChapterViews() {
        BookChapterInfo chapter = bookChapter;
        if (chapter == null) {
            return;
        }
        applyWatermarkAsync(chapter);
        refreshChapterInfo(chapter);
        notifyChapterChanged(chapter);
    }

    static AdManager.AdSlot getAdHelper(TextViewerActivity activity) {
        return activity.advertiseHolder;
    }

    static void setAdHelper(TextViewerActivity activity, AdManager.AdSlot holder) {
        activity.advertiseHolder = holder;
    }

    static void updateChapterDetail(TextViewerActivity activity, final bookchapter.ChapterData chapterData, int ottState, ChapterPageManager.PageState state) {
        activity.loadChapterFile(chapterData, ottState, state);
    }

    static void updateChapterState(TextViewerActivity activity, boolean ottState, boolean waitManual, int targetOffset, boolean constantFlag, boolean isLoadNext) {
        activity.loadNextChapter(ottState, waitManual, targetOffset, constantFlag, isLoadNext);
    }

    /**
     * 转到上一章
     *
     * @param fromUser
     */
    private void turnChapter(final boolean fromUser) {
        // Local copy, so the checks and the call below use the same warehouse even if the field
        // changes.
        final ChapterPageManager chapterWarehouse = this.chapterWarehouse;
        BookChapterInfo currentChapter = chapterWarehouse != null ? chapterWarehouse.getCurrentChapter() : null;
        if (currentChapter == null) {
            return;
        }
        // Index 0 has no previous chapter, so only a toast is shown.
        if (currentChapter.chapterIndex == 0) {
            ToastUtil.showMessageRes(R.string.first_chapter);
            return;
        }
        // A user turn navigates through navigateChapter. Any other call only has the warehouse
        // prepare the reader.
        if (fromUser) {
            switchChapterView(false, false, false, true);
        } else {
            if (chapterWarehouse != null) {
                chapterWarehouse.prepareReader();
            }
        }
    }

    /**
     * Rebuilds the top state panel each time: the old view is removed and a new one is added,
     * hidden (GONE). It uses the current page padding, text colour and size.
     */
    private void refreshStatePanel() {
        if (rootLayout != null) {
            if (statePanel != null) {
                rootLayout.removeView(statePanel);
                statePanel = null;
            }
            Padding pagePadding = ReadLayoutHelper.getPagePadding();
            statePanel = new StatePanelView(this);
            statePanel.setPadding(pagePadding.left, pagePadding.top, pagePadding.right, pagePadding.bottom);
            statePanel.setColor(ReadSettings.getInstance().getTextColor());
            statePanel.setTextSize(getResources().getDimension(R.dimen.read_ui_real_textsize));
            statePanel.setOnTouchListener(touchListener);
            try {
                if (isNotLocalBook()) {
                    String path = filePath;
                    // The name is the part after the last '/', for example "/books/12/ch1" gives
                    // "ch1". With no '/', lastIndexOf gives -1, so the whole path is used. Online
                    // names are decoded and trimmed first.
                    String chapName = BitmapUtil.decodeName(path.substring(path.lastIndexOf('/') + 1).trim());
                    statePanel.setChapterName(BitmapUtil.formatName(chapName));
                } else {
                    try {
                        String path = filePath;
                        statePanel.setChapterName(BitmapUtil.formatName(path.substring(path.lastIndexOf('/') + 1)));
                    } catch (NullPointerException e) {
                        LogUtils.logException(e);
                    }
                }
            } catch (NullPointerException e) {
                LogUtils.logException(e);
            }
            RelativeLayout.LayoutParams statePanelParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statePanelParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rootLayout.addView(statePanel, statePanelParam);
            statePanel.setVisibility(View.GONE);

        }
    }

    /**
     * Before the chapter list is loaded, both values stay null and are still passed on, replacing
     * whatever was set before.
     */
    private void refreshAdPanel() {
        scheduleRefresh(0);
        ReadPageActivityInfo pageActivityInfo = null;
        CoolingRule coolingRule = null;
        BookChapterCache chapterWrapper = getReadChapterViewModel().getChapters().getValue();
        if (chapterWrapper != null) {
            pageActivityInfo = chapterWrapper.pageActivityInfo;
            coolingRule = chapterWrapper.coolingRule;
        }
        updateAdInfo(pageActivityInfo);
        AdAppHelper adAppHelper = AdAppHelper.instance;
        if (adAppHelper != null) {
            adAppHelper.setCoolingRule(coolingRule);
        }
    }

    /**
     * Debounce: each call cancels the pending run and posts it again 800 ms later, so a burst of
     * calls fires umpCallback once. The runnable is created once and reused. It holds the screen
     * weakly and skips an invalid one.
     */
    private void scheduleDelayedUpdate(BookChapterInfo bookChapterInfo) {
        Handler mainHandler = handler;
        if (mainHandler == null) {
            return;
        }
        if (bookChapterInfo == null) {
            return;
        }
        if (pendingRunnable2 != null) {
            mainHandler.removeCallbacks(pendingRunnable2);
        }
        final WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
        if (pendingRunnable2 == null) {
            pendingRunnable2 = new Runnable() {
                @Override
                public void run() {
                    TextViewerActivity activity = activityRef.get();
                    if (ActivityUtils.isInvalid(activity)) {
                        return;
                    }
                    activity.registerUmpCallback();
                }
            };
        }
        // The chapter argument only gates the call; it is not used by the posted work.
        handler.postDelayed(pendingRunnable2, 800L);
    }

    /**
     * On the native-reader path, the page is flagged as a chapter start and redrawn. Otherwise, a
     * page with content, or any page on first resume, is only redrawn. An empty page after that
     * navigates to the chapter at offset 0.
     */
    public void refreshReadView() {
        if (this.shouldOpenNativeReader()) {
            updateHEshowFlag(FLAG_CHAPTER_START);
            this.textDraw.refreshCurrentPage();
        } else {
            TextDraw textDraw = this.textDraw;
            // Evaluated as (textDraw present and has content) or firstResume. On first resume with
            // no TextDraw, nothing happens.
            if (textDraw != null && textDraw.hasPages() || this.firstResume) {
                if (textDraw != null) {
                    textDraw.refreshCurrentPage();
                }
            } else {
                navigateToChapter(isLoading, true, 0, true, false);
            }
        }
    }
    public static final int ACTION_RECHARGE = -4;
    public static final int ACTION_LOGIN = -6;
    public final static int ACTION_BUY = -8;
    public final static int ACTION_SHARE = -12;
    private static final int MSG_CHAPTER_INIT = 100002;
    private static final int STATE_PENDING = 2;
    public static final String CHAPTER_NAME_KEY2 = "chapterName";
    public static final int REQUEST_PAY = 10;
    private BookReadAssist bookReadAssist;
    protected int currentState;
    public long lastReadTime;
    private TextView statusText;
    private int lastIndex = 0;
    private long lastLocation = 0L;
    private TextPageController pageController = null;
    private boolean pendingRestart = false;
    int menuState;
    private int savedPageIndex;
    private boolean hasShownGuide;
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
        textDraw.updateTextSize();
        relayoutPages();
    }

    /**
     * The pages on screen are dropped and laid out again from the start of the current page, so
     * they take the settings just saved (refreshPages alone only fills empty slots).
     */
    private void relayoutPages() {
        chapterWarehouse.syncCurrentPosition();
        textDraw.releaseCache();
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
            findViewById(R.id.textbrowseview).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    public void applyStoredSysOption() {
        boolean isSys = ReadSettings.getInstance().isSysOptionOn();
        setFollowSystemBrightness(isSys);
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
        chapterId = c.getChapterId();
        if (DEBUG) {
            LogUtil.d("onNewChapterShowing" + c.chapterIndex);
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
            preloadResponse9085(c);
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
                        retryChapterOnce(c, true);
                        return;
                    }
                }
                // A preview cache refreshed after this chapter's response also forces a reload,
                // this time with false.
                long freshTime = PreviewChapterCache.getCacheTime();
                if (cacheTime != -1 && freshTime > 0 && freshTime > cacheTime) {
                    retryChapterOnce(c, false);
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
                retryChapterOnce(c, false);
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
        addIdleHandlerSafely(new MessageQueue.IdleHandler() {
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
            ensurePreviewLoaded(c, 0);
        } else {
            // A preview chapter with no response yet is fetched. Otherwise an update is only
            // scheduled.
            if (c.hasPreview() && c.response == null) {
                ensurePreviewLoaded(c, 0);
            } else {
                scheduleDelayedUpdate(c);
            }
        }
    }

    public void applyPadding(int[] padding2, View member) {
        member.setPadding(padding2[0], padding2[1], padding2[2], padding2[3]);
    }

    public void refreshPages() {
        if (pageWarehouse != null) {
            pageWarehouse.refreshPages();
        }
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
        relayoutPages();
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
            LogUtil.d("on chapter init complete:" + currentBookChapter);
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

        DisplayInfo.DisplayInfoListener displayInforListener = new DisplayInfo.DisplayInfoListener() {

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

                setRollingActive(TextViewerActivity.this, true);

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
        return sourcePath;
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
        r.bookType = getReaderType();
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
            // The saved row's id goes to the current note these values come from, so that it can
            // be deleted.
            final BookNoteBean noteBean = BookManager.getCurrentNote();
            NoteDbExecutor.getInstance().addNote(entry, new DbCallback<Long>() {
                @Override
                public void onComplete(Long id) {
                    noteBean.setNoteId(id.intValue());
                }
            });
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    @Override
    protected ViewerActivity.ReadPosition getReadPosition() {
        if (textDraw != null && statePanel != null) {
            int mode = readSettings.getPageMode();
            if (mode == 0) {
                return new ViewerActivity.ReadPosition(textDraw.getHeadString(), textDraw.getReadLocation(), statePanel.getPercent(), textDraw.getIndex(), textDraw.getReadChapterInfoUD());
            }
            if (mode == 1) {
                return new ViewerActivity.ReadPosition(textDraw.getHeadString_h(), textDraw.getShowLocation_h(), statePanel.getPercent(), textDraw.getIndex_h(), textDraw.getReadChapterInfoLR());
            }
            return new ViewerActivity.ReadPosition(textDraw.getHeadString(), lastLocation, statePanel.getPercent(), lastIndex, textDraw.getReadChapterInfoLR());
        }
        return null;
    }

    public TextPage getShowingPage() {
        if (textDraw == null) {
            return null;
        }
        return textDraw.getCenterPage(true);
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
                    LogUtil.log(e);
                }
                break;
            }
        }
    }

    public static final int MSG_PAGE_UP = 100006;

    public static final int MSG_PAGE_DOWN = 100007;

    /**
     * 0x186a8 is 100008, which sits in the same 1000xx range as MSG_PAGE_UP, MSG_PAGE_DOWN and
     * MSG_PENDING_ACTION.
     */
    public static final int MSG_CANVAS_READY = 0x186a8;
    private static final int MSG_PENDING_ACTION = 100009;
    public static final int REQUEST_CODE_SETTING = 178;

    private static final int MSG_START_LOGIN = 457;

    private static final int MSG_CANCEL_LOGIN = 458;

    private ActivityHelper activityHelper;
    ChapterPageManager pageWarehouse;
    private boolean isFirstLoad = true;
    private int pendingPlayBookState;
    private String pendingText;
    private View.OnClickListener othreClicListener2;

    private View.OnClickListener rightButtonLisener;

    public Handler mainHandler;
    private TextView chapterTitleView;
    private StateBannerView bannerView;
    private ReadingSession.Callback panelCallback;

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
                chapterInfo.updateCommentData(ParaCommentUtil.getComments(chapterInfo));
                // A local copy is taken so the null check and the redraw see the same object.
                TextDraw draw = textDraw;
                if (draw != null) {
                    draw.redrawPages(true);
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
                    TextViewerActivity.loadChapterAtOffset(activity, activity.pageWarehouse.getCurrentChapterChecked(true), true,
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
        model.fetchChapterPage(lastLoadedIndex, new ReadChapterViewModel.ChapterLoadCallback() {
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
            needsReload = true;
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
                        BookChapterCache cache = getReadChapterViewModel().getChapters().getValue();
                        if (cache != null) {
                            chapterId = cache.getChapterAt(chapterIndex).info.id;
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
                        handler.sendEmptyMessageDelayed(MSG_CHAPTER_INIT, 0);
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
    public void onNdAction(ChapterData data) {
        if (data == null || StringUtil.isEmpty(data.actionUrl)) {
            return;
        }
        // The data is stored before the action runs so the action can read it.
        pageCacheHelper = data;
        executeNdAction(data.actionUrl);
    }

    public void onChapterChanged(final BookChapterInfo bookChapterInfo) {

    }

    public void updateCurrentChapterStatus(int status) {
        BookChapterInfo info = getCurrentChapterInfo();
        if (info == null) {
            return;
        }
        reportChapterState(info, status);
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
        RequestBuilder builder = new RequestBuilder();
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
                    ToastUtil.show(R.string.textBrowser_label_isEnd);
                    onBeforeLoad();
                    return false;
                } else {
                    // An unsupported extension opens nothing, yet the method still returns true.
                    if (isFileSupported(nextFile.getAbsolutePath(),
                            R.array.fileEndingText)) {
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
        if (textDraw != null && !textDraw.isTurnRunning() && textDraw.isIdle() && !textDraw.isAnimating()) {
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
                LogUtil.error(new NullPointerException());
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

    @Override
    public boolean isNightMode() {
        return ReadSettings.getInstance().isNightMode();
    }

    @Override
    protected void onBeforeLoad() {
        super.onBeforeLoad();
        scrollToPage(-1);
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
            public void onChapterReady(bookchapter.ChapterData readChapterData) {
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
            public void onPathReady(OnlineHanderObject hanlder) {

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
            initViewModel();
        }
        super.initFromIntent(savedInstanceState, intent);
        handleSourceIntent(intent);
        autoPlayFlag2 = false;
        reservedHook();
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
        applyReadConfig();

        if (fromTag == null) {
            // The info file is looked up in the directory of filePath. "/a/b/c.txt" gives
            // "/a/b/info", and a path with no '/' gives just "info".
            Book book = Book.load(new File(filePath.substring(0, filePath.lastIndexOf('/') + 1) + "info"));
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
        observeChapterList(viewModel);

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
                bookMenuConfig = BookMenuConfig.create(this);
                bookMenuConfig.setCallback(chapterMenuCallback);
                bookMenuConfig.bindView(bottomBar);
            }
            if (bookMenu == null) {
                bookMenu = BrightnessRegulator.create(this, rootLayout2);
                bookMenu.setBrightnessListener(bookMenuListener);
            }
            if (null == commonDialog) {
                commonDialog = CommonDialogHelper.create(this, rootLayout2);
                commonDialog.setListener(markListener);
            }
        } catch (Throwable ex) {
            LogUtil.error(ex);
        }
        // On restore, the saved key_auto_scroll wins over the intent extra.
        autoScroll2 = (null == savedInstanceState) ? getIntent().getBooleanExtra("key_auto_scroll", false) : savedInstanceState.getBoolean("key_auto_scroll");
        // Auto-play is taken only from a fresh intent with no pending bundle; a restored state
        // always starts with listenState 0.
        if ((savedInstanceState == null) && (pendingBundle == null)) {
            listenState = getIntent().getIntExtra("key_auto_playbook", 0);
            if (listenState == MODE_AUTO_PLAY) {
                findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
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

    private static final int MAX_WAIT = 100;
    public int pageState = 0;

    @Override
    protected void openCompressedFileViewer(boolean autoScroll, int jumpState, int autoPlayBook) {
        // Without an archive path nothing happens.
        if (compressFilePath == null) {
            return;
        }
        // Paths this viewer cannot take are handed to the base class unchanged.
        if (!canOpenInViewer(autoPlayBook)) {
            super.openCompressedFileViewer(autoScroll, jumpState, autoPlayBook);
            return;
        }

        // Only text entries reopen here, by re-initializing this activity from a built intent
        // rather than starting a new one. Other entries are ignored.
        if (innerFilePath != null) {
            chapterName = innerFilePath;
            if (isFileSupported(innerFilePath, R.array.fileEndingText)) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, TextViewerActivity.class);
                bundle.putString("from", "RARBrowser");
                bundle.putBoolean("key_auto_scroll", autoScroll);
                bundle.putInt("key_auto_playbook", autoPlayBook);
                bundle.putInt("key_jump_state", jumpState);
                // absolutePath and compressFileAbsolutePath both carry the archive path.
                bundle.putString("absolutePath", compressFilePath);
                bundle.putString("chapterName", chapterName);
                bundle.putStringArrayList("filePathList", this.filePathList);
                bundle.putInt("filePosition", this.filePosition);
                bundle.putString("compressFileAbsolutePath", compressFilePath);
                bundle.putStringArrayList("fileList", this.fileList);
                bundle.putInt("chapterIndex", chapterIndex);
                bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
                intent.putExtras(bundle);
                initFromIntent(null, intent);
            }
        }

    }

    public void initVoicePlayerView() {
        String action = String.format("ndaction:tovoiceplayer(id=%s&type=%d)", archivePath, 1);

        View vo = findViewById(R.id.btn_real_voice);
        if (vo != null && vo.getTag() != null) {
            action = (String) vo.getTag();
        }
    }

    public void finishReadingSession() {
        // The event carries "0" in day mode and "1" otherwise.
        new TrackEventTask(readSettings.isDayMode() ? "0" : "1", "70030000", "7").run();
        BrightnessRegulator.restoreBrightnessMode(this);
        isReadFinished = true;
        applyThemeColors();
        resumeReadViews();
        PageBackground.getInstance().reload();
    }

    @Override
    protected void openTextViewer(String filePath, String chapterName, boolean autoScroll, int jumpState, int autoPlayBook) {
        // When this viewer can open the file, the current instance is reused. Otherwise the base
        // class opens it and this activity finishes.
        if (canOpenInViewer(autoPlayBook)) {
            Intent i = new Intent(this, TextViewerActivity.class);
            i.putExtras(this.buildBundle(filePath, chapterName));
            i.putExtra("key_auto_scroll", autoScroll);
            i.putExtra("key_auto_playbook", autoPlayBook);
            i.putExtra("key_jump_state", jumpState);
            initFromIntent(null, i);
        } else {
            super.openTextViewer(filePath, chapterName, autoScroll, jumpState, autoPlayBook);
            finish();
        }
    }


    public void postDelayedTick() {
        delayHandler.sendEmptyMessageDelayed(0, 1000);
    }

    public void loadChapter(BookChapterInfo info, ChapterScoreLoader.ScoreCallback listener) {
        loadChapterScore(info, listener, 0);
    }

    void onUrlLoaded(String url) {

    }

    public void showListenNotification() {
        try {
            String singer = getString(R.string.tts_tip);
            String bookName = "";
            if (hasCompressEntry()) {
                BookBasicInfo bookBasicInfo = getChapterViewModel().getBookInfo().getValue();
                if (bookBasicInfo != null) {
                    bookName = bookBasicInfo.bookName;
                }
            }

            // The current chapter name replaces the default tip. The state panel is only asked
            // when that name is empty.
            if (chapterWarehouse != null) {
                singer = chapterWarehouse.getCurrentChapter().chapterName;
            }

            if (TextUtils.isEmpty(singer)) {
                if (statePanel != null) {
                    singer = statePanel.getChapterName();
                }
            }
            String name = TextUtils.isEmpty(bookName) ? getString(R.string.app_name) : bookName;
            Intent intent = new Intent(ACTION_BUTTON_CLICK);
            // setPackage limits the broadcast to this app's own receivers.
            intent.setPackage(getPackageName());
            intent.putExtra("ButtonId", 2);

            // Request codes 2 and 3 keep the two broadcasts apart. PendingIntent matching ignores
            // extras, so with one shared code FLAG_UPDATE_CURRENT would rewrite the play/pause
            // intent's ButtonId to 3.
            PendingIntent playOrPause = PendingIntent.getBroadcast(this, 2, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // The same Intent object is reused. The play/pause PendingIntent was already created
            // with ButtonId 2, so this change only affects the cancel one.
            intent.putExtra("ButtonId", 3);

            PendingIntent cancel = PendingIntent.getBroadcast(this, 3, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            Intent receiveIntent = new Intent(this, TextViewerActivity.class);
            receiveIntent.setPackage(getPackageName());
            // CLEAR_TOP with SINGLE_TOP brings back the existing reader when the notification is
            // tapped, instead of stacking a new one.
            receiveIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            receiveIntent.setAction("listen_book");
            PendingIntent contentIntent = PendingIntent.getActivity(this,
                    1, receiveIntent, PendingIntent.FLAG_IMMUTABLE | 2);

            final ListenNotification notification = new ListenNotification(this, playOrPause, cancel, contentIntent, 1111);
            notification.setTitle(name);
            notification.setContentText(singer);

            // Player states 2 and 5 both count as playing for the notification's button.
            boolean playing = getPlayerState() == 2 || getPlayerState() == 5;

            notification.setPlaying(playing);

            BookBasicInfo finalBookBasicInfo = getChapterViewModel().getBookInfo().getValue();

            // Without book info no notification is shown. If the cover fails to load, it is shown
            // without one.
            if (finalBookBasicInfo != null) {
                ImageLoader.getInstance().getBitmap(this, finalBookBasicInfo.imgUrl, new ImageLoadCallback() {
                    @Override
                    public void onFailed() {
                        notification.show(contentIntent);
                    }

                    @Override
                    public void onBitmapLoaded(String url, Bitmap bitmap) {
                        notification.showWithCover(contentIntent, bitmap);
                    }
                });
            }
        } catch (Exception ex) {
            LogUtil.d(ex);
        }
    }

    @Override
    protected void loadFileAsync() {
        super.loadFileAsync();

    }

    @Override
    protected void clearTitle() {
        try {
            if (flowController != null) {
                flowController.scrollToChapter(chapterIndex, false);
            }
            // chapterId and the loaded set only change when the chapter is in the cache. The set
            // stores the index as a string.
            BookChapterCache cache = getChapterViewModel().getChapters().getValue();

            bookchapter.ChapterData data = cache != null ? cache.getChapterAt(chapterIndex) : null;
            if (data != null) {
                chapterId = data.info.id;
                loadedChapterIds.add("" + chapterIndex);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public BookChapterInfo getCurrentChapter() {
        return chapterWarehouse != null ? chapterWarehouse.getCurrentChapter() : null;
    }

    @Override
    protected void onFileLoaded() {
        super.onFileLoaded();

        // Modes 0 and 1 keep the position in different getters. Any other mode leaves readLocation
        // and currentIndex unchanged.
        int mode = readSettings.getPageTurnMode();
        switch (mode) {
            case 0:
                readLocation = textDraw.getReadLocation();
                currentIndex = textDraw.getIndex();
                break;
            case 1:
                readLocation = textDraw.getShowLocation_h();
                currentIndex = textDraw.getIndex_h();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFileError() {
        super.onFileError();
        updateCurrentChapterStatus(1);
    }

    /**
     * The page index is kept, and the handler gets message 0 one second later, the same message
     * postDelayedTick sends.
     */
    public void setPendingPage(int pageIndex) {
        lastPageIndex = pageIndex;
        delayHandler.sendEmptyMessageDelayed(0, 1000);
    }

    void markChapterLoaded() {
        int index = chapterIndex;
        loadedChapterIndexes.add(index);
    }

    /**
     * The checks run in sequence, and one result can match several of them. Branches that return
     * skip the rest, including the recharge manager at the end. bookPlayer always gets the result
     * because it is forwarded before any early return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnIntent) {

        super.onActivityResult(requestCode, resultCode, imageReturnIntent);

        // There is no return here, so the result still reaches the bookUpdated refresh and the
        // later handlers.
        if (requestCode == PayConstants.Codes.BUY_WHOLE_BOOK) {
            hasReturnedFromPay = true;
            scheduleRefresh(3);
        }
        if (bookUpdated) {
            onBookChanged(archivePath);
            if (flowController != null) {
                flowController.setNeedRefresh(true);
            }
        }
        if (REQUEST_CODE_LOGIN == requestCode) {
            hasReturnedFromLogin = true;
        }

        if (bookPlayer != null) {
            bookPlayer.handleActivityResult(requestCode, resultCode, imageReturnIntent);
        }

        if (requestCode == 1654) {
            finish();
        }

        if (requestCode == 178) {
            reloadChapters(false);
        }

        if (requestCode == 101) {
            if (chapterWarehouse != null) {
                chapterWarehouse.refreshPages();
            }
        }

        if (requestCode == 232 && resultCode == RESULT_OK) {
            OnlineHanderObject handerObject = (OnlineHanderObject) imageReturnIntent.getExtras()
                    .getSerializable("cm_chapter_handerobj");
            if (autoPlayHandler != null && handerObject != null) {
                Message message = autoPlayHandler.obtainMessage(1,
                        handerObject);
                autoPlayHandler.sendMessage(message);
            }

        }

        if (requestCode == 231 && resultCode == 1) {
            if (imageReturnIntent != null) {

                String path = imageReturnIntent.getExtras().getString(
                        "absolutePath");
                String ch_name = imageReturnIntent.getExtras().getString(
                        "absolutePath");
                bundleArgs = imageReturnIntent.getExtras();
                // Same file and chapter: only jump to the returned location
                if (filePath.equals(path)) {
                    if (textDraw != null
                            && (chapterName == null || chapterName
                            .equals(ch_name))) {
                        textDraw.getStateList().clear();
                        long loc = bundleArgs
                                .getLong("location");
                        bundleArgs.getInt("sectOffset");
                        // Message 4 is queued and the page set to waiting before seeking, so the
                        // view shows the loading state until the new location is drawn.
                        handler.sendEmptyMessage(4);
                        if (textDraw != null) {
                            textDraw.setWaiting(true);
                        }
                        chapterWarehouse.seekTo(loc);
                        return;
                    }
                }
                // A different file or chapter: take the returned path and name and reload, rather
                // than seek.
                filePath = imageReturnIntent.getExtras().getString(
                        "absolutePath");
                chapterName = imageReturnIntent.getExtras().getString(
                        "chapterName");
                // The extension is taken from the last dot of the lowercased path, so
                // "/sd/Book.TXT" gives ".txt". A path without a dot keeps the previous extension.
                int idx = filePath.lastIndexOf('.');
                fileExtension = (idx >= 0) ? filePath.toLowerCase()
                        .substring(idx) : fileExtension;
                bundleArgs = imageReturnIntent.getExtras();
                handler.sendEmptyMessage(4);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
                handler.sendEmptyMessage(2);
            }
            return;
        }

        if (requestCode == REQUEST_CODE_1236 && resultCode == RESULT_OK) {
            initFromIntent(null, imageReturnIntent);

            return;
        }

        // The returned intent is started as the next screen and this reader closes.
        if (requestCode == 9990 && resultCode == RESULT_OK && imageReturnIntent != null) {

            hideBottomPanels();
            startActivity(imageReturnIntent);
            finish();
            return;
        }

        if (requestCode == 1655) {
            if (readSettings.isThemeChanged()) {
                updateBackButtonBackground();
                applyThemeColors();
                try {
                    applyThemeColors();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }

                handler.sendEmptyMessage(4);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                }
            }
            // This only returns when a text view exists. With textDraw null, the result falls
            // through to the checks below.
            if (textDraw != null)
                return;
        }

        if (5698 == requestCode) {
            handler.sendEmptyMessage(4);
            if (textDraw != null) {
                textDraw.setWaiting(true);
            }
            handler.sendEmptyMessage(1);
            return;
        }

        if (1 == requestCode && resultCode == 0 && getIntent().getExtras().getString("key_primeval_url") != null) {
            boolean autoScroll = false;
            int autoPlaybook = 0;
            if (imageReturnIntent != null) {
                autoScroll = imageReturnIntent.getBooleanExtra("key_auto_scroll", false);
                autoPlaybook = imageReturnIntent.getIntExtra("key_auto_playbook", 0);
            }
            jumpToNextChapter(autoScroll, autoPlaybook, false, false);
        }

        if (-1 == requestCode && resultCode == 0 && getIntent().getExtras().getString("key_primeval_url") != null) {
            jumpToPrevChapter(false, false);
        }

        // Only flags the change. The new scroll settings are picked up wherever that flag is read.
        if (requestCode == REQUEST_SCROLL_SETTING) {
            readSettings.setAutoScrollSettingChanged(true);
            return;
        }

        if (requestCode == NoteDialog.REQUEST_PARA_COMMENT && resultCode == RESULT_OK) {
            Intent intent = imageReturnIntent;
            Bundle bd = intent.getExtras();
            int paragraph = bd.getInt(ParagraphMarkActivity.KEY_PARAGRAPH_INDEX);
            String chapter = bd.getString(ParagraphMarkActivity.KEY_CHAPTER_ID);
            bd.getString(ParagraphMarkActivity.KEY_PARAGRAPH_CONTENT);
            // The comment comes from the shared ParaCommentUtil field, not from the returned
            // extras. Errors while attaching it are ignored, and the pages are redrawn either way.
            Response_31002.PCommentEntity pCommentEntity = ParaCommentUtil.currentComment;
            try {
                chapterWarehouse.getChapterById(chapter).addParaCommentData(paragraph, pCommentEntity);
                if (noteDialog != null && noteDialog.isShowing()) {
                    noteDialog.updateComment(pCommentEntity);
                }
            } catch (Throwable ex) {
            }
            if (textDraw != null) {
                textDraw.redrawPages(true);
            }
        }

        if (requestCode == 774) {
            TextReadReceiver.sendRefreshWithHint(false, 2);
        }

        if (rechargeManager != null) {
            rechargeManager.handleActivityResult(requestCode, resultCode, imageReturnIntent);
        }
    }

	private boolean isAutoPaging = false;

	GiftGroupController adBanner2;

	private BrightnessRegulator chapterMenu;

	private View.OnClickListener viewClickListener;

	/**
	 * Heavy setup that is not needed for the first page is deferred to main-thread idle handlers.
	 * Work that the first page needs runs in order here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		lastScrollTime = System.currentTimeMillis();

		// The secure flag is set on the window before any content is attached. It blocks
		// screenshots and screen recording of this screen.
		if (!AppConfig.getInstance().isScreenCaptureAllowed()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); // 禁止截屏
		} else {
			LogUtil.d("creating....................");
		}

		httpHelper = HttpHelper.Companion.getInstance();

		// The theme must be set before super.onCreate and before any view is inflated, or the
		// inflated views will not use it.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		super.onCreate(savedInstanceState);
		// Only the Context overload builds a view; the no-arg create returns null. The view is
		// inflated without a parent, so no parent layout params are applied.
		ContextObjectPoolCenter.register(this, PayInfoView.class, new ObjectFactory() {
			@Nullable
			@Override
			public PayInfoView create() {
				return null;
			}

			@Nullable
			@Override
			public PayInfoView create(Context context) {
				return (PayInfoView) LayoutInflater.from(context).inflate(R.layout.layout_chapter_pay, null);
			}

			@Override
			public void release(Object o) {
				ObjectFactoryDefaults.release(this, o);
			}
		}, 10);
		isBookmarked = true;

		AdAppInitializer.init();

		readSettings = ReadSettings.getInstance();

		// The typeset mode must be set before any chapter text is laid out. The value depends on
		// the typeset_chinese resource flag.
		CharOffsetReader.setTypesetMode(ResourceUtil.getBoolean(R.bool.typeset_chinese) ? 3 : 4);

		View contentView = null;

		// 首次加载布局失败时重试一次
		try {
			contentView = View.inflate(this, R.layout.textbrowser, null);
			ReaderViewHelper.prepareView(contentView);
		} catch (Exception e) {
			LogUtil.d(e);
			try {
				contentView = View.inflate(this, R.layout.textbrowser, null);
				ReaderViewHelper.prepareView(contentView);
			} catch (Exception e1) {
				LogUtil.d(e1);
				finish();
				return;
			}
		}

		chapterListener = new CatalogDrawerHelper(this);
		// Callbacks handed to helpers hold only this weak reference, so they do not keep a
		// finished activity alive. Each callback must check for null or a destroyed activity
		// before using it.
		WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);
		BookChapterController.ChapterLoader categoryLoader = new BookChapterController.ChapterLoader() {
			@Override
			public View createView(Context context) {
				return LayoutInflater.from(context).inflate(R.layout.book_category, null);
			}
		};

		mBackPressHandler = new ActivityTimerTask() {
			@Override
			protected void execute() {
				TextViewerActivity activity = activityRef.get();
				if (activity == null) {
					return;
				}
				CatalogDrawerHelper helper = activity.chapterListener;
				if (helper != null) {
					helper.refresh();
				}
			}
		};

		flowController = new BookChapterController(this, categoryLoader, new BookChapterController.OnChapterReadListener() {
			@Override
			public void onChapterRead(ReaderLaunchParams params) {
				TextViewerActivity activity = activityRef.get();
				if (activity == null) {
					return;
				}
				// Removing the task before re-posting it means repeated chapter reads within 100
				// ms collapse into a single refresh.
				ActivityTimerTask task = TextViewerActivity.getFrameHelper(activity);
				activity.removeWork(task);
				activity.delayWork(task, 100L);
			}
		});
		// The drawer wraps the inflated content. setContentView must receive this wrapper, not
		// contentView.
		View rootView = chapterListener.wrapContent(contentView, categoryLoader);
		chapterListener.init();
		flowController.applyDayModeFromSettings();

		if (savedInstanceState != null) {
			savedState = savedInstanceState;
		}
		// pendingBundle is static and outlives this instance. Its state is reused only when the
		// activity is being recreated from a saved state; a fresh launch clears mRestoredState.
		if(pendingBundle!=null)
		{
			if(savedInstanceState==null)
			{
				mRestoredState=null;
			}
			else
			{
				mRestoredState=pendingBundle;
			}
		}

		chapterIndex2 = readSettings.getLastReadIndex();

		try {
			setContentView(rootView);
		} catch (Exception e) {
			AnalyticsReporter.reportException(e);
			finish();
			return;
		}

		bannerHolder = new TextViewBannerHolder((AsyncViewStub) findViewById(R.id.banner_ad_panel), new TextViewBannerHolder.BannerListener() {
			@Override
			public void onBannerEvent() {
				TextViewerActivity activity = activityRef.get();
				if (DeviceUtils.isActivityDestroyed(activity)) {
					return;
				}
				TextViewerActivity.handleBannerEvent(activity);
			}
		});

		bookPlayer = new BookPlayer(this, mPlayerListener);

		initPanels();

		contentView.setFocusable(true);

		// Without a file path there is nothing to read, so the activity closes.
		if (filePath == null) {
			finish();
			return;
		}

		if (readSettings.isTextPanelResetEnabled()) {
			TextPanel2.reset();
		}

		// 特殊处理，跳转到阅读页
		if (bundleArgs != null && bundleArgs.getBoolean("ro", false)
				|| fromSource != null && (fromSource.equals("chapteractivity") || fromSource.equals("online"))) {
			if (bundleArgs != null) {
				chapterIndex = bundleArgs.getInt("chapterIndex");
				clearTitle();
				fromTag = bundleArgs.getString("siteID");
				archivePath = bundleArgs.getString("bookID");
				loadCount = bundleArgs.getInt("siteFlag");
			}

			ensureBookId();
		} else if (StringUtil.isEmpty(getIntent().getStringExtra("key_primeval_url"))) {
			if (fromSource != null && (fromSource.equals("RARBrowser") || fromSource.equals("history"))) {
				chapterIndex = bundleArgs.getInt("chapterIndex");
				clearTitle();
			}
		}

		chapterIndex = bundleArgs.getInt("chapterIndex");
		ensureBookId();

		ReadBookHolder.setBookId(archivePath);

		// The size listener is attached to textDraw before chapterWarehouse is created further
		// down, so the callback can fire while the field is still null; only the page background
		// is updated in that case.
		final TextDraw.PageBitmap firstImg = new TextDraw.PageBitmap() {

			@Override
			public void onSizeChanged2(int w, int h) {
				ChapterPageManager manager = TextViewerActivity.this.chapterWarehouse;
				if (manager != null)
					manager.setViewSize(w, h);
				PageBackground.getInstance().setScreenSize(w, h);
			}
		};

		textDraw = (TextDraw) findViewById(R.id.text_draw);
		mWaterMarkHelper = new WaterMarkPaintHelper();
		textDraw.setWaterMarkPaintHelper(mWaterMarkHelper);
		chapterLoader = new ChapterLoader(this);
		textDraw.setPageSwitchListener(chapterLoader);
		textDraw.setSizeChangeListener(firstImg);

		bookPlayer.setTextDraw(textDraw);
		contentWarehouse = new ReaderCache();
		chapterWarehouse = new ChapterPageManager(this, this, textDraw, contentWarehouse);

		initTextDraw();

		syncMenuShowState();

		rootLayout = (RelativeLayout) findViewById(R.id.textbrowseview);

		refreshStatePanel();

		refreshStateBanner();
		bookPlayerHolder = new TextPanelHolder(this);
		bookPlayerHolder.setListener(mTextPanelListener);
		// The theme is applied and the setting panel's theme list posted to this screen.
		SettingSchemeHelper.applyScheme(this);
		applyReadConfig();

		// 以下初始化推迟到主线程空闲时执行
		addIdleTask(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				if (isDestroyed() || isFinishing()) {
					return false;
				}
				try {
					setBookMenuConfig(TextViewerActivity.this, BookMenuConfig.create(TextViewerActivity.this));
					getBookMenuConfig(TextViewerActivity.this).setListener(getPopupListener(TextViewerActivity.this));
					getBookMenuConfig(TextViewerActivity.this).attach(getJumpLayout(TextViewerActivity.this));
					setChapterMenu(TextViewerActivity.this,
							BrightnessRegulator.create(TextViewerActivity.this, getRootFrame(TextViewerActivity.this)));
					getChapterMenu(TextViewerActivity.this).setBrightnessListener(getRechargeCallback(TextViewerActivity.this));
					setLoadingPanel(TextViewerActivity.this,
							CommonDialogHelper.create(TextViewerActivity.this, getRootFrame(TextViewerActivity.this)));
					getLoadingPanel(TextViewerActivity.this).setListener(getLoadingPanelListener(TextViewerActivity.this));
				} catch (Throwable th) {
					LogUtil.d(th);
				}
				return false;
			}
		});

		registerScreenReceiver();
		// The reader command bus; unregistered in onDestroy.
		TextReadReceiver.register(this);

		ReadStatusTracker.attach(this);

		mReadPanel = new TextPanel();

		if (bundleArgs != null) {
			isPaused = bundleArgs.getBoolean("isFromRabbitMq", false);
		}

		markChapterLoaded();

		if (fromTag == null && !TextUtils.isEmpty(filePath)) {
			// The book's "info" file sits in the same directory as the chapter file:
			// "/a/b/ch1.txt" gives "/a/b/info". A path with no '/' gives index -1 + 1 = 0, so only
			// "info" is used.
			Book book = Book.load(new File(filePath.substring(0, filePath.lastIndexOf('/') + 1) + "info"));
			if (book != null) {
				fromTag = book.getSiteId();
			}
		}

		lastLoadedIndex = chapterIndex;
		// -1 means no compress index has been recorded yet, so it starts at the current chapter.
		if (lastCompressIndex == -1) {
			lastCompressIndex = chapterIndex;
		}

		// A fresh launch takes auto scroll from the intent; a recreation takes it from the saved
		// state.
		autoScroll2 = (savedInstanceState == null) ? getIntent().getBooleanExtra("key_auto_scroll", false)
				: savedInstanceState.getBoolean("key_auto_scroll");

		// Auto scroll is turned off when the pending bundle has it off, or when BitmapUtil
		// disallows it for this device.
		if ((autoScroll2 && pendingBundle != null && !pendingBundle.getBoolean("key_auto_scroll", false))
				|| BitmapUtil.shouldDisableAutoScroll(this)) {
			autoScroll2 = false;
			if (pendingBundle != null)
				pendingBundle.putBoolean("key_auto_scroll", true);
		}

		// && binds tighter than ||, so this reads the intent extra on a fresh start with no
		// pending bundle, or whenever jumpEnabled is false; otherwise the mode is 0.
		pageMode = (savedInstanceState == null && pendingBundle == null || !jumpEnabled) ? getIntent()
				.getIntExtra("key_jump_state", 0) : 0;

		// A pending bundle that does not match the current saved state is dropped, so it is not
		// applied to a different book or session.
		if (pendingBundle != null && !isSameSavedState(pendingBundle)) {
			pendingBundle = null;
		}

		if (pageMode != 0) {
			jumpEnabled = false;
		}

		listenState = (savedInstanceState == null && pendingBundle == null || playbookEnabled) ? getIntent()
				.getIntExtra("key_auto_playbook", 0) : 0;
		if (listenState == MODE_AUTO_PLAY) {
			findViewById(R.id.layout_black).setVisibility(View.VISIBLE);
		}

		// A nonzero bookshop extra replaces the value read above. It obeys the same restore
		// condition, so a restored or pending state without playbookEnabled gives 0.
		listenState = getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0) == 0 ? listenState
				: ((savedInstanceState == null && pendingBundle == null || playbookEnabled) ? getIntent().getIntExtra(
						"key_auto_playbook_from_bookshop", 0) : 0);
		// Any nonzero listen state turns playback on and marks audio as waiting to start.
		if (listenState != 0) {
			playbookEnabled = true;
			isAudioWaiting = true;
		}

		// A nonzero page mode opens without a transition animation.
		if (pageMode != 0) {
			overridePendingTransition(0, 0);
		}

		isBookLoading = getIntent().getBooleanExtra("need_to_jump_next", false);

		registerButtonReceiver();

		addIdleTask(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				if (isDestroyed() || isFinishing()) {
					return false;
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
				mPhoneStateListener = new PhoneStateReceiver();
				mPhoneStateListener.setListener(getSettingCallback(TextViewerActivity.this));
				// The phone state broadcast is sent by the system, so the receiver is registered
				// as exported.
				ContextCompat.registerReceiver(TextViewerActivity.this, mPhoneStateListener, filter, ContextCompat.RECEIVER_EXPORTED);
				// fromTag is never null once this handler has run.
				if (fromTag == null) {
					fromTag = "";
				}
				setReadController(TextViewerActivity.this, new ReadingSession());
				getReadController(TextViewerActivity.this).setCallback(getSessionCallback(TextViewerActivity.this));
				ReadingSession.bind(TextViewerActivity.this, getReadController(TextViewerActivity.this),
						getSessionCallback(TextViewerActivity.this));
				setPageListener(TextViewerActivity.this, new PageEventMonitor(TextViewerActivity.this));
				getPageListener(TextViewerActivity.this).setListener(new PageEventMonitor.Listener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onTrigger() {
						setPendingRefresh(TextViewerActivity.this, true);
					}
				});
				return false;
			}

		});

		// A null pointer during seek bar setup is logged so the rest of onCreate still runs.
		try {
			initSeekBarPanel();
		} catch (NullPointerException e) {
			LogUtils.logError(e);
		}

		// 延时任务
		addIdleTask(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				onFirstIdle(TextViewerActivity.this);
				return false;
			}
		});

		readingTimer = new ReadingTimeAccumulator(this, new ReadingTimeAccumulator.Callback() {
			@Override
			public void onResponse(Response_500431 response) {
				TextViewerActivity activity = activityRef.get();
				if (ActivityUtils.isInvalid(activity)) {
					return;
				}
				TextViewerActivity.handleResponse(activity, response);
			}
		});

		mDirectionalTaskName = getIntent().getStringExtra("directionaltask");
		boolean noDirectionalTask = StringUtil.isEmpty(mDirectionalTaskName);
		// Exactly one of the two stubs is passed non-null. The special-task stub is used only when
		// a directional task name is present.
		ViewStub readTaskStub = noDirectionalTask ? ((ViewStub) findViewById(R.id.panel_read_task_stub)) : null;
		ViewStub readSpecialTaskStub = noDirectionalTask ? null : ((ViewStub) findViewById(R.id.panel_read_special_task_stub));
		adController = new ChapterAdController(this, readTaskStub, readSpecialTaskStub);

		// The factory must exist before the chapter view model is observed and before ReadAdHelper
		// asks for it.
		mViewModelFactory = createViewModelFactory();
		initViewModel();
		refreshAdPanel();

		adHelper = new ReadAdHelper(getChapterViewModel());
		observeUserInfo();

		addIdleTask(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				if (isFinishing() || isDestroyed()) {
					return false;
				}
				setSettingController(TextViewerActivity.this,
						new ReadSettingController(TextViewerActivity.this, getChapterMenu(TextViewerActivity.this)));
				return false;
			}
		});

		addIdleTask(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				if (isFinishing() || isDestroyed()) {
					return false;
				}
				setRechargeHelper(TextViewerActivity.this, new RechargeHelper(TextViewerActivity.this));
				getRechargeHelper(TextViewerActivity.this).load(archivePath, "");
				return false;
			}
		});
		adBanner2 = new GiftGroupController(this, (ViewStub) findViewById(R.id.gift_group_stub));

		handleSourceIntent(getIntent());

		DisplayInfo.getInstance().refresh();

		addIdleTask(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				if (isFinishing() || isDestroyed()) {
					return false;
				}
				refreshChapterData(TextViewerActivity.this);
				return false;
			}
		});

		// 背景监听
		PageBackground.getInstance().addListener(this);

		notifyBookIdChanged();

		addIdleTask(new MessageQueue.IdleHandler() {

			@Override
			public boolean queueIdle() {
				if (isFinishing() || isDestroyed()) {
					return false;
				}
				setAdHelper(TextViewerActivity.this, new AdManager.AdSlot() {
					@Override
					public void onStart(ColdStartAdManager.ColdInfo coldInfo) {

					}

					@Override
					public void onEnd(ColdStartAdManager.ColdInfo coldInfo) {
						// Only type 1 cold-start results open the activation popup.
						if (coldInfo.type != 1) {
							return;
						}
						// This runs asynchronously, so the activity's state is checked again
						// before reading the chapter cache and before showing the popup.
						if (!isFinishing() && !isDestroyed()) {
							BookChapterCache cache =
									getChapterViewModel().getChapters().getValue();
							ReadPageActivityInfo info = cache != null ? cache.pageActivityInfo : null;
							if (info == null)
								return;
							if (!isFinishing() && !isDestroyed()) {
								new ActivationPopup(TextViewerActivity.this, info).show();
							}
						}
					}
				});
				ColdStartAdManager.INSTANCE.addListener(getAdHelper(TextViewerActivity.this));
				return false;
			}
		});

		ReadUtilsHolder.register(this);

		GoogleRechargeObservable.getInstance().addObserver(this);

		isFirstLoadPending = getIntent().getBooleanExtra("history_key", false);

		// The return push manager is created only once per instance, for the book in archivePath.
		if (returnPushHelper == null) {
			returnPushHelper = new ReturnPushManager(archivePath);
		}

		adHelper2 = new ReadingExitPopupManager();

		registerUmpCallback();

	}
    public static final int MENU_REQUEST_CODE = 1113;
    public static final int DEFAULT_COUNT = 1;
    private boolean isFirstShow = true;
    private AdvertiseController advertiseController;
    private WaterMarkPaintHelper waterMarkPaintHelper;
    private Handler refreshHandler;
    private Handler progressHandler;

    @Override
    protected Dialog onCreateDialog(final int id)
    {
        // Stays null for 462, so the framework gets no dialog to manage for that id. That dialog
        // is built and shown directly.
        Dialog local = null;
        // Ids 457 and 458 share one dialog body. Only the confirm action differs, and it is chosen
        // by the captured id.
        switch (id) {
        case 457:
        case 458:
            DialogHelper.Builder builder1 = new DialogHelper.Builder(this);
            builder1.setTitle(R.string.title_listen_dialog);

            ScrollView localScrollView = new ScrollView(this);
            TextView localTextView = new TextView(this);
            localTextView.setTextColor(getResources().getColor(R.color.common_black));
            localTextView.setTextSize(20.0F);
            localTextView.setPadding(10, 10, 10, 10);
            localTextView.setText(
                    this.getString(R.string.hint_other_audio_palying));
            localTextView.setScrollContainer(true);
            localScrollView.addView(localTextView);
            builder1.setView(localScrollView);
            builder1.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (id)
                            {
                            // Stops whatever the player is doing before listening starts again.
                            case 458:
                                if (TextViewerActivity.this.bookPlayer != null)
                                {
                                    TextViewerActivity.this.bookPlayer.stopPlaying();
                                }
                                TextViewerActivity.onListenStarted(TextViewerActivity.this);
                                break;
                            case 457:
                                // In turn mode 0, when the page cannot switch yet, it first
                                // scrolls by the first line's offset so the player starts from an
                                // aligned page.
                                if (readSettings.getTurnMode() == 0)
                                {
                                    if (textDraw.isSinglePageScrollable())
                                    {
                                        int dis = (int) textDraw.getFirstLineOffset();
                                        textDraw.moveByDistance(dis);
                                    }
                                }

                                boolean toNextSuc = TextViewerActivity.this.bookPlayer.moveToNext(
                                        false, false);
                                // If the player cannot move on, playback is finished and the
                                // method returns before dismiss(), so the dialog is not dismissed
                                // on this path.
                                if (!toNextSuc)
                                {
                                    TextViewerActivity.this.bookPlayer.finishPlaying();
                                    return;
                                }
                                else
                                {
                                    // The index is reset to 0 before listening restarts on the
                                    // next part.
                                    TextViewerActivity.this.chapterIndex2 = 0;
                                    TextViewerActivity.onListenStarted(TextViewerActivity.this);
                                }
                                break;
                            }
                            dialog.dismiss();
                        }
                    });

            builder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    }) ;
            local = builder1.create();
            break;

        case 462:
        {
            CommonDialog dlg = new CommonDialog(this, 0, R.string.hint_exit_bookshelf_tip,
                    R.string.cancel, R.string.confirm);

            // Showing on a finishing or destroyed activity would fail. initView and setListener
            // still run either way.
            if (!isFinishing() && !isDestroyed()) {
                dlg.show();
            }
            dlg.initView();
            dlg.setListener(new CommonDialog.ConfirmListener() {

                @Override
                public void onCancel() {
                    TextViewerActivity.exitReading(TextViewerActivity.this);
                }

                @Override
                public void onConfirm(boolean isSel) {
                    // Any pending exit task runs before exitReading, so it happens while the
                    // activity is still open.
                    if (TextViewerActivity.getPendingExitTask(TextViewerActivity.this) != null) {
                        TextViewerActivity.getPendingExitTask(TextViewerActivity.this).run();
                    }
                    TextViewerActivity.exitReading(TextViewerActivity.this);
                }
            });
        }
        break;
        }
        return local;
    }

    @Override
    protected void onDestroy() {
        // Reported first, before any reader state below is torn down.
        TextReadManager.instance.notifyReadFinished();
        if (wareHouse != null) wareHouse.destroy();

        if (readerMenu != null) {
            readerMenu.destroy();
            readerMenu = null;
        }

        if (waterMarkPaintHelper != null) {
            waterMarkPaintHelper = null;
        }

        if (cacheTask != null) {
            cacheTask.cancel();
            cacheTask = null;
        }
        if (adHelper2 != null) {
            adHelper2.dismiss(this);
        }

        // Cancelling the loader may throw. It is only logged so the rest of teardown still runs.
        try {
            chapterLoader.cancel();
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        if (hasReturnedFromPay) {
            PayManager.orderFixService("4");
        }

        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }

        if (readingTimer != null) {
            readingTimer.stop();
        }

        GoogleRechargeObservable.getInstance().setTempObserver(null);

        if (umpCallback != null) {
            UmpHelper.INSTANCE.removeEventListener(umpCallback);
        }

        if (contentWarehouse != null) {
            contentWarehouse.releaseAll();
        }

        if (chapterWarehouse != null) {
            chapterWarehouse.clearCache();
        }

        releaseResources();

        // Written with commit(), which is synchronous, so lastVisitPage is 0 on disk before the
        // activity goes away. A failure here is logged and also skips unregistering
        // actionReceiver.
        try {
            SharedPreferences preferences = PreferenceStore.instance.getPreferences("setting", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("lastVisitPage", 0);
            editor.commit();

            if (actionReceiver != null)
                unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Released before the field is cleared, since release needs the holder.
        ReadingSession.release(this, bookFileHolder);
        if (bookFileHolder != null) {
            bookFileHolder = null;
        }

        BookManager.unregister(this);

        if (bookmarkHandler != null)
            bookmarkHandler.removeMessages(0);
        if (bookPlayer != null) {
            // Playback is stopped here and the player is destroyed further down, after the text
            // view and menus are released.
            bookPlayer.stop(true, false);
        }

        cancelPendingTask();
        if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
            menuPopupWindow.dismiss();
        }
        if (this.chapterListener != null) {
            this.chapterListener.destroy();
        }

        if (this.flowController != null) {
            this.flowController.release();
        }

        if (textDraw != null) {
            textDraw.releaseResources();
        }

        if (this.noteHelper != null && this.noteHelper.isShowing()) {
            this.noteHelper.dismiss();
        }

        if (bookMenu != null) {
            bookMenu.release();
            bookMenu = null;
        }

        if (bookMenuConfig != null)
            this.bookMenuConfig.destroy();

        if (bookPlayer != null) {
            bookPlayer.destroy(true);
            bookPlayer = null;
        }
        if (inputEdit != null) {
            BitmapUtil.hideKeyboard(inputEdit);
        }

        unregisterObservers();

        if (this.buttonClickReceiver != null) {
            this.unregisterReceiver(this.buttonClickReceiver);
        }

        PageBackground.getInstance().removeListener(this);
        PageBackground.getInstance().bindActivity(this);

        TextReadReceiver.unregister(this);

        if (mPhoneStateListener != null) {
            unregisterReceiver(mPhoneStateListener);
        }
        if (delayHandler != null) {
            delayHandler.removeMessages(0);
            delayHandler.removeMessages(1);
            delayHandler = null;
        }
        if (advertiseHolder != null) {
            AdRequestCenter.AdHolderPool.release(advertiseHolder);
            advertiseHolder = null;
        }

        ReadStatistics.reset();

        ReadUtilsHolder.unregister(this);
        GoogleRechargeObservable.getInstance().deleteObserver(this);

        // A failure while dismissing this window is swallowed so teardown continues.
        try {
            if (null != readTaskCompleteWindow) {
                readTaskCompleteWindow.dismiss();
                readTaskCompleteWindow = null;
            }
        } catch (Throwable localThrowable){

        }
        if (bannerHolder != null) {
            bannerHolder.destroy();
            bannerHolder = null;
        }

        if (this.bannerRefresher != null) {
            this.bannerRefresher.release();
            this.bannerRefresher = null;
        }

        if(chapterGrid != null){
            chapterGrid = null;
        }

        if (bottomBar != null) {
            bottomBar = null;
        }

        if (null != this.rechargeManager) {
            this.rechargeManager.destroy();
            this.rechargeManager = null;
        }

        clearAllHandlers();

        // Pooled context objects are released before super.onDestroy(). rootLayout2 is cleared
        // only after super returns.
        ContextObjectPoolCenter.onDestroy(this);
        super.onDestroy();

        if(rootLayout2 != null){
            rootLayout2 = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (DEBUG)
            LogUtil.debug("onKeyDown:" + keyCode + event);
        // While audio is waiting, the menu key is consumed and does nothing.
        if((keyCode == KeyEvent.KEYCODE_MENU)&&(isAudioWaiting == true)){
            return true;
        }

        // Returning false lets the headset button reach other handlers instead of this screen.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            return false;
        }

        // The player gets the first chance at every key. If it consumes the key, none of the
        // checks below run.
        if (this.bookPlayer != null && this.bookPlayer.onKeyDown(keyCode, event)) {
            return true;
        }

        // 非音量键按下时结束听书
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Only ends listening that was not started by auto play. Volume keys leave listening
            // running.
            if (!autoPlayFlag2 && (listenState != 0 || isListenMode())) {
                ToastUtil.showToast(R.string.display_end_listening);
                listenState = 0;
                playbookEnabled = false;
                if (isListenMode()) {
                    stopListening(true);
                    return true;
                }
            }
        }

        // Until the first resume finishes, every key that reaches here is swallowed.
        if (firstResume) {
            return true;
        }

        if (this.emptyView.getVisibility() == View.VISIBLE) {
            // While the top jump hint shows, up keys trigger the jump. Any other key only hides
            // the hint and continues to the checks below.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP|| keyCode == KeyEvent.KEYCODE_DPAD_UP)
            {
                View jumpHead = this.findViewById(R.id.jumpi_head);
                if (jumpHead!=null)
                    jumpHead.performClick();
                this.hideJumpTop();

                return true;
            }else{
                hideJumpTop();
            }
        }
        else if (this.hintBarEnd.getVisibility() == View.VISIBLE) {
            // Same rule for the bottom hint, with down keys.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                View jumpEnd = findViewById(R.id.jumpi_end);
                if (jumpEnd!=null)
                    jumpEnd.performClick();
                this.hideJumpBottom();
                return true;
            }else{
                hideJumpBottom();
            }
        }
        else if ((this.isLoading|| this.autoScroll2)
                && (!(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))) {
            this.dismissLoading(true);
            return true;
        }

        // Menu key order: player panel, book menu, note window, other popups, bottom panels,
        // listen panel. Only when none of these is open does it toggle the read menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (bookPlayer != null && bookPlayer.isPanelShowing()) {
                return true;
            }

            if (bookMenu != null && bookMenu.isPanelShowing()) {
                bookMenu.hidePanel();
            } else if (noteHelper != null) {
                if (noteHelper.isShowing()) {
                    noteHelper.dismiss();
                    textDraw.setPopWndShowing(false);
                    return true;
                }
            }
            if (dismissPopupIfShowing()) {
                return true;
            }

            if (bottomMenuView.getVisibility() == View.VISIBLE
                    || bottomBar.getVisibility() == View.VISIBLE) {
                hideBottomPanels();
            } else if (this.findViewById(R.id.LinearLayoutListener) != null
                    && this.findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
                hideListenSetting();
            } else {
                toggleReadMenu();
            }

            return true;
        }

        // When the text view is prepared, volume keys go straight to the superclass. The volume
        // branches below therefore see textDraw as null or not prepared.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (textDraw != null && textDraw.isPrepared()) {
                return super.onKeyDown(keyCode, event);
            }
        }

        //音量键上下键翻页判定
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            if (!ReadSettings.getInstance().isVolumeKeyTurnPage()) {
                return false;
            }

            // Because of the return above, the first clause is false here. autoPlayFlag2 and
            // playbookEnabled alone decide whether the key is consumed without turning.
            if ((textDraw != null && textDraw.isPrepared()) || autoPlayFlag2 || playbookEnabled) {
                return true;
            }

            if (bookPlayer != null && bookPlayer.isPanelShowing()) {
                return true;
            }

            if (noteHelper != null) {
                if (noteHelper.isShowing()) {
                    noteHelper.dismiss();
                    textDraw.setPopWndShowing(false);
                    return true;
                }
            }
            if (dismissPopupIfShowing()) {
                return true;
            }

            // With the bottom menu hidden, the volume key is always consumed, even when the press
            // is debounced or the turn throws. With the menu visible, it falls through to the
            // later checks.
            if (this.bottomMenuView.getVisibility() != View.VISIBLE) {
                try {
                    long curKeyTime = System.currentTimeMillis();
                    // Presses within 200 ms of the last accepted one are ignored. lastKeyTime
                    // moves only on accepted presses. For example, presses at 1000, 1150 and 1250
                    // ms turn the page at 1000 and 1250.
                    if (curKeyTime - lastKeyTime > 200) {
                        lastKeyTime = curKeyTime;
                        if (this.readSettings.getTurnMode() == 0)
                        {
                            this.textDraw.turnPageSilently();
                        } else {
                            // Outside turn mode 0, volume up is consumed without a turn when
                            // rolling is supported.
                            if (this.textDraw.isRollingSupported()) {
                                return true ;
                            } else {
                                this.textDraw.turnPageDefault();
                            }
                        }
                    }
                } catch (IOException e)
                {
                    LogUtil.logError(e);
                }
                return true ;
            }
        }
        // Mirrors volume up, but catches any Exception rather than only IOException.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            if (!ReadSettings.getInstance().isVolumeKeyTurnPage()) {
                return false;
            }

            if ((textDraw != null && textDraw.isPrepared()) || autoPlayFlag2 || playbookEnabled) {
                return true;
            }

            if (bookPlayer != null && bookPlayer.isPanelShowing()) {
                return true;
            }

            if (noteHelper != null && noteHelper.isShowing()) {
                noteHelper.dismiss();
                textDraw.setPopWndShowing(false);
                return true;
            }

            if (dismissPopupIfShowing()) {
                return true;
            }

            if (this.bottomMenuView.getVisibility() != View.VISIBLE) {
                try {
                    long curKeyTime = System.currentTimeMillis();
                    if (curKeyTime - lastKeyTime > 200) {
                        lastKeyTime = curKeyTime;
                        if (readSettings.getTurnMode() == 0)
                        {
                            textDraw.requestNextPage(true);
                        } else {
                            // While a note is active, volume down is consumed with no page change.
                            if (textDraw.isNoteActive()) {
                                return true;
                            } else {
                                this.textDraw.handlePendingEvents(false);
                            }
                        }
                    }
                } catch (Exception e)
                {
                    LogUtil.logError(e);
                }
                return true ;
            }
        }

        // Clears pending state before turning. There is no return, so after the turn the key still
        // goes on to the back check and super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && bottomMenuView.getVisibility() != View.VISIBLE) {
            textDraw.getStateList().clear();
            if (this.readSettings.getTurnMode() == 0) {

                textDraw.requestNextPage(true);
            } else {
                this.textDraw.handlePendingEvents(false);
            }
        }


        // Unlike right, left is always consumed once it turns the page.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && bottomMenuView.getVisibility() != View.VISIBLE) {
            textDraw.getStateList().clear();
            try {
                if (this.readSettings.getTurnMode() == 0) {
                    this.textDraw.turnPageSilently();
                } else {
                    this.textDraw.turnPageDefault();
                }
            } catch (IOException e) {
                LogUtil.logError(e);
            }
            return true;
        }

        // Back closes the topmost layer first, in this order: player panel, note window, popups,
        // book menu, bottom panels, listen panel. It only leaves the screen when none of these is
        // open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bookPlayer != null && bookPlayer.isPanelShowing()) {
                return true;
            }
            if (noteHelper != null && noteHelper.isShowing()) {
                noteHelper.dismiss();
                textDraw.setPopWndShowing(false);
                return true;
            }
            if (dismissPopupIfShowing()) {
                return true;
            }
            if (bookMenu != null && bookMenu.isPanelShowing()) {
                bookMenu.hidePanel();
            } else if (this.bottomMenuView.getVisibility() == View.VISIBLE) {
                hideBottomPanels();
            } else if (this.findViewById(R.id.LinearLayoutListener) != null
                    && this.findViewById(R.id.LinearLayoutListener).getVisibility() == View.VISIBLE) {
                hideListenSetting();
            } else if (isIntervalElapsed(800L)) {
                // On this model, the window first leaves fullscreen, and exit handling is posted
                // to hideHandler 50 ms later instead of calling runAfterAdCheck directly.
                if (Build.MODEL.equals("HTC One X")) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    this.hideHandler.sendEmptyMessageDelayed(0, 50L);
                } else {
                    runAfterAdCheck();
                }
            }
            // Back is always consumed here, so the superclass never finishes the activity itself.
            return true;
        }
        return super.onKeyDown(keyCode, event) ;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Volume key-ups are always consumed and never reach the superclass, matching the down
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLanguageChange()
    {
        super.onLanguageChange();
        // The drag menu is rebuilt so its labels follow the new language.
        this.initDragMenu();
    }

    @Override
    protected void onPause()
    {
        int playerState = this.getPlayerState();
        // In player state 2, a notification is shown so listening stays reachable while the screen
        // is paused.
        if (playerState == 2)
        {
            this.showListenNotification();
        }

        if (readingTimer != null) {
            readingTimer.pause();
        }
        if (this.bookStateHelper != null && this.bookStateHelper.isActive()) {
            this.bookStateHelper.saveState(this);
        }
        if (this.textDraw != null) {
            // Page bitmaps are freed on pause. They have to be rebuilt when the screen comes back.
            this.textDraw.recycleAllPages();
            this.textDraw.setWaiting(false);
            this.textDraw.stopStateBarAnimation();
        }
        if (refreshHandler != null) {
            refreshHandler.removeMessages(100009);
        }
        if (this.bookPlayer != null) {
            this.bookPlayer.pause(true);
        }

        // Loading is dismissed before super.onPause().
        this.dismissLoading(false);
        super.onPause();
        // The position is saved only after the first resume and only when pages are pending. A
        // pause before the first page is shown saves nothing.
        if(textDraw != null && !firstResume
                && textDraw.hasPendingPages()) {
            // The page turn is cancelled first so the location read below is a settled page.
            this.textDraw.cancelTurn();
            // This local shadows the pageMode field, and the field is not changed here.
            int pageMode = this.readSettings.getTurnMode();
            // Turn mode 1 reads the horizontal location and index. Modes other than 0 and 1 keep
            // whatever position was stored before.
            if (pageMode != 0) {
                if (pageMode == 1) {
                    this.readLocation = this.textDraw.getShowLocation_h();
                    this.currentIndex = this.textDraw.getIndex_h();
                    actualOffset = (int) this.textDraw.getActualOffset();
                }
            } else if (this.textDraw.hasVisiblePage()) {
                this.readLocation = 0 ;
                actualOffset = 0 ;
                this.currentIndex = 0 ;
            } else
            {
                this.readLocation = this.textDraw.getReadLocation();
                actualOffset = (int) this.textDraw.getActualOffset();
                this.currentIndex = this.textDraw.getIndex();
            }
            // Loading is cleared before the record is saved.
            this.isLoading = false;
            this.saveReadingRecord();
            // The read-end event is posted to the main thread rather than sent inline from
            // onPause.
            ThreadHelper.postToMain(new Runnable()
            {
                @Override
                public void run()
                {
                    BookEventCenter.getInstance().notifyReadEnd(archivePath);
                }
            });
        }
        // A snapshot of the operation count, taken at pause.
        bitmapOperationCount = BitmapCounter.getInstance().getOperationCount();
        if (bookMenu != null) {
            bookMenu.cancelHide();
        }

        // Runs on every pause, whether or not a position was saved above.
        requestChapterUpdate();
        onUrlLoaded(getIntent().getStringExtra("key_primeval_url"));
        bookUpdated = false;
    }
    private static final int JUMP_STATE_NONE = 0;
    public static final short MAX_SHORT_COUNT = 15;

    /**
     * Each resume refreshes metrics, timers and menus. The settings and bitmap re-init branch runs
     * only when firstResume is false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (textDraw != null) {
            textDraw.recycleBitmaps2();
        }
        PanelMetrics.init(this);
        // report the time from start to the first resume only once
        if (!isUpLoadTime) {
            isUpLoadTime = true;
            long reportTime = System.currentTimeMillis();
            // Elapsed milliseconds since lastScrollTime. For example, 1000 then and 4000 now
            // reports 3000.
            long playDuration = reportTime - lastScrollTime;
            AnalyticsReporter.reportPlayDuration(50000000L, 7, playDuration);
        }

        AdAppTracker.onPageResume(getAdPosition());
        // The interval that back waits (isIntervalElapsed) is counted from this resume.
        lastActionTime = System.currentTimeMillis();
        if (this.readingTimer != null)
            this.readingTimer.resume();
        SettingTracker.INSTANCE.record("setting", 0);
        if (bookPlayer != null && bookPlayer.isListening()) {
            textDraw.setListenSettingShow(true);
        }

        applyFullScreenFlags();

        updateStateBanner();
        updateBackButtonBackground();
        // A read menu left open when the screen went to the background is closed on return.
        if (bottomMenuView.getVisibility() == View.VISIBLE) {
            hideReadMenu(false);
        }
        // Any wait for a purchase is dropped once the screen is back in front.
        isWaitingForBuy = false;

        if (!this.firstResume) {
            // The state views are raised above their siblings before the reset, so they stay over
            // the re-laid-out page. The catch only logs, so the flag is still cleared and the view
            // redrawn even if the reset failed.
            if (readSettings.isSettingChanged()) {
                try {
                    LogUtil.info("settingchange:open");
                    if (statePanel != null)
                        statePanel.bringToFront();
                    if (stateBanner != null)
                        stateBanner.bringToFront();

                    TextPanel2.reset();
                    applyReadConfig();
                } catch (Exception ex) {
                    LogUtil.error(ex);
                }
                if (statePanel != null)
                    statePanel.setColor(ReadSettings.getInstance().getTextColor());
                if (stateBanner != null)
                    stateBanner.setColor(ReadSettings.getInstance().getTextColor());
                readSettings.setSettingChanged(false);
                textDraw.invalidate();
                textDraw.setWaiting(false);
            } else if (textDraw == null) {
                handler.sendEmptyMessage(1);
            } else if (bitmapOperationCount != 0) {
                if (bitmapOperationCount != BitmapCounter.getInstance().getOperationCount()) {
                    LogUtil.info("onResume() reInit because bitmaps changed , mBitmapOperationCount :"
                            + bitmapOperationCount);
                    bitmapOperationCount = BitmapCounter.getInstance().getOperationCount();
                    if (!menuShown) {
                        try {
                            redrawTextView();
                        } catch (Exception aex) {
                            LogUtil.error(aex);
                        }
                    } else {
                        menuShown = false;
                    }
                }
            }
        }

        // A pending reset closes the note menu, the input dialog and the brightness panel. The
        // flag is cleared last, so the reset runs once per request.
        if (ReaderFlags.isResetPending()) {
            if (textDraw != null)
                if (textDraw.isLoadingChapter()) {
                    textDraw.refreshPages();
                    textDraw.clearHighlight();
                }
            if ((noteHelper != null) && noteHelper.isShowing()) {
                noteHelper.dismiss();
            }

            if ((dialog != null) && dialog.isShowing()) {
                // The keyboard is hidden before the dialog that owns the edit box is dismissed.
                BitmapUtil.hideSoftInput(inputEdit);
                dialog.dismiss();
            }

            if (bookMenu != null && bookMenu.isPanelShowing()) {
                bookMenu.hidePanel();
            }
            onReadActionTriggered();
            ReaderFlags.setResetPending(false);
        }

        if (this.menuShown)
            this.menuShown = false;
        // A view that exists but has no pages is handed to handler message 4.
        if (textDraw != null && !textDraw.hasPages())
            handler.sendEmptyMessage(4);

        placeholderHook();
        updateProgressUi();
        showPreviewIfNeeded();
        handlePendingChapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // In play state 2, nothing beyond the superclass state is saved, not even bundleArgs.
        if ((bookPlayer != null) && (bookPlayer.getPlayState() == 2)) {
            return;
        }

        outState.putAll(bundleArgs);
        // The jump state is always saved as none, so a restored screen does not repeat a jump.
        outState.putBoolean("key_auto_scroll", isLoading || autoScroll2);
        outState.putInt("key_jump_state", JUMP_STATE_NONE);
        outState.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));

        // Position sources in priority order: the live view (after the first resume, with pages),
        // then the restored state, then the launching intent. For turn modes other than 0 and 1,
        // the previous readLocation and currentIndex are kept.
        if (textDraw != null && !firstResume && textDraw.hasPendingPages() && !textDraw.isEmptyPages()) {
            int readKind = readSettings.getTurnMode();
            switch (readKind) {
                case 1:
                    readLocation = textDraw.getShowLocation_h();
                    currentIndex = textDraw.getIndex_h();
                    break;
                case 0:
                    readLocation = textDraw.getReadLocation();
                    currentIndex = textDraw.getIndex();
                    break;
            }
            // actualOffset is refreshed only from a live view. Otherwise the last value is saved
            // again.
            if (textDraw != null)
                actualOffset = (int) textDraw.getActualOffset();
        } else if (savedState != null) {
            readLocation = savedState.getLong("offset");
            currentIndex = savedState.getInt("index");
        } else {
            // Requires the launching intent to carry extras. Missing keys read as 0.
            readLocation = getIntent().getExtras().getLong("location");
            currentIndex = getIntent().getExtras().getInt("sectOffset");
        }
        outState.putLong("offset", readLocation);
        outState.putInt("index", currentIndex);
        outState.putInt("actualoffset", actualOffset);
        outState.putString("returnMsg", "");
        outState.putString("absolutePath", filePath);
        outState.putString("chapterName", chapterName);
        outState.putString("from", fromSource);
        outState.putInt("chapterIndex", chapterIndex);
        // The chapter list is read from "chaptersList" but stored under "fileList".
        outState.putStringArrayList("fileList", bundleArgs.getStringArrayList("chaptersList"));
        outState.putString("siteID", fromTag);
        outState.putString("bookID", archivePath);
        outState.putInt("siteFlag", loadCount);
        if (pendingBundle == null) {
            pendingBundle = new Bundle();
            pendingBundle.putAll(outState);
            pendingBundle.putString("statePath", getIntent().getStringExtra("absolutePath"));
            pendingBundle.putInt("stateChapterIndex", chapterIndex);
            pendingBundle.putString("stateChapterName", chapterName);
            pendingBundle.putBoolean("mNoJumpAdjust", noJumpAdjust);
        }
        // When auto-scroll is disabled the pending copy always gets false. Otherwise it mirrors
        // the value written to outState.
        if (BitmapUtil.isAutoScrollDisabled(this))
            pendingBundle.putBoolean("key_auto_scroll", false);
        else
            pendingBundle.putBoolean("key_auto_scroll", isLoading || autoScroll2);

        // bundleArgs is already merged flat above. This also nests it whole under "bundle" when
        // the session config asks for it.
        if (ReadSessionConfig.getInstance().saveBundle)
            outState.putBundle("bundle", bundleArgs);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (bookPlayerHolder != null) {
            bookPlayerHolder.resume();
        }
        // isBookmarked is true only between onStart and onStop. The player panel follows the same
        // start and stop.
        isBookmarked = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bookPlayerHolder != null) {
            bookPlayerHolder.stop();
        }
        isBookmarked = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    @Override
    public void onHalfScreenAction(ChapterData halfScreenModel) {
        if (halfScreenModel == null) {
            return;
        }

        // Weak reference, so a pending router callback does not keep a closed activity alive.
        WeakReference<TextViewerActivity> activityRef = new WeakReference<>(this);

        // The router path is taken only for a non-empty action URL on an unpaid model. Message
        // 9089 then runs handleHalfScreen with bought true, and any other message does nothing.
        boolean needAd = !StringUtil.isEmpty(halfScreenModel.actionUrl) && !halfScreenModel.paid;
        if (needAd) {
            ActionRouter.getInstance().execute(this, halfScreenModel.actionUrl, new ActionHandler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 9089) {
                        TextViewerActivity thisActivity = activityRef.get();
                        if (thisActivity != null && !thisActivity.isDestroyed())
                            thisActivity.handleHalfScreen(halfScreenModel, true);
                    }
                }
            });
        } else {
            handleHalfScreen(halfScreenModel, halfScreenModel.paid);
        }
    }

    public void setRechargeWorking(boolean show) {
        if (rechargeManager != null)
            rechargeManager.setWorking(show);
    }

    @Override
    public void onBookChanged(String bookId) {
        if (bookId != null && bookId.equals(this.archivePath)) {
            getReadChapterViewModel().fetchBookInfo();
        }
    }

    public void refreshOnBack() {
        // Three paths: the native reader state, a plain turn-state reset, or a full page reload.
        // The reload needs a live, unpaused view after the first resume.
        if (shouldOpenNativeReader()) {
            updateHEshowFlag(5);
            textDraw.resetTurnState();
        } else if (textDraw == null || textDraw.isPaused() || firstResume) {
            if (textDraw != null) {
                textDraw.resetTurnState();
            }
        } else {
            refreshPages();
        }
    }

    @Override
    public void onReadBgChanged() {
        if (textDraw != null) {
            textDraw.applyPaintSettings();
            textDraw.redrawPages(true);
        }
        if (stateBanner != null) {
            stateBanner.setColor(ThemeColors.getStateColor());
        }
        refreshBannerAndMode();
        applyStatusBarStyle();
        if (mWaterMarkHelper != null) {
            mWaterMarkHelper.refresh();
        }
    }

    public void setPauseTimer(boolean isPauseTimer) {
        this.isBatchDownloading = isPauseTimer;
    }

    /**
     * File checks run on the network executor and the result is applied on the UI thread. The
     * activity is re-checked on both threads because it can be destroyed in between.
     */
    @Override
    public void onChapterMissing(int chapterStub) {
        WeakReference<TextViewerActivity> activityWeakReference = new WeakReference<>(this);
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                TextViewerActivity activity = activityWeakReference.get();
                if (activity == null || activity.isDestroyed())
                    return;
                ReadChapterViewModel readChapterViewModel = activity.getReadChapterViewModel();
                BookChapterInfo chapterInfo = null;
                if (readChapterViewModel != null) {
                    BookChapterCache cache = readChapterViewModel.getChapters().getValue();
                    if (cache != null) {
                        bookchapter.ChapterData chapterData = cache.getChapterAt(chapterStub);
                        if (chapterData != null) {
                            ContentResponse.PandaChapterInfoForBinary c = chapterData.info;
                            if (c != null) {
                                String path = StorageUtil.getFilePath(chapterData.savePath);
                                // A path still pending in the preview cache is treated as not yet
                                // available.
                                if (path != null && !PreviewChapterCache.isInPreviewDir(path)) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        // Preview info is built only from an existing, valid file.
                                        // An invalid file is deleted, so a later request cannot
                                        // pick it up.
                                        if (!ClickUtils.isInvalid(file)) {
                                            chapterInfo = new BookChapterInfo(file.getAbsolutePath(), activity.archivePath,
                                                    c.name, c.url, chapterStub, c.name);
                                            chapterInfo.setChapterId(c.id);
                                            chapterInfo.isCharge = !c.isFree();
                                            chapterInfo.lockType = c.lockType;
                                            // chapterNum holds the total chapter count of the
                                            // cache, not this chapter's number.
                                            chapterInfo.chapterNum = cache.size();
                                        } else {
                                            file.delete();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (ActivityUtils.isActivityGone(activity)) {
                    return;
                }

                BookChapterInfo previewInfo = chapterInfo;
                ThreadHelper.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        TextViewerActivity activity = activityWeakReference.get();
                        if( activity==null||activity.isDestroyed()){
                            return;
                        }
                        if (ActivityUtils.isActivityGone(activity)) {
                            return;
                        }
                        if (previewInfo != null) {
                            loadChapterInfo(activity, previewInfo);
                        } else {
                            BookChapterInfo currentInfo = activity.getCurrentChapterInfo();
                            // With no local file, the buy type is updated instead. Mode 33 is the
                            // default. Mode 161 is used when the requested chapter lies before the
                            // current chapter index.
                            int mode = 33;
                            if(currentInfo!=null&&chapterStub<currentInfo.chapterIndex){
                                mode = 161;
                            }
                            updateChapterBuyType(activity, chapterStub, mode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing without a current chapter or a model. Types 2 and 6 share one path, unknown
     * types are ignored, and type 3 passes 4 whatever bought is.
     */
    public void handleHalfScreen(ChapterData halfScreenModel, boolean bought) {
        BookChapterInfo book = getCurrentChapterInfo();
        if (book == null)
            return;

        if (halfScreenModel == null)
            return;

        switch (halfScreenModel.type) {
            case 0:
                if(halfScreenModel.markBought) {
                    ChapterDownloader.markBookBought(book.bookId);
                }
                reloadChapterWithBuyType(bought ? 17 : 1);
                break;
            case 1:
                loadChapterBuyData(halfScreenModel, bought);
                break;
            case 3:
                AnalyticsManager.getAnalyticsApi().onEvent(this, "single_chapter_buy", null);
                if(halfScreenModel.markBought) {
                    ChapterDownloader.markBookBought(book.bookId);
                }
                reloadChapterWithBuyType(4);
                break;
            case 5: {
                buySingleChapter(halfScreenModel, bought);
                break;
            }
            case 2:
            case 6:
                showHalfScreenBuy(halfScreenModel, bought);
                break;
            default:
                break;
        }
    }

    public void setTiming(boolean isSetTiming) {
        this.needsRefresh = isSetTiming;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Starting the recharge screen cancels the pending task. The start call itself always goes
        // through first.
        if (requestCode == PayConstants2.RECHARGE_REQUEST_CODE) {
            cancelPendingTask();
        }
    }

    public void notifyBookInfo() {
        BookChapterInfo book = getCurrentChapterInfo();
        if (book == null)
            return;

        if (chapterWarehouse != null)
            chapterWarehouse.onChapterChanged(book);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The argument is ignored. Any notification just marks the book as updated and refreshes
        // the preview cache time.
        bookUpdated = true;
        PreviewChapterCache.updateCacheTime();
    }

    public void setTimeCount(int timeCount) {
        this.lastPageIndex = timeCount;
    }

    public void registerButtonReceiver() {
        buttonClickReceiver = new ButtonClickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BUTTON_CLICK);
        // Not exported, so only broadcasts from this app reach it. Each call creates and registers
        // a new receiver and replaces the field.
        ContextCompat.registerReceiver(this, buttonClickReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void setTimeIndex(int timeIdx) {
        this.chapterOffset = timeIdx;
    }

    public void setTimeInit(int timeInit) {
        this.pendingFontSize = timeInit;
    }

    public class ButtonClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_BUTTON_CLICK)) {
                //通过传递过来的ID判断按钮点击事件
                int buttonId = intent.getIntExtra("ButtonId", 0);
                // A missing ButtonId reads as 0 and is ignored. Id 2 resumes when the player is
                // paused (state 3), otherwise pauses unless already pausing, and refreshes the
                // notification either way. Id 3 stops playback and leaves listen mode.
                switch (buttonId) {
                    case 2:
                        if (bookPlayer != null) {
                            if (getCurrentPageIndex(TextViewerActivity.this) == 3) {
                                bookPlayer.resumePlay();
                                runSetLocked(TextViewerActivity.this, true);
                            } else if (!bookPlayer.isPausing()) {
                                bookPlayer.pausePlay();
                                bookPlayer.setPlaying(false);
                            }
                        }
                        showListenNotification();
                        break;
                    case 3:
                        if (bookPlayer != null) {
                            bookPlayer.stop();
                        }
                        exitListenMode(TextViewerActivity.this);
                        break;
                }
            }
        }
    }

    private class BookNoteClickListener implements NoteMenuWindow.NoteMenuListener {

        private BookNoteBean noteBean;

        public BookNoteClickListener(BookNoteBean noteBean) {
            this.noteBean = noteBean;
        }

        @Override
        public void onMenuItemClick(@StringRes int resId) {
            if (noteBean == null) {
                return;
            }

            // The note is removed from the chapter and the page redrawn only after the database
            // delete completes. The menu closes at once without waiting.
            if (resId == R.string.readpage_cancelmark_button) {
                NoteDbExecutor.getInstance().deleteNote(noteBean.getNoteId(), new DbCallback<Integer>() {
                    @Override
                    public void onComplete(Integer data) {
                        getCurrentChapterInfo().removeBookNote(noteBean);
                        textDraw.resetPageContents();
                        textDraw.setNoteEditing(false);
                        textDraw.setPopWndShowing(false);
                    }
                });

                dismissNoteMenu(TextViewerActivity.this);

            } else if (resId == R.string.book_note_old) {
                editOldNote(TextViewerActivity.this);

                dismissNoteMenu(TextViewerActivity.this);
                textDraw.cancelLoading();

            } else if (resId == R.string.label_para_comment) {

                TextParagraph select = textDraw.findNoteParagraph(noteBean);

                try {
                    String text = noteBean.getContent();
                    if (text != null) {
                        applyChapterContent(TextViewerActivity.this, select, text);
                    }
                } catch (Exception ex) {
                    LogUtils.error(ex);
                }

                dismissNoteMenu(TextViewerActivity.this);
            } else if (resId == R.string.readpage_error_button) {
                // If selection fails, the error text stays empty. The report request is sent only
                // when the paragraph and its chapter info are found, and the menu closes in every
                // case.
                StringBuilder sb = null;
                String text = "";
                try {
                    sb = textDraw.getNoteText(noteBean);
                    if (sb != null)
                        text = sb.toString();
                } catch (Exception ex) {
                    LogUtils.error(ex);
                }

                TextParagraph select = textDraw.findNoteParagraph(noteBean);

                if (select != null && select.getChapterInfo() != null) {
                    final String url = new RequestBuilder().buildUrl(8100);
                    final String errorText = text;
                    getHttpHelper(TextViewerActivity.this).newRequest().responseClass(Response_8100.class).url(url).requestCode(8100).forceRefresh(Boolean.TRUE).callback(new HttpCallback<BaseData<Response_8100>>() {
                        @Override
                        public void onPulled(@Nullable BaseData<Response_8100> ndData) {
                            // Only status 10000 opens the error window. Any other status shows the
                            // server description.
                            if (ndData.StatusCode == 10000) {
                                NoteErrorWindow popupWindow = new NoteErrorWindow(TextViewerActivity.this, select, ndData.get().errorTypes, errorText);
                                // The response arrives later, so the window is shown only if the
                                // activity is still alive.
                                if (!isFinishing() && !isDestroyed())
                                    popupWindow.show();
                            } else {
                                ToastUtil.show(ndData.Description);
                            }
                        }

                        @Override
                        public void onError(int errCode, @Nullable Throwable error) {
                            ToastUtil.show(ResourceUtils.getString(com.tormelin.commonlib.R.string.no_net_toast));
                        }
                    }).send();
                }
                dismissNoteMenu(TextViewerActivity.this);
            } else if (resId == R.string.note_color) {

                dismissNoteMenu(TextViewerActivity.this);
            }
        }
    }

    /**
     * Judges by file name only. A directory whose name has a listed ending is accepted too.
     */
    public class TextFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (TextViewerActivity.this.isFileSupported(pathname.getName(), R.array.fileEndingText)) {
                return true;
            }
            return false;
        }
    }

    private final int readerMode;

    private Animation mBackAutoAnim = null;

    private String fromTag;
    private String chapterId;
    private String fileTitle;
    private String bookName;
    private String bookImgUrl;
    private boolean noJumpAdjust;
    private boolean autoBuyPending;
    private int remainingSeconds;
    private boolean countingDown;
    private Boolean initFinished = Boolean.FALSE;
    private int autoBuyState;
    private boolean autoScrollPending;
    private boolean pendingJump;
    private boolean summaryMode;
    private boolean brightnessChanged;
    private boolean exitByBack;
    private boolean scrollStyleApplied;
    private boolean savingProgress;
    private PageEventMonitor pageEventMonitor;

    static BookPlayer getPlayer(TextViewerActivity activity) {
        return activity.bookPlayer;
    }

    static EditText getPercentInput(TextViewerActivity activity) {
        return activity.inputEdit;
    }

    static void setPercentInput(TextViewerActivity activity, EditText input) {
        activity.inputEdit = input;
    }

    static ReadSettingController getSettingPanel(TextViewerActivity activity) {
        return activity.settingController;
    }

    static void setSettingController(TextViewerActivity activity, ReadSettingController controller) {
        activity.settingController = controller;
    }

    static NoteMenuWindow getNotePopup(TextViewerActivity activity) {
        return activity.noteHelper;
    }

    static NoteMenuWindow createNotePopup(TextViewerActivity activity, int itemsRes, BookNoteBean noteBean) {
        return activity.showNoteMenu(itemsRes, noteBean);
    }

    static void showNotePopup(TextViewerActivity activity, NoteMenuWindow popup) {
        activity.noteHelper = popup;
    }

    static void dismissNoteMenu(TextViewerActivity activity) {
        if (activity.noteHelper != null && activity.noteHelper.isShowing()) {
            activity.noteHelper.dismiss();
        }
    }

    static ReadingExitPopupManager getDataListener(TextViewerActivity activity) {
        return activity.adHelper2;
    }

    static void hideMenu(TextViewerActivity activity) {
        activity.hideReadMenu(true);
    }

    static void hideMenus(TextViewerActivity activity) {
        activity.hideBottomPanels();
    }

    static void showMenu(TextViewerActivity activity) {
        activity.showToolMenu();
    }

    static View getMenuView(TextViewerActivity activity) {
        return activity.bottomMenuView;
    }

    static CommonDialogHelper getRollingPanel(TextViewerActivity activity) {
        return activity.commonDialog;
    }

    static CommonDialogHelper getLoadingPanel(TextViewerActivity activity) {
        return activity.commonDialog;
    }

    static CommonDialogHelper.Listener getLoadingPanelListener(TextViewerActivity activity) {
        return activity.markListener;
    }

    /** The more menu shows the top menu items; it is made on first use. */
    static ReadSettingPanel getMoreMenu(TextViewerActivity activity) {
        if (activity.settingPanel == null) {
            activity.initTopMenu();
            activity.settingPanel = new ReadSettingPanel(activity.topMenu.getView());
        }
        return activity.settingPanel;
    }

    static void prepareMoreMenu(TextViewerActivity activity) {
        activity.initTopMenu();
    }

    static BrightnessRegulator getChapterMenu(TextViewerActivity activity) {
        return activity.chapterMenu;
    }

    static void setChapterMenu(TextViewerActivity activity, BrightnessRegulator menu) {
        activity.chapterMenu = menu;
    }

    static BrightnessRegulator.BrightnessListener getRechargeCallback(TextViewerActivity activity) {
        return activity.bookMenuListener;
    }

    static View getJumpLayout(TextViewerActivity activity) {
        return activity.jumpPanel;
    }

    static Handler getPositionHandler(TextViewerActivity activity) {
        return activity.uiHandler;
    }

    static Handler getPositionSaveHandler(TextViewerActivity activity) {
        return activity.chapterHandler;
    }

    static Handler getDragHandler(TextViewerActivity activity) {
        return activity.adjustScrollHandler;
    }

    static Handler getAutoScrollHandler(TextViewerActivity activity) {
        return activity.downloadHandler;
    }

    static Handler getAnimHandler2(TextViewerActivity activity) {
        return activity.animHandler2;
    }

    /** Message 0 starts listening, once the chapter has been laid out. */
    static Handler getAutoBuyHandler(final TextViewerActivity activity) {
        if (activity.autoPlayHandler == null) {
            activity.autoPlayHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    setListenMode(activity, true);
                }
            };
        }
        return activity.autoPlayHandler;
    }

    static void refreshPositionButton(TextViewerActivity activity) {
        activity.updateFontButton();
    }

    static void fillCurrentPosition(TextViewerActivity activity, ReadState state) {
        activity.saveReadState(state);
    }

    static void setStateSnapshot(TextViewerActivity activity, ReadState state) {
        activity.saveReadState(state);
    }

    static int getRemainingSeconds(TextViewerActivity activity) {
        return activity.remainingSeconds;
    }

    static void setRemainingSeconds(TextViewerActivity activity, int seconds) {
        activity.remainingSeconds = seconds;
    }

    static void setCountingDown(TextViewerActivity activity, boolean counting) {
        activity.countingDown = counting;
    }

    static void setInitFinished(TextViewerActivity activity, Boolean finished) {
        activity.initFinished = finished;
    }

    static int getAutoBuyState(TextViewerActivity activity) {
        return activity.autoBuyState;
    }

    static void setAutoBuyState(TextViewerActivity activity, int state) {
        activity.autoBuyState = state;
    }

    static boolean isAutoBuyEnabled(TextViewerActivity activity) {
        return activity.autoBuyState != 0;
    }

    static void setPreviewLoading(TextViewerActivity activity, boolean loading) {
        activity.previewFlag = loading;
    }

    static boolean isPreviewShown(TextViewerActivity activity) {
        return activity.textDraw != null && activity.textDraw.isPreviewingState();
    }

    static void setAutoScrollPending(TextViewerActivity activity, boolean pending) {
        activity.autoScrollPending = pending;
    }

    static boolean isRollingActive(TextViewerActivity activity) {
        return activity.isLoading;
    }

    static void setRollingActive(TextViewerActivity activity, boolean active) {
        activity.isLoading = active;
    }

    static void startRolling(TextViewerActivity activity) {
        activity.applyReadSettings();
    }

    static void stopRolling(TextViewerActivity activity) {
        activity.stopRolling();
    }

    static void stopAutoScroll(TextViewerActivity activity) {
        activity.stopAutoScroll();
    }

    static boolean isAutoReadRunning(TextViewerActivity activity) {
        return activity.isLoading;
    }

    static boolean consumeResetFlag(TextViewerActivity activity) {
        return activity.autoPlayFlag;
    }

    static int[] computeScrollPos(TextViewerActivity activity, int scrollTime) {
        return activity.computeScrollParams(scrollTime);
    }

    static void setAutoScrollFlag(TextViewerActivity activity, boolean flag) {
        activity.autoScrollFlag = flag;
    }

    static boolean hasPendingJump(TextViewerActivity activity) {
        return activity.pendingJump;
    }

    static void setPendingJump(TextViewerActivity activity, boolean pending) {
        activity.pendingJump = pending;
    }

    static void jumpPageForward(TextViewerActivity activity, boolean autoScroll, boolean showChapterName, int autoPlayBook, boolean isNeedAnim, boolean forceLoad) {
        activity.navigateToChapter(autoScroll, showChapterName, autoPlayBook, isNeedAnim, forceLoad);
    }

    static void turnPageForward(TextViewerActivity activity, boolean autoScroll, boolean showChapterName, int autoPlayBook, boolean isNeedAnim, boolean forceLoad) {
        activity.navigateToChapter(autoScroll, showChapterName, autoPlayBook, isNeedAnim, forceLoad);
    }

    static void turnPageBackward(TextViewerActivity activity, boolean showChapterName, boolean jumpToEnd, boolean isNeedAnim, boolean forceLoad) {
        activity.switchChapterView(showChapterName, jumpToEnd, isNeedAnim, forceLoad);
    }

    static boolean isSummaryMode(TextViewerActivity activity) {
        return activity.summaryMode;
    }

    static void setSummaryMode(TextViewerActivity activity, boolean summary) {
        activity.summaryMode = summary;
    }

    /** Leaves the summary: the original file is opened again at the current position. */
    static void showFullText(TextViewerActivity activity) {
        activity.reopenWithPath(activity.originalPath);
    }

    static void switchToNightMode(TextViewerActivity activity) {
        activity.switchToNightMode();
    }

    static void switchToDayMode(TextViewerActivity activity) {
        activity.switchToDayMode();
    }

    private void switchToDayMode() {
        readSettings.setDayMode(true);
        onReadBgChanged();
    }

    private void switchToNightMode() {
        readSettings.setDayMode(false);
        onReadBgChanged();
    }

    static void updateProgressViews(TextViewerActivity activity) {
        activity.updateProgressUi();
    }

    static boolean isBottomTipShowing(TextViewerActivity activity) {
        return activity.hintBarEnd != null && activity.hintBarEnd.getVisibility() == View.VISIBLE;
    }

    static void setBottomTipShowing(TextViewerActivity activity, boolean showing) {
        if (activity.hintBarEnd != null) {
            activity.hintBarEnd.setVisibility(showing ? View.VISIBLE : View.GONE);
        }
    }

    static void setBrightnessChanged(TextViewerActivity activity, boolean changed) {
        activity.brightnessChanged = changed;
    }

    static void markAdShown(TextViewerActivity activity) {
        activity.isFirstShow = false;
    }

    static long getBookLength(TextViewerActivity activity) {
        return activity.getChapterFileSize();
    }

    static RangeSeekBar getPercentSeekBar(TextViewerActivity activity) {
        return activity.seekBar;
    }

    static TextView getPercentLabel(TextViewerActivity activity) {
        return activity.pageNumberText;
    }

    static TextView getPageNumberView(TextViewerActivity activity) {
        return activity.pageNumberText;
    }

    static View getPercentPanel(TextViewerActivity activity) {
        return activity.bottomHalfView;
    }

    static ReadProgressHelper getPercentHelper(TextViewerActivity activity) {
        if (activity.readProgressHelper == null) {
            activity.readProgressHelper = new ReadProgressHelper();
        }
        return activity.readProgressHelper;
    }

    static ReadTopMenu getSeekPanel(TextViewerActivity activity) {
        return activity.readTopMenu;
    }

    static ReadTopMenu getBookInfoPanel(TextViewerActivity activity) {
        return activity.readTopMenu;
    }

    static void jumpToPercent(TextViewerActivity activity, float percent) {
        activity.seekToProgress(percent);
    }

    static void setProgressValue(TextViewerActivity activity, float percent) {
        activity.seekToProgress(percent);
    }

    static String getReturnUrl(TextViewerActivity activity) {
        return activity.getPrimevalUrl();
    }

    static boolean isOnlineBook(TextViewerActivity activity) {
        return activity.isNotLocalBook();
    }

    static void setShareTipVisible(TextViewerActivity activity, boolean visible) {
        if (activity.tipTextView != null) {
            activity.tipTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    static ScrollHelper getMessageSource(TextViewerActivity activity) {
        return activity.scrollHelper;
    }

    static void stopAutoPlay(TextViewerActivity activity, int reason) {
        activity.stopAutoPlay();
    }

    /** Ends the auto-play countdown. */
    private void stopAutoPlay() {
        remainingSeconds = 0;
        delayHandler.sendEmptyMessage(1);
    }

    static boolean isSavingProgress(TextViewerActivity activity) {
        return activity.savingProgress;
    }

    static void setListenMode(TextViewerActivity activity, boolean listen) {
        if (listen) {
            activity.startRobotVoice();
        } else {
            activity.stopListening(true);
        }
    }

    static void stopListening(TextViewerActivity activity) {
        activity.stopListening(true);
    }

    static void exitListenMode(TextViewerActivity activity) {
        activity.stopListening(true);
    }

    static void onListenStarted(TextViewerActivity activity) {
        activity.startRobotVoice();
    }

    static void onPlayerClosed(TextViewerActivity activity) {
        activity.hideListenSetting();
    }

    static void onPlayerFinished(TextViewerActivity activity) {
        activity.stopListening(true);
    }

    /** Stops reading aloud; the listening panel is hidden as well when asked. */
    private void stopListening(boolean hidePanel) {
        if (bookPlayer != null && bookPlayer.isActive()) {
            bookPlayer.stop();
        }
        if (hidePanel && textDraw != null) {
            hideListenSetting();
        }
    }

    private boolean isListenMode() {
        return bookPlayer != null && bookPlayer.isListening();
    }

    private void refreshPlayerViews() {
        if (bookPlayer != null) {
            bookPlayer.refreshPlayer();
        }
    }

    static void showChapterName(TextViewerActivity activity, boolean show) {
        activity.chapterNameShown = show;
        activity.refreshStatePanel();
    }

    static int getFinishAction(TextViewerActivity activity) {
        return activity.listenState;
    }

    /** Several chapters after the current one are preloaded. */
    static void preloadChapters(TextViewerActivity activity, BookChapterInfo info, ReadChapterViewModel model, int flags, int count) {
        for (int i = 1; i <= count; i++) {
            ChapterPreloader.preload(activity.archivePath, info.chapterIndex + i, model, activity);
        }
    }

    static void applyThemeChange(TextViewerActivity activity, boolean refresh) {
        activity.applyThemeColors();
    }

    static void applyLayoutChange(TextViewerActivity activity, boolean refresh) {
        activity.refreshPages();
    }

    static void reloadPages(TextViewerActivity activity, boolean keepPosition) {
        activity.refreshPages();
    }

    static void showTopBar(TextViewerActivity activity) {
        activity.showJumpTop();
    }

    static void showBottomBar(TextViewerActivity activity) {
        activity.showJumpPanel(MODE_JUMP_END);
    }

    static void hideTopBar(TextViewerActivity activity) {
        activity.hideJumpTop();
    }

    private void showEndJumpPanel() {
        if (hintBarEnd != null && hintBarEnd.getVisibility() != View.VISIBLE) {
            hintBarEnd.setVisibility(View.VISIBLE);
            findViewById(R.id.jumpi_end).setVisibility(View.VISIBLE);
            findViewById(R.id.jumpother_end).setEnabled(true);
            findViewById(R.id.jumpi_end).setEnabled(true);
            hintBarEnd.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show_anim));
        }
    }

    static void setJumpPanelVisible(TextViewerActivity activity, boolean visible) {
        activity.isDownloading = visible;
    }

    static NoteMenuWindow getGesturePopup(TextViewerActivity activity) {
        return activity.noteHelper;
    }

    static void showSpeedTip(TextViewerActivity activity) {
        activity.announceScrollState(true);
    }

    static int getPreviousScrollMode(TextViewerActivity activity) {
        return activity.lastPageMode;
    }

    static void handleNextClick(TextViewerActivity activity) {
        activity.onNextChapterClick();
    }

    static TextPanelHolder getTtsEngine(TextViewerActivity activity) {
        return activity.bookPlayerHolder;
    }

    static DragGridView getMenuContainer(TextViewerActivity activity) {
        return activity.chapterGrid;
    }

    static MenuAdapter getMenuAdapter(TextViewerActivity activity) {
        return activity.chapterMenuHelper;
    }

    static MenuAdapter getMenuPanel(TextViewerActivity activity) {
        return activity.chapterMenuHelper;
    }

    static void showChapterListPanel(TextViewerActivity activity) {
        activity.launchContentRead();
    }

    static void setCommentVisible(TextViewerActivity activity, boolean visible) throws Throwable {
        activity.requestCommonInterface(visible);
    }

    static void postComment(TextViewerActivity activity, String comment) {
        activity.notifyCommonInterface();
    }

    static void hideNoteDialog(TextViewerActivity activity) {
        if (activity.noteHelper != null && activity.noteHelper.isShowing()) {
            activity.noteHelper.dismiss();
        }
    }

    static void clearPendingState(TextViewerActivity activity) {
        activity.cancelPendingTask();
    }

    static void reloadCurrentChapter(TextViewerActivity activity) {
        activity.reloadChapter();
    }

    static String getPageSourceParam(TextViewerActivity activity) {
        return activity.readFrom;
    }

    static void setExitByBack(TextViewerActivity activity, boolean byBack) {
        activity.exitByBack = byBack;
    }

    static void setScrollStyle(TextViewerActivity activity, int style) {
        activity.pendingOffset = style;
    }

    static int getScrollStyle(TextViewerActivity activity) {
        return activity.pendingOffset;
    }

    static void setScrollStyleApplied(TextViewerActivity activity, boolean applied) {
        activity.scrollStyleApplied = applied;
    }

    static BookStateHelper getReadCommonHelper(TextViewerActivity activity) {
        return activity.bookStateHelper;
    }

    static void refreshPageState(TextViewerActivity activity) {
        activity.refreshReadView();
    }

    static void clearHideRunnable(TextViewerActivity activity, Runnable runnable) {
        activity.hideRunnable = runnable;
    }

    static WaterMarkPaintHelper getPageState(TextViewerActivity activity) {
        return activity.mWaterMarkHelper;
    }

    static void handleChapterError(TextViewerActivity activity, int flags, int tryTime) {
        activity.retryBuyStatus(flags, tryTime);
    }

    static void onScoreDataLoaded(TextViewerActivity activity, BookChapterInfo info) {
        activity.notifyChapterChanged(info);
    }

    static void setHasRobot(TextViewerActivity activity, Boolean hasRobot) {
        activity.hasRobot = hasRobot;
    }

    static void retryPreviewLoad(TextViewerActivity activity, BookChapterInfo info, int count) {
        activity.ensurePreviewLoaded(info, count);
    }

    static void retryScoreLoad(TextViewerActivity activity, BookChapterInfo info, int retryCount) {
        activity.loadResponse9085(info, retryCount);
    }

    static void retryChapterScore(TextViewerActivity activity, BookChapterInfo info, ChapterScoreLoader.ScoreCallback callback, int retryCount) {
        activity.loadChapterScore(info, callback, retryCount);
    }

    static void scheduleChapterLoad(TextViewerActivity activity, BookChapterInfo info, int tryTimes) {
        activity.loadChapterWithRetry(info, tryTimes);
    }

    static void applyScoreChapter(TextViewerActivity activity, BookChapterInfo info, Response9085Data data) {
        activity.updateResponse9085(info, data);
    }

    static void runBuyCanceled(TextViewerActivity activity) {
        activity.dismissLoading(false);
    }

    static void runBuyChaptersFromAd(TextViewerActivity activity, BookChapterInfo info, ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd> chapters, int retryCount) {
        activity.checkChapterExpire(info, chapters, retryCount);
    }

    static void retryChapterExpireCheck(TextViewerActivity activity, BookChapterInfo info, ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd> chapters, int retryCount) {
        activity.checkChapterExpire(info, chapters, retryCount);
    }

    static void onBuyChaptersFromAd(TextViewerActivity activity, BookChapterInfo info, ArrayList<GetBuyChaptersInfoResponse.BuyChapterFromAd> chapters) {
        activity.loadBuyChapters(info, chapters);
    }

    static void onBuyDataReady(TextViewerActivity activity) {
        activity.reloadChapter();
    }

    static void runScheduledRefresh(TextViewerActivity activity) {
        activity.refreshPages();
    }

    static void applyLoadedChapter(TextViewerActivity activity, BookChapterInfo info, ChapterPageManager.PageState state) {
        activity.updateChapterState(info, state);
    }

    static void refreshAfterChapterLoad(TextViewerActivity activity) {
        activity.refreshAdPanel();
    }

    static void onChapterListLoaded(TextViewerActivity activity, BookChapterInfo info) {
        activity.scheduleShowChapterInfo(info);
    }

    static void onChaptersReloaded(TextViewerActivity activity) {
        activity.refreshChapterViews();
    }

    static void onChapterListReady(TextViewerActivity activity, ReadChapterViewModel model) {
        activity.cacheChapterInfo();
    }

    static void prepareFullBookPopup(TextViewerActivity activity) {
        if (activity.contentPopupManager == null) {
            activity.contentPopupManager = new ContentPopupManager(activity);
        }
    }

    static void updateBookTitle(TextViewerActivity activity) {
        activity.refreshStatePanel();
    }

    /** A book found on the shelf needs no add-to-shelf offer. */
    static void setShowAddShelf(TextViewerActivity activity, boolean show) {
        activity.isFavorite = !show;
    }

    static void retryFillChapterInfo(TextViewerActivity activity, BookChapterInfo info, boolean delay) {
        activity.fillChapterInfo(info, delay);
    }

    static String getBookTitle(TextViewerActivity activity) {
        return activity.getShareFileName();
    }

    /**
     * The parsed file's chapter is laid out and shown once, by MSG_CHAPTER_INIT, sent before this
     * (a second layout would lose the jump's offset, reset after the first).
     */
    static void onChapterInfoReady(TextViewerActivity activity) {
    }

    static void handleBannerEvent(TextViewerActivity activity) {
        activity.refreshBanner();
    }

    static void setPageListener(TextViewerActivity activity, PageEventMonitor monitor) {
        activity.pageEventMonitor = monitor;
    }

    static PageEventMonitor getPageListener(TextViewerActivity activity) {
        return activity.pageEventMonitor;
    }

    static void setPendingRefresh(TextViewerActivity activity, boolean pending) {
        activity.pendingRefresh = pending;
    }

    static void onFirstIdle(TextViewerActivity activity) {
        activity.fetchReadInfo();
    }

    static void handleResponse(TextViewerActivity activity, Response_500431 response) {
        activity.applyReadTaskData(response);
    }

    static void exitReading(TextViewerActivity activity) {
        activity.handleCloseLinkAndFinish();
    }

    static Runnable getPendingExitTask(TextViewerActivity activity) {
        return activity.pendingRunnable2;
    }

    static int getCurrentPageIndex(TextViewerActivity activity) {
        return activity.getPlayerState();
    }

    static void runSetLocked(TextViewerActivity activity, boolean locked) {
        activity.isMenuLocked = locked;
    }

    static void editOldNote(TextViewerActivity activity) {
        activity.addCurrentNote();
    }

    static void updateChapterBuyType(TextViewerActivity activity, int chapterIndex, int buyType) {
        activity.loadChapter(chapterIndex, buyType, null);
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private boolean isFromExternal() {
        return getIntent() != null && getIntent().getData() != null;
    }

    private void showSettingPanel(boolean font) {
        if (settingController != null) {
            if (font) {
                settingController.showFontPopup();
            } else {
                settingController.showReadSettingPopup();
            }
        }
    }

    private void showBrightnessPanel() {
        if (chapterMenu != null) {
            chapterMenu.showPanel();
        }
    }

    private ReadChapterViewModel getChapterViewModel() {
        return getReadChapterViewModel();
    }

    private void addIdleTask(MessageQueue.IdleHandler task) {
        addIdleHandlerSafely(task);
    }

    /** The menu views of the layout are looked up and their listeners set. */
    private void initPanels() {
        mainHandler = handler;
        bottomMenuView = findViewById(R.id.tool);
        initViews();
        bottomBar = bottomView;
        bookInfoPanel = readTopMenu;
        fontButton = revokeButton = bottomBackHalf;
        thumbResultHandler = downloadHandler;
        readerMenu = new ReaderMenu(findViewById(R.id.read_comment_rl), (TextView) findViewById(R.id.comment_count));
    }

    /** The jump bars and the handlers of the page view, set before the first chapter is shown. */
    private void initTextDraw() {
        warehouse = pageWarehouse = chapterWarehouse;
        topView = findViewById(R.id.hintbar_head);
        hintBarEnd = findViewById(R.id.hintbar_end);
        textDraw.setHistoryHandler(chargeHandler);
        textDraw.setDrawFinishHandler(animHandler);
        textDraw.setToolControlHandler(animHandler2);
        textDraw.setAdjustScrollHandler(adjustScrollHandler);
    }

    /** The page view shows the auto-scroll state while the scroll loop runs. */
    private void setLoadingIndicator(boolean running) {
        if (textDraw != null) {
            textDraw.setRollingShow(running);
        }
    }

    private boolean isSupportEnabled() {
        return textDraw != null && textDraw.isRollingSupported();
    }

    private void initListenState() {
        bookStateHelper = new BookStateHelper(findViewById(R.id.LinearLayoutListener));
    }

    /** The pending half-screen buy is offered. */
    private void showBuyDialog() {
        if (pageCacheHelper != null) {
            showHalfScreenBuy(pageCacheHelper, true);
        }
    }

    /** A chapter counts as paid when its full text is there, not a preview. */
    private boolean isChapterPaid() {
        BookChapterInfo info = getCurrentChapterInfo();
        return info != null && !info.hasPreview();
    }

    /**
     * Another file is opened in this screen only for listening; for reading it gets a new screen,
     * since the file-turn paths of ViewerActivity finish this one after opening it.
     */
    private boolean canOpenInViewer(int autoPlayBook) {
        return autoPlayBook != 0;
    }

    private void unregisterObservers() {
        ReadUtilsHolder.unregister(this);
        GoogleRechargeObservable.getInstance().deleteObserver(this);
        ColdStartAdManager.INSTANCE.removeListener(advertiseHolder);
    }

    private void toggleReadMenu() {
        if (bottomMenuView != null && bottomMenuView.getVisibility() == View.VISIBLE) {
            hideBottomPanels();
        } else {
            showToolMenu();
        }
    }

    @Override
    public void onRechargeResult(GoogleRechargeObservable.GoogleResult result) {
        onGoogleRecharge(result);
    }

    @Override
    public void onRechargeCancel() {
        dismissLoading(false);
    }

    /** The percent entry is closed: its keyboard goes away. */
    private void hidePercentInput() {
        if (inputEdit != null) {
            UiUtils.hideKeyboard(inputEdit);
        }
    }

    /** Long press selects text; not while the book is read aloud or scrolls by itself. */
    public boolean isLongPressDisabled() {
        return isListenMode() || isLoading;
    }

    @Override
    public boolean isDayMode() {
        return ReadSettings.getInstance().isDayMode();
    }

    /** Reader commands sent through TextReadReceiver. */
    public void invalidateText() {
        refreshPages();
    }

    public void invalidateTextOnly() {
        if (textDraw != null) {
            invalidateTextDraw();
        }
    }

    public void requestTextLayout() {
        if (textDraw != null) {
            textDraw.requestLayout();
        }
    }

    /** The chapter was locked: it is loaded again as it now is. */
    public void lockChapter(BookChapterInfo info) {
        retryChapter(info);
    }

    public void reloadLockedChapter(int refreshType) {
        reloadChapter();
    }

    /** Chapters were unlocked by a reward: the bought list and the current chapter are loaded again. */
    public void onChapterReward() {
        getReadChapterViewModel().fetchBuyChapters();
        reloadChapter();
    }

    /** The fetched preview of a chapter is shown in this reader. */
    public void openPreviewFile(String filePath) {
        reopenWithPath(filePath);
    }

    /** The settings switched the day or night scheme. */
    public void topBackListener(boolean isDayMode) {
        switchDayMode(isDayMode);
    }
}
