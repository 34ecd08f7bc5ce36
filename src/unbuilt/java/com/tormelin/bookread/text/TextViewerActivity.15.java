package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.MessageQueue;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.fenberen.pay.base.GoogleRechargeObservable;
import com.tormelin.advertise.app.AdAppInitializer;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.advertise.app.ColdStartAdManager;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.read.Response_500431;
import com.tormelin.bookread.R;
import com.tormelin.bookread.ReadingSession;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.common.BookMenuPopup;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.common.LoadingPanel;
import com.tormelin.bookread.common.PageEventMonitor;
import com.tormelin.bookread.common.ReaderViewHelper;
import com.tormelin.bookread.lib.bookplayer.BookPlayer;
import com.tormelin.bookread.lib.bookplayer.PlayerListener;
import com.tormelin.bookread.lib.readfile.CharOffsetReader;
import com.tormelin.bookread.lib.util.LogUtil2;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.returnpush.ReturnPushManager;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.advertise.GiftGroupController;
import com.tormelin.bookread.text.advertise.ReadAdHelper;
import com.tormelin.bookread.text.advertise.ReadTaskController;
import com.tormelin.bookread.text.readfile.ChapterLoadListener;
import com.tormelin.bookread.text.readfile.PayParaView;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.DisplayInfo;
import com.tormelin.bookread.text.textpanel.ReadBookHolder;
import com.tormelin.bookread.text.textpanel.ReadPanelHelper;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.bookread.text.textpanel.WaterMarkPaintHelper;
import com.tormelin.bookread.text.warehouse.ChapterPageManager;
import com.tormelin.bookread.text.warehouse.ReaderCache;
import com.tormelin.bookread.text.warehouse.WarehouseListener;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.bookread.util.ReadUtilsHolder;
import com.tormelin.bookread.viewmodel.factory.ReadChapterViewModelFactory;
import com.tormelin.common.data.ContextObjectPoolCenter;
import com.tormelin.common.data.ObjectFactory;
import com.tormelin.common.data.ObjectFactoryDefaults;
import com.tormelin.common.recharge.RechargeHelper;
import com.tormelin.commonlib.CommonConfig;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.AppConfig;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.content.response.ReadPageActivityInfo;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.activity.ActivityTimerTask;
import com.tormelin.frame.activity.DayModeHost;
import com.tormelin.frame.inflate.AsyncViewStub;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Observer;
import java.util.Timer;

/**
 * Text reading screen. It wires the page renderer, the chapter page cache, the catalog drawer,
 * playback, ads and recharge, and receives their callbacks.
 */
public class TextViewerActivity extends ViewerActivity implements WarehouseListener, PageBackground.ReadBgListener,
		ChapterLoadListener, ReadUtilsHolder.ReadUtilsListener, Observer, AdAppTracker.AdCallback, ReadMenuListener,
		DayModeHost, ChargeBuyNowCallback {

	public static final String KEY_MARK_BOOK_ID = "markBookId";

	private static final boolean DEBUG = CommonConfig.DEBUG;

	public static final int CHAPTER_NONE = -5;

	public final static int MODE_DEFAULT = 1;

	/**
	 * MODE_AUTO_PLAY is 2 and MODE_AUTO_SCROLL is 2 + 2 = 4.
	 */
	public final static int MODE_AUTO_PLAY = MODE_DEFAULT + 1;

	public final static int REQUEST_PAY = 10;

	public final static int REQUEST_JUMP = 12;

	public final static int MODE_AUTO_SCROLL = MODE_AUTO_PLAY + 2;

	public static final int REQUEST_LOGIN2 = 11111;

	public static final int REQUEST_CODE_1112 = 1112;

	public static final int REQUEST_SHARE = 11121;

	private HttpHelper httpHelper;

	private Handler downloadHandler;

	public TextDraw textDraw = null;

	private TextPanel mReadPanel;

	/**
	 * 根布局
	 */
	private RelativeLayout rootLayout = null;

	BookChapterController flowController;

	CatalogDrawerHelper chapterListener;

	/**
	 * volatile, because the loading flag may be read from threads other than the one that sets it.
	 */
	private volatile boolean isLoading = false;

	private TextView chapterPercentText = null;

	private View bottomMenuView = null;

	private float brightnessValue = 0.0f;

	private Animation bottomMenuShowAnim = null;

	private Animation fadeOutAnim = null;

	private LinearLayout mBottomPanel;

	private View hintBarEnd = null;

	private boolean isFirstOpen = false;

	private CharOffsetReader bookFile = null;

	private ImageView fontButton;

	private boolean isAutoPaging = false;

	private Bundle savedState = null;

	private Bundle mRestoredState = null;

	private boolean mIsLoadingChapter = false;

	private long bitmapOperationCount = 0;

	ChapterPageManager chapterWarehouse;
	ReaderCache contentWarehouse;

	ChapterPager chapterLoader;

	private String currentBookId;

	private LinearLayout.LayoutParams bottomLayoutParams = null;

	private BookPlayer bookPlayer = null;

	public int pageMode = 0;

	private Boolean autoPlayFlag2 = Boolean.FALSE;

	private Timer hideTimer;

	public int listenState;

	private boolean isAudioWaiting = false;

	private boolean isNoteShowing = false;

	public boolean isBookmarked = false;

	protected int chapterIndex2;

	private boolean isPaused = false;

	ReadSettings readSettings;

	public boolean autoScroll2;

	private long lastScrollTime;

	private ReadPanelHelper bookPlayerHolder;

	private ReadPanelHelper.Listener mTextPanelListener;

	private ReturnPushManager returnPushHelper;

	private ReadAdHelper adHelper;

	private boolean isBookOpened;

	public PhoneStateReceiver mPhoneStateListener;

	private boolean isBookLoading;

	private ActivityTimerTask mBackPressHandler;

	private WaterMarkPaintHelper mWaterMarkHelper;

	GiftGroupController adBanner2;

	private ReadingTimeAccumulator readingTimer;

	private ReadTaskController adController;

	private ReadChapterViewModelFactory mViewModelFactory;

	private String mDirectionalTaskName;

	private boolean isFirstLoadPending;

	private ReadingExitPopupManager adHelper2;

	TextViewBannerHolder bannerHolder;

	public static Bundle pendingBundle;

	private BroadcastReceiver actionReceiver;

	private BrightnessRegulator chapterMenu;

	private DialogInterface.OnClickListener dialogClickListener;

	Handler mainHandler;

	private View.OnClickListener viewClickListener;

	PlayerListener mPlayerListener;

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
			LogUtil2.d("creating....................");
		}

		httpHelper = HttpHelper.Companion.getInstance();

		// The theme must be set before super.onCreate and before any view is inflated, or the
		// inflated views will not use it.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		super.onCreate(savedInstanceState);
		// Only the Context overload builds a view; the no-arg create returns null. The view is
		// inflated without a parent, so no parent layout params are applied.
		ContextObjectPoolCenter.register(this, PayParaView.class, new ObjectFactory() {
			@Nullable
			@Override
			public PayParaView create() {
				return null;
			}

			@Nullable
			@Override
			public PayParaView create(Context context) {
				return (PayParaView) LayoutInflater.from(context).inflate(R.layout.layout_chapter_pay, null);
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
			ReaderViewHelper.prepare(contentView);
		} catch (Exception e) {
			LogUtil2.d(e);
			try {
				contentView = View.inflate(this, R.layout.textbrowser, null);
				ReaderViewHelper.prepare(contentView);
			} catch (Exception e1) {
				LogUtil2.d(e1);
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
			public void onChapterRead(ReaderLaunch.ReaderLaunchParams params) {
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
		chapterLoader = new ChapterPager(this);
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
		bookPlayerHolder = new ReadPanelHelper(this);
		bookPlayerHolder.setListener(mTextPanelListener);
		onResumeReading();

		// 以下初始化推迟到主线程空闲时执行
		addIdleTask(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				if (isDestroyed() || isFinishing()) {
					return false;
				}
				try {
					setBookMenuConfig(TextViewerActivity.this, BookMenuPopup.create(TextViewerActivity.this));
					getBookMenuConfig(TextViewerActivity.this).setListener(getPopupListener(TextViewerActivity.this));
					getBookMenuConfig(TextViewerActivity.this).attach(getJumpLayout(TextViewerActivity.this));
					setChapterMenu(TextViewerActivity.this,
							BrightnessRegulator.create(TextViewerActivity.this, getRootFrame(TextViewerActivity.this)));
					getChapterMenu(TextViewerActivity.this).setListener(getRechargeCallback(TextViewerActivity.this));
					setLoadingPanel(TextViewerActivity.this,
							LoadingPanel.create(TextViewerActivity.this, getRootFrame(TextViewerActivity.this)));
					getLoadingPanel(TextViewerActivity.this).setListener(getLoadingPanelListener(TextViewerActivity.this));
				} catch (Throwable th) {
					LogUtil2.d(th);
				}
				return false;
			}
		});

		registerScreenReceiver();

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
		adController = new ReadTaskController(this, readTaskStub, readSpecialTaskStub);

		// The factory must exist before the chapter view model is observed and before ReadAdHelper
		// asks for it.
		mViewModelFactory = createViewModelFactory();
		observeChapterViewModel();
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
				setAdHelper(TextViewerActivity.this, new ColdStartAdManager.Listener() {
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
							ReadChapterData.BookChapterCache cache =
									(ReadChapterData.BookChapterCache) getChapterViewModel().getChapterCache().getValue();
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

}
