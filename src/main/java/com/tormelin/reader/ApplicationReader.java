/*
 * Sets up the reader app process by process: attachBaseContext wires error and ANR reporting
 * through ShennongCore and HackerUtil, and onCreate fills shared statics, installs a main-looper
 * crash filter, then works out whether it runs in the main process, a ':web' process or another
 * one. Main-process setup is initProcess called with true, guarded by a static flag so its body
 * runs once per process. Other processes call initProcess(false) from onCreate and get only
 * language loading, navigation-bar defaults and the GDPR provider. Deferred work reaches
 * AppInitializer.initDelayed through the static main-thread handler and MSG_INIT_DELAYED. The
 * statics instance, appContext and mainProcess are written early and read by later steps, so the
 * order of these calls matters.
 */
package com.tormelin.reader;

import prefs.PreferenceStore;
import settings.SettingsStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Configuration;

import com.airbnb.lottie.model.LottieCompositionCache;
import com.alibaba.fastjson.JSONObject;
import com.cd.ads.AdsCanary;
import com.cd.anr.checker.AnrChecker;
import com.cd.hacker.HackerMonitor;
import com.cd.hacker.util.HackerUtil;
import com.fenberen.pay.base.PayInstanceManager;
import com.fenberen.push.base.PushInstanceManager;
import com.fenberen.push.base.PushManager;
import com.fenberen.push.base.PushMessage;
import com.tormelin.AppScope;
import com.tormelin.ContextUtils;
import com.tormelin.advertise.AdConfig;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.advertise.GdprConsentProvider;
import com.tormelin.advertise.app.AdvertiseAppInit;
import com.tormelin.analytics.AnalyticsListener;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.text.TextPreloader;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.common.ActivityHooks;
import com.tormelin.common.data.ObjectFactory;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.common.modelInterfaceImpl.ModelStateObserver;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.AppInitializer;
import com.tormelin.commonlib.CommonLib;
import com.tormelin.commonlib.NotificationHelper;
import com.tormelin.commonlib.common.ActionHelper;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.ChannelUtil;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.commonlib.common.ContextHelper;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionRegistry;
import com.tormelin.commonlib.ndaction.NdActionRunner;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.common.ActivityUtils;
import app.config.AppConfig;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.resource.dynamic.ErrorReporter;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.desk.AppCoroutines;
import com.tormelin.extend.Utils;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.ActivityLifeManager;
import com.tormelin.frame.activity.ActivityLifeProvider;
import com.tormelin.frame.kotlin.KotlinUtils;
import com.tormelin.PageProvider;
import com.tormelin.net.NetClient;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.reader.activity.GuideActivity;
import com.tormelin.reader.ndaction.RechargeCoinNdAction;
import com.tormelin.reader.ndaction.ToInWebNdAction;
import com.tormelin.reader.utils.DebugLog;
import com.tormelin.reader.utils.LanguageLoader;
import com.tormelin.reader.utils.LanguageSwitcher;
import com.tormelin.reader.view.header.CustomRefreshHeader;
import com.tormelin.reader.welfare.WelfareInit;
import com.tormelin.resource.dynamic.DynamicResourceInit;
import com.tormelin.shennong.ShennongCore;
import com.tormelin.shennong.config.SnServerConfig;
import com.tormelin.shennong.trace.IReportCallback;
import com.tormelin.ump.UmpHelper;
import com.tormelin.unit.UnitManager;
import com.knightboot.spwaitkiller.SpWaitKiller;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.matrix.trace.MatrixPlugins;
import com.tencent.matrix.trace.tracer.SignalAnrTracer;
import com.tencent.matrix.util.MatrixLog;
import com.tencent.matrix.util.MatrixUtil;
import com.tencent.matrix.util.StackUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import kotlinx.coroutines.CoroutineScope;
import chat.ChatEventBus;
import push.PushReceiver;
import imageloader.ImageLoader;
import router.ActivityRouter;

/**
 * Serves as the process's Application, hands out the activity life manager as an
 * ActivityLifeProvider, and gives WorkManager its configuration on demand.
 */
public class ApplicationReader extends Application implements ActivityLifeProvider, Configuration.Provider {

    /**
     * Same object as sApplication; read through getInstance by the startup tasks and saveConfigs.
     */
    private static ApplicationReader instance;
    /** The application, set first thing in onCreate. */
    public static ApplicationReader sApplication;
    /**
     * Starts as the application itself in onCreate; in the main process initProcess swaps it for
     * the context returned by DynamicResourceInit.wrapApplication when that is non-null, and the
     * later setup steps receive that wrapped context.
     */
    public static Context appContext;
    /**
     * Makes initProcess run its body at most once per process; it is set before any work, so a
     * second call returns at once even if the first threw part-way.
     */
    private static boolean initialized = false;

    /**
     * Created and registered only in the main process, so getLifeManager returns null in any other
     * process.
     */
    private ActivityLifeController activityLifeController;

    /**
     * Written by the first onCreate task from the process name; false until then, and forced to
     * true if the name cannot be read. initPush does nothing while it is false.
     */
    public static boolean mainProcess;
    /**
     * True only for a process named as the package plus ':web'; set by the same task as
     * mainProcess.
     */
    private boolean webProcess = false;

    static ApplicationReader getInstance() {
        return instance;
    }

    /**
     * The what code of the message that triggers AppInitializer.initDelayed.
     */
    public static final int MSG_INIT_DELAYED = 1023;

    /**
     * Runs on the main looper. Only a message with MSG_INIT_DELAYED and an Application in obj
     * starts delayed init; any other message gets just the default handling.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_INIT_DELAYED && msg.obj instanceof Application) {
                AppInitializer.initDelayed();
            }
        }
    };

    /**
     * In the main process this runs on a NetExecutor thread, after LanguageLoader.load has been
     * tried.
     */
    static void initBase(Application application) {
        initSdk(application);
    }

    /**
     * NetClient is given the host from resources in every case, but is started only when AppConfig
     * says networking is enabled.
     */
    private void initNetConfig() {
        NetClient.init(this.getResources().getString(R.string.net_host));

        if (AppConfig.getInstance().isNetEnabled()) {
            NetClient.start();
        }
    }

    /**
     * Does nothing below API 26. The channel id is the package name and its user-visible name is
     * the new_chapter string; a failure in createNotificationChannel is logged rather than thrown.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.ensureReady();

            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            String name = getPackageName();
            Context context = getApplicationContext();
            String description = context.getString(R.string.new_chapter);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(name, description, importance);
            // The description is left empty; the channel's visible text comes from the name above.
            channel.setDescription("");
            channel.setShowBadge(true);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            try {
                notificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }
    }

    /**
     * A failure while building the page provider is swallowed, leaving CommonConfig.pageProvider
     * as it was, and the settings store is still set.
     */
    private static void initSdk(Application application) {
        try {
            CommonConfig.pageProvider = PageProvider.create(application);
        } catch (Throwable throwable) {
        }

        SettingsStore.set(CommonLib.getSettings());
    }

    /**
     * Sets refresh-layout defaults first, then NavigationBar defaults: visible, a 21 dp back area
     * converted to pixels for the current density, and a back click that finishes the activity
     * holding the view.
     */
    private void initNavigationBar() {
        this.initRefreshLayout();
        NavigationBar.sDefaultVisible = true;
        NavigationBar.sDefaultBackWidth = DensityUtils.dpToPx(21.0F);
        NavigationBar.sDefaultClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context may be a wrapper, so the activity is searched for; if none is
                // found the click does nothing.
                Activity activity = ContextUtils.findActivity(v.getContext());
                if (null != activity) {
                    activity.finish();
                }
            }
        };
    }

    /**
     * The caller passes whether this is the main process; the call in onCreate passes false.
     */
    public static void initProcess(boolean isMainProcess) {

        if (initialized) {
            return;
        }

        initialized = true;

        // instance must already be set by onCreate, since every step below uses it.
        ApplicationReader application = instance;

        if (isMainProcess) {
            initPush(application);

            PayInstanceManager.INSTANCE.initPayInstance(application);

            UmpHelper.INSTANCE.init(application);

            try {
                // Limits Lottie's composition cache to 5 entries; a failure is reported and setup
                // goes on.
                LottieCompositionCache.getInstance().resize(5);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }

            ResourceConfig resourceConfig = new ResourceConfig();
            // Dynamic resources start with an empty list and the app's locale list, and get
            // ThreadHelper's executor, which onCreate set to run commands on the main thread.
            DynamicResourceInit.init(application, new ArrayList<>(), resourceConfig, ActivityUtils.getLocales(application));
            DynamicResourceInit.setExecutor(ThreadHelper.getExecutor());
            LanguageSwitcher.init(application);
            // The wrapped context replaces appContext only when one is returned, so CommonLib,
            // CommonConfig and ContextHelper below all see the wrapped one when present.
            Context app = DynamicResourceInit.wrapApplication(application);
            if (app != null) {
                appContext = app;
            }
            initCommonContext(appContext);

            SpWaitKiller.builder(application).build().work();

            //创建通知栏
            application.createNotificationChannel();
            // Debug mode is forced off once the notification channel exists.
            CommonLib.debugMode = false;

            ContextHelper.init(appContext);
            CommonInterfaceManager.INSTANCE.registStateObserver(1, new ModelStateObserver());
            // Reads the privacy-agreement flag from the 'setting_dialog' prefs, false when it was
            // never stored.
            boolean hasAgree = PreferenceStore.INSTANCE.getPrefs("setting_dialog", 0).getBoolean("hasAgreePrivacyOnDialog", false);
            // When the need_permission boolean is false, analytics, PrivacyHelper and the delayed
            // init wait for that agreement; when it is true they start at once. For example
            // need_permission false with hasAgree false skips all three in this call.
            if (!ResourceUtil.getBoolean(R.bool.need_permission)) {
                if (hasAgree) {
                    AnalyticsReporter.init(application);
                    PrivacyHelper.init(application);
                    // Message.obtain fills what and obj, so the handler's Application check
                    // passes; the message is handled about 1000 ms later.
                    Message message = Message.obtain(handler, MSG_INIT_DELAYED, application);
                    handler.sendMessageDelayed(message, 1000);
                }
            } else {
                AnalyticsReporter.init(application);
                PrivacyHelper.init(application);
                Message message = Message.obtain(handler, MSG_INIT_DELAYED, application);
                handler.sendMessageDelayed(message, 1000);
            }

            application.initNetConfig();

            SetupInit.init(application);

            TextPreloader.init();

            AdvertiseAppInit.init();

            // Lets the action registry build recharge actions: each argument goes into the
            // matching builder field and the built string is returned.
            NdActionRegistry.setRechargeActionCreator(new NdActionRegistry.RechargeActionCreator() {
                @Override
                public String create(int code, int id, int money, String shopItemId, String itemId, String couponId,
                        String paySource, String customData) {
                    RechargeCoinNdAction.Builder builder = new RechargeCoinNdAction.Builder();
                    builder.setCode(code).setConfigId(id).setMoney(money).setShopItemId(shopItemId).setItemId(itemId)
                            .setCouponId(couponId).setPaySource(paySource).setCustomData(customData);
                    return builder.build();
                }
            });

            // UnitManager is handed NetExecutor::getExecutor as a method reference rather than one
            // executor instance.
            UnitManager.getInstance().register(application, NetExecutor::getExecutor);

            // Analytics errors are forwarded as error reports.
            AnalyticsRegistry.getInstance().register(new AnalyticsListener() {
                @Override
                public void onError(String msg) {
                    AnalyticsReporter.reportError(msg);
                }
            });

            ActionRouter.setExecutor(new ActionRouter.ActionExecutor() {
                @Override
                public void openUrl(Activity activity, String url) {
                    // The executor itself goes to ActionHelper along with the activity and url.
                    ActionHelper.openUrl(this, activity, url);
                }

                @Override
                public void openUrlWithHandler(Activity activity, String url, ActionHandler handler) {
                    // A null or empty url does nothing.
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            String destAction = null;

                            // 'ndaction:' urls run as they are; any url starting with 'http',
                            // https included, is wrapped as an in-app web action; any other scheme
                            // leaves destAction null and nothing runs. For example an https
                            // address is wrapped while a 'tel:' one is dropped.
                            if (url.startsWith("ndaction:")) {
                                destAction = url;
                            } else if (url.startsWith("http")) {
                                destAction = ToInWebNdAction.createAction(url);
                            }

                            if (!StringUtil.isEmpty(destAction)) {
                                // Only the action string and the handler are passed; the other
                                // three arguments are null.
                                NdActionRunner.from(activity).execute(null, destAction, null, handler, null);
                            }
                        } catch (Exception e) {
                            // Failures while building or running the action are logged, not
                            // thrown.
                            LogUtils.logError(e);
                        }
                    }
                }

            });

            // Language loading and base SDK init run off the main thread; a language-load failure
            // is reported but does not stop initBase.
            NetExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LanguageLoader.load(application);
                    } catch (Throwable e) {
                        ErrorReporter.report(e);
                    }
                    ApplicationReader.initBase(application);
                }
            });

            // This runs on the calling thread right after the background task is queued, so it
            // does not wait for that task.
            WelfareInit.init();
        } else {
            // Other processes load languages on the calling thread and skip push, pay, analytics,
            // networking and the rest of the main-process setup.
            try {
                LanguageLoader.load(application);
            } catch (Throwable e) {
                ErrorReporter.report(e);
            }
        }

        // Both branches reach here, so navigation and refresh defaults and the GDPR provider are
        // set in every process that runs this body.
        application.initNavigationBar();

        AdvertiseFactory.setGdprProvider(new GdprConsentProvider() {
            @Override
            public boolean isConsentRequired() {
                // Reports consent as required exactly when UmpHelper says no consent form needs
                // showing.
                return !UmpHelper.INSTANCE.needShowConsent();
            }

            @Override
            public boolean getGDPRResult() {
                // Passes through UmpHelper's accepted state.
                return UmpHelper.INSTANCE.isGdprAccepted();
            }
        });
    }

    /**
     * Runs from attachBaseContext, before onCreate and before the process type is known, so it
     * runs in every process.
     */
    private static void initReporting(Application application) {
        // ShennongCore gets the application, channel '2' and the package name; its events reach
        // AnalyticsReporter through the callback below.
        ShennongCore.getInstance()
                .setApplication(application)
                .setChannel("2")
                .setPackageName(application.getPackageName())
                .setReportCallback(new IReportCallback() {
                    @Override
                    public int getAdType() {
                        return AdConfig.getAdType();
                    }

                    // Reads AnalyticsReporter's static initialized flag directly.
                    @Override
                    public boolean isSaReady() {
                        // 上报依赖的 SA 是否已初始化完成
                        return AnalyticsReporter.initialized;
                    }

                    @Override
                    public void onReport(String msgId, Map<String, Object> map) {
                        // Null or empty maps are not forwarded but are still logged below. The map
                        // is changed in place: when it lacks user_id and a user id is known, its
                        // string form is added, so a Long 42 becomes '42'.
                        if (map != null && !map.isEmpty()) {
                            try {
                                if (!map.containsKey("user_id")) {
                                    Object userId = SnServerConfig.INSTANCE.getUserId();
                                    if (userId != null) {
                                        map.put("user_id", "" + userId);
                                    }
                                }
                                AnalyticsReporter.reportEvent(msgId, map);
                            } catch (Throwable e) {
                                // A failure while reporting only prints its stack trace.
                                e.printStackTrace();
                            }
                        }
                        // Logged for every report, forwarded or not.
                        Log.i("AppInit", "onReport ----->  event : " + msgId + ", dataMap : " + map);
                    }
                });

        com.cd.hacker.util.HackerUtil.setReportListener(
                application, new com.cd.hacker.util.HackerUtil.ReportListener() {

                    // Adds subtype 'Matrix' and the current stack to a non-null map, then sends it
                    // to ShennongCore as 'AppError', also logging it when ShennongCore is in debug
                    // mode.
                    private static void report(Map map) {
                        if (map != null) {
                            map.put("subtype", "Matrix");
                            map.put("stack", StackUtil.getStack());
                        }
                        ShennongCore.getInstance().reportEvent("AppError", map);
                        if (ShennongCore.getInstance().isDebug()) {
                            MatrixLog.e("Matrix.AppError", map.toString() + "");
                        }
                    }

                    @Override
                    public void onReport(String event, Map<String, Object> data) {
                        // Reporting is deferred through HackerUtil.post instead of running inside
                        // onReport.
                        HackerUtil.post(() -> report(data));
                    }
                }
        );

        Runnable task1 = () -> loadAnrConfig();
        Runnable task2 = () -> startHackerMonitor();
        // The 2000 ms timeout is set right before this group of two tasks is registered under
        // 'attachBaseContext'; onCreate later sets 5000 ms before registering its own group.
        com.cd.hacker.util.HackerUtil.setTimeout(2000L);
        com.cd.hacker.util.HackerUtil.register("attachBaseContext", task1, task2);

        // SignalAnrTracer's handler is set up here, before startAnrMonitor is posted.
        SignalAnrTracer.handlerSigQuit();

        HackerUtil.post(() -> startAnrMonitor(application));
    }

    /**
     * Registers a push listener only when mainProcess is already true and the push instance
     * initializes. A null message is ignored; any other goes to PushReceiver and then ChatEventBus
     * is flushed.
     */
    private static void initPush(Application application) {
        if (mainProcess && PushInstanceManager.INSTANCE.initPush(application.getApplicationContext())) {
            PushManager.getInstance().setOnPushMessageReceivedListener(new PushManager.OnPushMessageReceivedListener() {
                @Override
                public void onPushMessageReceived(PushMessage message, String rawData) {
                    if (message != null) {
                        //处理push
                        PushReceiver.handle(application, message, rawData);
                        ChatEventBus.getInstance().flush();
                    }
                }
            });
        }
    }

    // Keeps the main looper running after known system crashes; some of them end the process instead.
    private static void installLooperGuard() {
        // The runnable is posted rather than run, so the nested loop below starts inside a message
        // that the main looper dispatches after onCreate's message.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            // errMsg is not used; the process ends with status 0.
            private void exit(String errMsg) {
                Runtime.getRuntime().exit(0);
            }

            @Override
            public void run() {
                // Each pass runs the main looper nested in this message; when a message throws,
                // the Throwable lands in the catch, and if it is not rethrown the while loop
                // starts the looper again.
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable e) {
                        // Matching is on the full stack-trace text, so a phrase can hit any frame
                        // or any cause's message, not only the top one.
                        String msg = Log.getStackTraceString(e);
                        boolean ignore = false;
                        boolean exit = false;
                        // Throwables whose trace contains any of these phrases are dropped and the
                        // looper resumes with the next message.
                        if (msg.contains("Toast")
                                || msg.contains("SelectionHandleView")
                                || msg.contains("Magnifier.show")
                                || msg.contains("ViewRootImpl.handleDragEvent")
                                || msg.contains("PinnedPopupWindow.show")
                                || msg.contains("FloatingToolbar.show")
                                || msg.contains("Context.startForegroundService) did")
                                || msg.contains("BaseInputConnection")
                                || msg.contains("getTextBeforeCursor")
                                || msg.contains("startDragAndDrop")
                                || msg.contains("dispatchDragEvent")
                                || msg.contains("TextClassificationAsyncTask")
                                || msg.contains("startSelectionActionModeAsync")
                                || msg.contains("Editor.touchPositionIsInSelection")
                                || msg.contains("BlinkHandler.finishBlink")
                                || msg.contains("TextClassificationHelper")
                                || msg.contains("AppMeasurementService")
                                || msg.contains("SuggestionsPopupWindow")
                                || msg.contains("startAddPhraseActivity")
                                || msg.contains("AsyncInputStage")
                                || msg.contains("HandleView.updatePosition")
                                || msg.contains("SFEffectsAPI")
                                || msg.contains("showContextMenu")
                                || msg.contains("onDialogDismissed")
                                || msg.contains("com.oppo.intent.action.TRANSLATE")
                                || msg.contains("SignInHubActivity")
                                || msg.contains("ProxyBillingActivity")
                                || msg.contains("AccessibilityInteractionController")
                                || msg.contains("AlertDialogLayout")
                                || msg.contains("BadTokenException")
                                || msg.contains("Bad notification posted")
                                || msg.contains("can't deliver broadcast")
                                || msg.contains("android.view.View.performClickInternal(")
                                || msg.contains("android.view.InputEventReceiver.dispatchInputEvent (")
                                || msg.contains("android.view.ViewGroup.dispatchGetDisplayList")
                        ) {
                            ignore = true;
                        }
                        // Checked only when the first list did not match; a hit ends the process.
                        // Because && binds tighter than ||, the three checks grouped in
                        // parentheses count only above API 34: a Resources$NotFoundException on
                        // API 34 matches nothing here and is rethrown, while on API 35 it ends the
                        // process.
                        if (!ignore && (msg.contains("Activity top position already set to onTop=false")
                                || msg.contains("reportSizeConfigurations")
                                || msg.contains("parameter must be a descendant of this view")
                                || (msg.contains("android.content.res.Resources$NotFoundException")
                                || msg.contains("android.app.ActivityThread.performLaunchActivity")
                                || msg.contains("java.lang.UnsupportedOperationException")) && Build.VERSION.SDK_INT > 34
                                || msg.contains("java.lang.String com.unity3d.services.banners.BannerView.getPlacementId()"))
                        ) {
                            exit = true;
                        }
                        // Anything on neither list is rethrown out of this runnable, so it
                        // propagates through the outer looper as an uncaught crash.
                        if (!ignore && !exit) {
                            throw e;
                        }
                        if (exit) {
                            exit(msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * First task of the 'attachBaseContext' group: loads server configs, marks the start for
     * AnrChecker, and loads the signal tracer's native library only when those configs turn ANR
     * tracing on.
     */
    private static void loadAnrConfig() {
        SnServerConfig.INSTANCE.loadConfigs();
        AnrChecker.INSTANCE.applicationBegin();
        if (SnServerConfig.INSTANCE.isAnrOpen()) {
            SignalAnrTracer.loadSo();
        }
    }

    private static void startHackerMonitor() {
        com.cd.hacker.HackerMonitor.startMonitor();
    }


    /**
     * Posted from initReporting. When ANR tracing is on and the native library loaded, ANR
     * reporting is enabled only on an emulator; when the library did not load it is enabled
     * outright; when tracing is off it is left as it was.
     */
    private static void startAnrMonitor(Application application) {
        MatrixLog.e("Matrix.AppReader", "Now ProcessName : " + MatrixUtil.getProcessName(application));

        if (SnServerConfig.INSTANCE.isAnrOpen()) {
            if (SignalAnrTracer.isSoLoad()) {
                ShennongCore.getInstance().setAnrEnabled(SignalAnrTracer.isEmulator());
            } else {
                ShennongCore.getInstance().setAnrEnabled(true);
            }
        }

        // Matrix plugins, AdsCanary and AnrChecker start whatever the ANR setting is.
        MatrixPlugins.init(application);

        // 广告异常检测
        AdsCanary.INSTANCE.start();

        AnrChecker.INSTANCE.start();
    }

    /**
     * Posted at the end of onCreate, so getInstance is already set. The language value is the
     * is_tw integer as a string, so 1 is saved as '1'.
     */
    private static void saveConfigs() {
        SnServerConfig.INSTANCE.savaAppId(ResourceUtil.getString(R.string.app_id));
        SnServerConfig.INSTANCE.savaLanguage(String.valueOf(ResourceUtil.getInt(R.integer.is_tw)));
        SnServerConfig.INSTANCE.savaChannel(ChannelUtil.getChannel(ApplicationReader.getInstance()));
    }

    /**
     * These statics and factories are read when SmartRefreshLayout and ClassicsFooter views are
     * created, so only views created after this call pick them up.
     */
    private void initRefreshLayout() {
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.update_succeed);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.update_failed);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.release_loading);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.loading_completed);

        // Every refresh layout created afterwards gets a header height of 70, a white
        // CustomRefreshHeader and a ClassicsFooter.
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> layout.setHeaderHeight(70.0F));

        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            CustomRefreshHeader refreshView = new CustomRefreshHeader(context);
            refreshView.setBackgroundColor(Color.WHITE);
            return refreshView;
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    /**
     * CommonLib and CommonConfig are pointed at the same context.
     */
    private static void initCommonContext(Context context) {
        CommonLib.setContext(context);
        CommonConfig.init(context);
    }

    @Override
    public ActivityLifeManager getLifeManager() {
        return activityLifeController;
    }

    /**
     * Runs before onCreate: the base context is wrapped before the superclass stores it, low-end
     * devices get font and typeface setup, and reporting is set up.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ActivityUtils.wrapContext(base));
        if (BitmapUtil.isLowEnd()) {
            FontInit.init();
            TypefaceInit.init();
        }

        initReporting(this);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager reads this when it initializes on demand; it then logs at INFO and above.
        return new Configuration.Builder().setMinimumLoggingLevel(android.util.Log.INFO).build();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate() {
        super.onCreate();
        // Statics are set right after super.onCreate so the tasks, handlers and posted work below
        // can read instance, sApplication and appContext.
        instance = this;
        sApplication = this;
        appContext = this;

        // One coroutine scope from Utils is shared by AppScope and AppCoroutines.
        CoroutineScope scope = Utils.INSTANCE.getScope();
        AppScope.init(scope);
        AppCoroutines.INSTANCE.init(scope);
        CommonLib.init(appContext);

        // ThreadHelper's executor runs every command through KotlinUtils.runOnMain;
        // DynamicResourceInit later receives this same executor.
        ThreadHelper.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                KotlinUtils.INSTANCE.runOnMain(command);
            }
        });

        ActivityHooks.INSTANCE.init(this);

        // Posted now, the guard starts only after the current main-thread message, which includes
        // this onCreate, has finished.
        installLooperGuard();

        StorageUtil.init();

        ActivityRouter.INSTANCE.register(GuideActivity.class);

        Runnable task1 = new Runnable() {
            @Override
            public void run() {
                HackerMonitor.init(ApplicationReader.getInstance());
                // A local shadows the field; its value is copied to the field after the check.
                boolean webProcess = false;
                try {
                    // The process name is the package name, optionally followed by ':' and a
                    // suffix. For example 'pkg' gives one part and mainProcess true, 'pkg:web'
                    // gives two parts and webProcess true, and 'pkg:push' gives neither.
                    String[] procArr = ClickUtils.getProcessName().split(":");
                    String mainProcessName = getPackageName();
                    mainProcess = procArr.length == 1 && procArr[0].equals(mainProcessName);
                    webProcess = procArr.length == 2 && procArr[0].equals(mainProcessName) && procArr[1].equals("web");
                } catch (Exception e) {
                    // If the name cannot be read, the process is treated as main and webProcess
                    // stays false.
                    mainProcess = true;
                }
                ApplicationReader.this.webProcess = webProcess;
                // Marks in CommonConfig that the process type is now known.
                CommonConfig.processChecked = true;
            }
        };

        Runnable task2 = new Runnable() {

            @Override
            public void run() {
                AppInitializer.init((ApplicationReader.getInstance()));
            }
        };

        Runnable task3 = new Runnable() {

            @Override
            public void run() {
                HackerMonitor.start();
                HackerMonitor.attach(ApplicationReader.getInstance());
            }
        };
        // The 5000 ms timeout is set before registering the three onCreate tasks: the process
        // check, AppInitializer.init, and HackerMonitor start and attach.
        com.cd.hacker.util.HackerUtil.setTimeout(5000L);
        com.cd.hacker.util.HackerUtil.register("Application_onCreate1", task1, task2, task3);

        // These branches read mainProcess and webProcess as task1 left them, so they rely on task1
        // having run by this point.
        if (mainProcess) {
            registerActivityLifecycleCallbacks(activityLifeController = new ActivityLifeController(this));
        } else if (webProcess) {
            CommonLib.debugMode = false;
            CommonConfig.init(this);

            AnalyticsReporter.init(this);
            Message message = Message.obtain(handler, MSG_INIT_DELAYED, this);
            // The web process sends the delayed-init message with no delay, unlike the 1000 ms
            // wait in initProcess.
            handler.sendMessage(message);
        }

        // Every non-main process, the web one included, runs initProcess(false).
        if (!mainProcess) {
            initProcess(false);
        }

        // initPush acts only when mainProcess is true.
        initPush(this);
        ResourceInit.init(this);

        // Pooled JSONObjects are cleared on release, so the next user gets an empty one.
        ObjectPoolCenter.register(JSONObject.class, new ObjectFactory<JSONObject>() {
            @Override
            public JSONObject create() {
                return new JSONObject();
            }

            @Override
            public void release(JSONObject entity) {
                if (entity != null) entity.clear();
            }
        }, 30);

        HackerUtil.post(() -> saveConfigs());

        // The last step of onCreate tells AnrChecker that onCreate has ended.
        AnrChecker.INSTANCE.applicationOnCreateEnd(1);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        DebugLog.error("onTerminate:" + this);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_RUNNING_CRITICAL and every higher level, such as UI_HIDDEN or COMPLETE,
        // clear the image memory cache; lower levels reach only the superclass.
        if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
            // The clear runs through ThreadHelper.postTimeout, and any failure is reported instead
            // of thrown.
            ThreadHelper.postTimeout(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageLoader.getInstance().clearMemoryCache(ApplicationReader.this.getApplicationContext());
                    } catch (Throwable e) {
                        ErrorReporter.report(e);
                    }
                }
            });
        }
    }

    /**
     * Every registration through the application context passes here. Screen on and off actions
     * are removed; besides the remaining actions, only categories, data schemes and priority are
     * copied. For example a filter with SCREEN_OFF and BATTERY_CHANGED is registered with only
     * BATTERY_CHANGED.
     */
    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        try {
            IntentFilter newFilter = new IntentFilter();
            int count = filter.countActions();
            for (int i = 0; i < count; i++) {
                String action = filter.getAction(i);
                if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
                    continue;
                }
                newFilter.addAction(action);
            }
            for (int i = 0; i < filter.countCategories(); i++) {
                newFilter.addCategory(filter.getCategory(i));
            }
            for (int i = 0; i < filter.countDataSchemes(); i++) {
                newFilter.addDataScheme(filter.getDataScheme(i));
            }
            newFilter.setPriority(filter.getPriority());
            // From API 34 the receiver is registered with the RECEIVER_NOT_EXPORTED flag passed
            // explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return super.registerReceiver(receiver, newFilter, Context.RECEIVER_NOT_EXPORTED);
            }
            return super.registerReceiver(receiver, newFilter);
        } catch (Exception e) {
            // A failed registration is reported to both reporters and returns null, the same value
            // as when no sticky broadcast matched.
            ErrorReporter.report(e);
            AnalyticsReporter.reportException(e);
            return null;
        }
    }

    /**
     * Acts only up to API 30. Through reflection it takes the current ActivityThread, reads its mH
     * handler, and replaces that handler's callback with a MessageCallbackWrapper holding the
     * previous callback, which may be null. Any reflection failure is logged.
     */
    public void hookActivityThreadHandler() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            try {
                Class activityThreadClazz = Class.forName("android.app.ActivityThread");
                Method currentActivityThreadMethod = activityThreadClazz.getMethod("currentActivityThread");
                if (currentActivityThreadMethod != null) {
                    Object activityThread = currentActivityThreadMethod.invoke(activityThreadClazz);
                    if (activityThread != null) {
                        Field mHRef = activityThreadClazz.getDeclaredField("mH");
                        mHRef.setAccessible(true);
                        Handler mH = (Handler) mHRef.get(activityThread);
                        if (mH != null) {
                            Field mCallbackField = Handler.class.getDeclaredField("mCallback");
                            if (mCallbackField != null) {
                                mCallbackField.setAccessible(true);
                                Handler.Callback mCallback = (Handler.Callback) mCallbackField.get(mH);
                                mCallbackField.set(mH, new MessageCallbackWrapper(mCallback));
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                LogUtils.logError(e);
            }
        }
    }
}
