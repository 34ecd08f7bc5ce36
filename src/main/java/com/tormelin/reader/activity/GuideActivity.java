/*
 * Launch screen that waits for two readiness signals before moving on: user info (or an ad
 * configuration plus a known consent status), and an ad-mediation (APM) result. onStart runs
 * startAppFlow unless a dialog shown in onCreate is pending, in which case the dialog's load
 * button runs it. startAppFlow stores deep-link, URI and push extras, then starts both waits, each
 * with its own fallback timeout (3 s and 5 s). markUserInfoLoaded and onApmResult each set their
 * flag once and call tryJumpMain, which continues only when both are set: it starts ad init, the
 * next splash screen and a posted finish of this one.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cd.ads.AdCallback;
import com.cd.ads.AdsControl;
import com.tormelin.advertise.AdConfig;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.changdulib.AppExecutors;
import com.tormelin.common.ViewBuilder;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.WaitView;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DeviceIdUtils;
import com.tormelin.commonlib.utils.LocaleUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.frame.activity.HandlerHelper;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.R;
import com.tormelin.reader.common.ReaderInit;
import com.tormelin.reader.common.ReaderSetup;
import com.tormelin.reader.dialog.DialogHelper;
import com.tormelin.reader.utils.DebugLog;
import com.tormelin.reader.utils.LanguageSwitcher;
import com.tormelin.reader.viewmodel.UserViewModel;
import com.tormelin.resource.dynamic.DynamicResourceInit;
import com.tormelin.storage.KeyValueStore;
import com.tormelin.ump.UmpHelper;

import java.io.File;
import java.lang.ref.WeakReference;

public class GuideActivity extends AppCompatActivity implements WaitView, HandlerHelper.HandlerHelperCallback {

    /**
     * Set once by markUserInfoLoaded; one of the two flags tryJumpMain requires.
     */
    private boolean userInfoLoaded = false;
    /**
     * True while the dialog from DialogHelper.showIfNeeded is up; onStart then leaves startAppFlow
     * to the dialog's load button.
     */
    private boolean dialogShowing = false;
    private HandlerHelper handlerHelper = null;

    /**
     * Set once when loadUserInfoOrWait has to wait for live data instead of taking the shortcut.
     */
    boolean userInfoRequested = false;
    /**
     * Pending 3-second fallback that marks user info loaded; nulled by cancelUserInfoTimeout so
     * later cancels do nothing.
     */
    Runnable userInfoTimeoutTask = null;
    /**
     * Set once by onApmResult, whether from the real callback or the 5-second timeout.
     */
    private boolean apmInitCompleted = false;
    private Runnable apmResultTimeoutTask = null;

    /**
     * Removes the pending 5-second fallback so it cannot call onApmResult(false) after a real
     * result; clearing the field makes repeat calls harmless.
     */
    private void cancelApmTimeout() {
        if (apmResultTimeoutTask != null) {
            ThreadHelper.removeOnActivity(this, apmResultTimeoutTask);
            apmResultTimeoutTask = null;
        }
    }

    /**
     * Both markUserInfoLoaded and onApmResult call this, so it usually runs twice, and only the
     * call made with both flags true moves on. Example: user info arrives at 1 s and the APM
     * result at 2 s; the 1 s call returns early and the 2 s call opens the splash screen.
     */
    private void tryJumpMain() {
        DebugLog.error("====================doJumpMain======loadUserInfoComplete=" + userInfoLoaded + "=====apmInitCompleted=" + apmInitCompleted + "==");

        if (userInfoLoaded && apmInitCompleted) {
            initAdvertise();
        }

        if (!userInfoLoaded || !apmInitCompleted) {
            return;
        }

        // Both fallbacks are cancelled here so neither fires after navigation; the once-only
        // guards in onApmResult and markUserInfoLoaded already block a second pass.
        cancelUserInfoTimeout();
        cancelApmTimeout();

        Intent intent = new Intent(this, SplashAbroadActivity.class);
        // The default target is SplashAbroadActivity. SplashActivity replaces it only on first
        // install, and only when boolean resource R.bool.use_google is false.
        if (AppSettings.getInstance().isFirstInstall() && !ResourceUtil.getBoolean(R.bool.use_google))
            intent.setComponent(new ComponentName(this, SplashActivity.class));

        startActivity(intent);
        overridePendingTransition(0, 2130772014);
        // The finish is posted rather than done at once, and the weak reference plus validity
        // check keep the runnable from holding or finishing a destroyed activity.
        final WeakReference<GuideActivity> activityRef = new WeakReference<>(this);
        ThreadHelper.postTimeout(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef.get();
                if (ActivityUtils.isInvalid(activity))
                    return;
                activity.finish();
            }
        });
        // Runs after navigation starts, so the logged user id is whatever user info was present
        // when the wait ended, possibly by timeout.
        logIdentityLink();
    }

    /**
     * Stores the data URI of an ACTION_VIEW launch as deep-link data; other actions or a missing
     * URI change nothing.
     */
    private void handleViewIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = intent.getData();
        if (Intent.ACTION_VIEW.equals(action) && uri != null) {
            AppSettings.getInstance().setDpLinkData(uri.toString());
        }
    }

    /**
     * A push launch is recognised by a non-empty nd_action extra; only then are title, text and
     * payload saved and handed to an already running main screen.
     */
    private void handlePushIntent(Intent intent) {
        String ndAction = intent.getStringExtra("nd_action");
        String title = intent.getStringExtra("push_title");
        String text = intent.getStringExtra("push_text");
        String payload = intent.getStringExtra("sensorsdata");
        if (!StringUtil.isEmpty(ndAction)) {
            AppSettings.getInstance().setNdAction(ndAction);
            AppSettings.getInstance().savePushInfo(title, text, payload);
            openMainActivity();
        }
    }

    /**
     * The timeout is cancelled before the guard so a live-data update arriving after the flag is
     * set still clears a pending runnable; the guard makes the observer and the timeout lead to a
     * single tryJumpMain call.
     */
    private void markUserInfoLoaded() {
        cancelUserInfoTimeout();
        if (userInfoLoaded)
            return;
        userInfoLoaded = true;
        tryJumpMain();
    }

    private void markUserInfoRequested() {
        if (userInfoRequested)
            return;
        userInfoRequested = true;
    }

    /**
     * Acts only when a MainActivity instance exists: the saved push payload and action are
     * delivered there and this screen closes without waiting for the two readiness signals.
     */
    private void openMainActivity() {
        if (MainActivity.instance != null) {
            MainActivity.handlePushPayload(this);
            MainActivity.handlePendingNdAction(this);
            finish();
        }
    }

    /**
     * The callback and the timeout both end up here; the first caller wins and later calls do
     * nothing. Clearing the AdsControl callback stops further results. When AppExecutors reports
     * disabled, ads are turned off whatever isSuccess is; otherwise adDisabled mirrors the enable
     * flag as "1" for off and "0" for on.
     */
    private void onApmResult(boolean isSuccess) {
        cancelApmTimeout();
        if (!apmInitCompleted) {
            apmInitCompleted = true;
            AdsControl.INSTANCE.setCallback(null);
            if (AppExecutors.getInstance().isDisabled()) {
                AdvertiseFactory.setEnable(false);
                CommonConfig.adDisabled = "1";
            } else {
                // Ads stay off only when the request succeeded but no ad is ready
                boolean enableAd = !isSuccess || AdsControl.INSTANCE.hasFunAdReady();
                // Example: the 5-second timeout passes false, so ads are enabled without asking
                // whether one is ready.
                AdvertiseFactory.setEnable(enableAd);
                if (!enableAd) {
                    CommonConfig.adDisabled = "1";
                } else {
                    CommonConfig.adDisabled = "0";
                }
            }
            tryJumpMain();
        }
    }

    /**
     * Ad SDK init is handed to ThreadHelper.postTimeout and skipped when AdvertiseFactory already
     * reports it initialised.
     */
    private void initAdvertise() {
        DebugLog.error("loadUserInfoComplete:" + userInfoLoaded + ",apmInitCompleted:" + apmInitCompleted + ",AdvertiseFactory.hasInit():" + AdvertiseFactory.hasInit());
        if (!AdvertiseFactory.hasInit()) {
            ThreadHelper.postTimeout(new Runnable() {
                @Override
                public void run() {
                    AdvertiseFactory.init();
                }
            });
        }
    }

    private void cancelUserInfoTimeout() {
        if (userInfoTimeoutTask != null) {
            ThreadHelper.removeOnActivity(this, userInfoTimeoutTask);
            userInfoTimeoutTask = null;
        }
    }

    /**
     * Copies a non-empty changdu_uri extra into AppSettings; a null intent or an empty value
     * leaves the stored URI unchanged.
     */
    private void handleUriIntent(Intent intent) {
        if (intent == null)
            return;
        String uri = intent.getStringExtra("changdu_uri");
        if (!StringUtil.isEmpty(uri))
            AppSettings.getInstance().setChanduUri(uri);
    }

    /**
     * Logs one IdentityLink event that joins user id, advertising id and device id with commas,
     * using placeholder words for a missing user or advertising id. Any throwable is caught and
     * logged, so a failure here does not escape tryJumpMain.
     */
    private void logIdentityLink() {
        try {
            UserInfoData userInfoData = UserManager.getInstance().getUserInfo();
            String id = userInfoData == null ? "not registered" : String.valueOf(userInfoData.userId);

            String advertisingId = AppSettings.getAdvertisingId();
            if (TextUtils.isEmpty(advertisingId))
                advertisingId = "not granted";

            String deviceId = DeviceIdUtils.getDeviceId();

            AnalyticsManager.getAnalyticsApi().logEvent("IdentityLink", id + "," + advertisingId + "," + deviceId);
        } catch (Throwable e) {
            DebugLog.error(e);
        }
    }

    /**
     * Posted from onCreate to the front of the queue; layout or binding failures are reported
     * instead of crashing the launch screen.
     */
    private void inflateGuideContent() {
        try {
            setContentView(R.layout.act_guide_layout);

            ViewBuilder.ViewBinder.with(this).configure().apply();

        } catch (Exception e) {
            AnalyticsReporter.reportException(e);
        }
    }

    /**
     * Arms the 5-second fallback before starting the request, so a missing or slow callback still
     * ends the APM wait with a failure result. Both paths hold only a weak reference and skip
     * destroyed activities.
     */
    private void requestApmResult() {

        final WeakReference<GuideActivity> activityRef = new WeakReference<>(this);
        apmResultTimeoutTask = new Runnable() {
            @Override
            public void run() {
                DebugLog.error("======================startRequestApmResult===run==========");
                GuideActivity activity = activityRef.get();
                if (DeviceUtils.isActivityDestroyed(activity))
                    return;
                activity.onApmResult(false);
            }
        };

        DebugLog.error("======================startRequestApmResult=============");
        ThreadHelper.postDelayedOnActivity(this, apmResultTimeoutTask, 5000);

        com.tormelin.reader.ApmStarter.requestApmResult(this, new AdCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                GuideActivity activity = activityRef.get();
                if (DeviceUtils.isActivityDestroyed(activity))
                    return;
                activity.onApmResult(isSuccess);
            }
        });
    }

    /**
     * Public because the dialog's load button also calls it. Intent extras are stored first,
     * before any navigation; a push launch with a running main screen may finish this activity
     * here, yet both waits are still started.
     */
    public void startAppFlow() {
        AnalyticsReporter.reportFlush();

        handleViewIntent();
        handleUriIntent(getIntent());
        handlePushIntent(getIntent());

        try {
            LanguageSwitcher.applyLanguage(getApplicationContext());
        } catch (Exception e) {
            LogUtils.logError(e);
        }

        // The two waits run side by side; their order here does not matter because tryJumpMain
        // checks both flags.
        loadUserInfoOrWait();

        requestApmResult();

    }

    /**
     * Forces the app's chosen locale onto the activity configuration in place of the system one.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        overrideConfiguration.setLocale(LocaleUtils.getLocale(this));
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Wraps the base context for locale and then for dynamic resources; a null wrapper keeps the
     * locale context. If a wrapper throws, the context is attached as far as it had been wrapped.
     */
    @Override
    protected void attachBaseContext(Context base) {
        try {
            base = LocaleUtils.wrapContext(base);
            Context wrapped = DynamicResourceInit.wrapForSdk(base);
            if (wrapped != null) {
                base = wrapped;
            }
            super.attachBaseContext(base);
        } catch (Throwable e) {
            super.attachBaseContext(base);
        }
    }

    /**
     * Shortcut: with ads configured and a consent status other than -1, user info counts as loaded
     * at once. Otherwise the view model's live data or a 3-second timeout, whichever comes first,
     * marks it loaded, and markUserInfoLoaded's guard absorbs the other.
     */
    void loadUserInfoOrWait() {
        if (AdConfig.isConfigured() && UmpHelper.INSTANCE.getConsentStatus() != -1) {
            markUserInfoLoaded();
        } else {
            markUserInfoRequested();

            UserViewModel userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
            final WeakReference<GuideActivity> activityRef = new WeakReference<>(this);
            userViewModel.getUserLiveData().observe(this, new Observer<UserInfoData>() {
                @Override
                public void onChanged(UserInfoData userInfoData) {
                    GuideActivity activity = activityRef.get();
                    if (ActivityUtils.isInvalid(activity))
                        return;
                    activity.markUserInfoLoaded();
                }
            });
            userViewModel.loadUserInfo();

            // Continue after 3 seconds even if the user info has not arrived
            userInfoTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    GuideActivity activity = activityRef.get();
                    if (ActivityUtils.isInvalid(activity))
                        return;
                    activity.markUserInfoLoaded();
                }
            };
            ThreadHelper.postDelayedOnActivity(this, userInfoTimeoutTask, 3000L);
        }
    }

    /**
     * Created lazily on first request and reused afterwards.
     */
    @Override
    public HandlerHelper getHandlerHelper() {
        if (handlerHelper == null) {
            handlerHelper = new HandlerHelper();
        }

        return handlerHelper;
    }

    @Override
    public void hideWait() {
        com.tormelin.commonlib.common.WaitDialogHelper.hide(this);
    }

    /**
     * Order matters: the pre-create hook and splash screen install come before super.onCreate,
     * content inflation is posted, and the flow itself waits for onStart or the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lifecycle.ActivityPreCreateHook.INSTANCE.onPreCreate(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SplashScreen.installSplashScreen(this);
        }
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);
        // Close when started inside a secondary process
        if (!ApplicationReader.mainProcess) {
            String name = ClickUtils.getProcessName();
            if (!TextUtils.isEmpty(name) && name.contains(":")) {
                finish();
                return;
            }
        }
        try {
            final WeakReference<GuideActivity> activityRef = new WeakReference<>(this);
            ThreadHelper.postAtFrontOnActivity(this, new Runnable() {
                @Override
                public void run() {
                    GuideActivity activity = activityRef.get();
                    if (ActivityUtils.isInvalid(activity))
                        return;
                    activity.inflateGuideContent();
                }
            });
        } catch (Exception e) {
            AnalyticsReporter.reportException(e);
        }

        ReaderInit.init();

        try {
            // Failure to install the response cache under the svga cache folder is only logged.
            File httpCacheDir = new File(getApplication().getCacheDir(), "svga");
            long httpCacheSize = 128 * 1024 * 1024; // 128 MiB
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (Throwable throwable) {
            LogUtils.logError(throwable);
        }

        // When boolean resource R.bool.use_google is true, no dialog is shown. Otherwise dialogShowing
        // records whether one appeared, and onStart skips startAppFlow while it is true.
        if (ResourceUtil.getBoolean(R.bool.use_google)) {
            dialogShowing = false;
        } else {
            // Quit closes the screen. Load initialises analytics and language, queues delayed
            // application init on the app handler, then runs startAppFlow itself, since onStart
            // skipped it.
            dialogShowing = DialogHelper.showIfNeeded(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    switch (v.getId()) {
                        case R.id.quit:
                            finish();
                            break;

                        case R.id.load:
                            AnalyticsReporter.init(getApplication());
                            LanguageSwitcher.applyLanguage(getApplicationContext());
                            Message message = Message.obtain(ApplicationReader.handler, ApplicationReader.MSG_INIT_DELAYED, getApplication());
                            ApplicationReader.handler.sendMessage(message);
                            startAppFlow();
                            break;
                    }
                }
            });
        }

        // initWebUserAgent is scheduled, one second later, only when no user-agent string has been
        // stored.
        String userAgentString = KeyValueStore.getInstance().getString("KEY_WEB_USER_AGENT_STRING", null);
        if (userAgentString == null) {
            ThreadHelper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReaderSetup.initWebUserAgent();
                }
            }, 1000L);
        }
    }

    /**
     * Cancels the pending user-info fallback; the posted runnables also check the activity before
     * acting.
     */
    @Override
    protected void onDestroy() {
        cancelUserInfoTimeout();
        super.onDestroy();
    }

    /**
     * Runs on every start. A later start calls startAppFlow again, but once both flags are set,
     * the once-only guards turn the new results into no-ops, so navigation happens once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!dialogShowing) {
            startAppFlow();
        }

    }

    @Override
    public void showWait() {
        com.tormelin.commonlib.common.WaitDialogHelper.show(this);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
