/*
 * Hosts the app's home screen: a bottom tab bar managed by a TabController, plus the startup,
 * account and teardown work around it. onCreate restores or picks the first tab and sets up shared
 * helpers. It then spreads the remaining start-up work over delayed posts and main-looper idle
 * handlers, each of which holds the activity only through a WeakReference. Once observeViewModels
 * has run, user info from UserViewModel flows through handleUserInfo into payment, analytics,
 * sign-in reminders, the floating window and message counts. Deep-link strings from intents, push
 * payloads, the splash screen and one-shot jump flags in AppSettings are consumed in handleIntent
 * and onResume. onDestroy undoes the listener and receiver registrations that onCreate and
 * observeViewModels made.
 */
package com.tormelin.reader.activity;

import request.RequestBuilder;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.cd.ads.AdsControl;
import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.PayInstanceManager;
import com.fenberen.pay.base.PayManager;
import com.fenberen.push.base.PushManager;
import com.tormelin.advertise.RewardAdvertiseWareHouse;
import com.tormelin.advertise.app.AdPreloadManager;
import com.tormelin.advertise.app.AdUserHelper;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ElementAnalytics;
import com.tormelin.analytics.TrackingCallback;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.coupon.Action_500371;
import com.tormelin.beandata.pop.Response_40034;
import com.tormelin.beandata.sign.Response_1304;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.TextReadManager;
import com.tormelin.bookread.note.ParaCommentUtil;
import com.tormelin.bookread.setting.SettingSchemeHelper;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.common.AppConfigHolder;
import com.tormelin.common.AppLifecycleRegistry;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.HomeState;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.dialog.ConfirmDialog;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DeviceIdUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.LocaleUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.component.memguard.CDMemGuard;
import com.tormelin.desk.ChangduAppWidgetManager;
import com.tormelin.desk.DeskUpdater;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.net.JsonResolver;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.reader.ActivityLifeController;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.FullBuyPanel;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.common.ReadLinkHelper;
import com.tormelin.reader.common.ReaderSetup;
import com.tormelin.reader.fragment.MyFragment;
import com.tormelin.reader.fragment.SearchFragment;
import com.tormelin.reader.fragment.ShelfFragment;
import com.tormelin.reader.fragment.SimpleSplashFragment;
import com.tormelin.reader.fragment.StoreFragmentV3;
import com.tormelin.reader.fragment.WelfareFragmentImpl;
import com.tormelin.reader.ndaction.ToWebNdAction;
import com.tormelin.reader.pop.PermissionNotificationDialog;
import com.tormelin.reader.shelf.ShelfAdHelper;
import com.tormelin.reader.shelf.ShelfTouchDispatcher;
import com.tormelin.reader.sign.SignNotificationHelper;
import com.tormelin.reader.sign.SignNotificationReceiver;
import com.tormelin.reader.sign.SignPrefs;
import com.tormelin.reader.tab.TabController;
import com.tormelin.reader.utils.AppUpdateHelper;
import com.tormelin.reader.viewmodel.BookShelfViewModel;
import com.tormelin.reader.viewmodel.MainViewModel;
import com.tormelin.reader.viewmodel.MessageViewModel;
import com.tormelin.reader.viewmodel.UserViewModel;
import com.tormelin.reader.viewmodel.factory.MessageViewModelFactory;
import com.tormelin.resource.dynamic.DynamicResourceInit;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.db.execute.DbCallback;
import com.tormelin.commonlib.storage.StoragePath;
import com.tormelin.commonlib.utils.UserIdHelper;

import imageloader.ImageLoader;
import prefs.PreferenceStore;
import userconfig.UserConfigManager;
import com.tormelin.welfare2.WelfareSignManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActivityMainBinding;

public class MainActivity extends BaseViewModelActivity<ActivityMainBinding>
        implements UserManager.AccountListener {
    /**
     * Assigned at the very start of onCreate, before super.onCreate, and set to null in onDestroy,
     * so it is null before the first create and after a destroy.
     */
    public static MainActivity instance;
    /**
     * Built in observeViewModels and added to the recharge observable. It is kept as a field so
     * onDestroy can remove this exact object again.
     */
    Observer rechargeObserver;
    /**
     * Created in initView. switchTab, dismissPopsIfNotWelfare and refreshStoreFragment check it
     * for null first; finish, onBackPressed and isTabReady catch the failure instead;
     * getCurrentFragment and onAccountChanged use it directly.
     */
    TabController tabController;
    /**
     * 签到push广播注册接受对象
     */
    SignNotificationReceiver signReceiver;

    /**
     * Cached between user-info updates and rebuilt only when the user id changes, so a refreshed
     * profile for the same user keeps the same factory.
     */
    private MessageViewModelFactory messageViewModelFactory;
    /**
     * Fetched in handleUserInfo with the account string as its provider key; loadMessageCounts
     * skips all work while this is still null.
     */
    private MessageViewModel messageViewModel;
    /**
     * Assigned in onCreate and released in onDestroy. Every request method here dereferences it
     * without a check, so it must not run before onCreate.
     */
    private HttpHelper httpHelper;

    // 用于相关配置获取
    private AppUpdateHelper mainHelper;

    // 首次安装时在onResume中拉取更新
    private boolean pendingLoad;

    /**
     * Runs from an idle handler registered in onCreate, in three independent steps: an optional
     * update check, a device report, and a delayed ad-control request.
     */
    private void reportDeviceInfo(Bundle savedInstanceState, boolean isFirst) {
        // The update check runs only on a fresh start that is not the first launch. A restored
        // activity skips it, and a first launch leaves it to onResume through pendingLoad.
        if (savedInstanceState == null && !isFirst) {
            if (mainHelper == null) {
                mainHelper = new AppUpdateHelper(this);
            }
            mainHelper.requestUpdateInfo();
        }

        // 将手机的品牌和内存大小传给后台 目的 分析用户设备
        try {
            ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes, and dividing by 1024 twice gives MiB; for example 4294967296
            // bytes becomes 4096.
            long ram = memoryInfo.totalMem / 1024 / 1024;
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.addParam("ram", ram);
            requestBuilder.addParam("brand", Build.BRAND);
            String url = requestBuilder.buildUrl(50016);
            // A fire-and-forget background request: both callbacks are empty, so the device report
            // has no effect on this screen.
            httpHelper.newBuilder().dataClass(Void.class).url(url).resolver(JsonResolver.class).protocol(50016).background(true).listener(new HttpCallback<Void>() {
                @Override
                public void onError(int errorCode, @Nullable Throwable throwable) {

                }

                @Override
                public void onPulled(@Nullable Void data) {

                }
            }).request();
        } catch (Exception e) {
            // Any failure in the report is only logged, so the ad-control scheduling below still
            // happens.
            LogUtils.logException(e);
        }

        // 广告控制接口
        WeakReference<MainActivity> weakReference = new WeakReference<>(this);
        // The 30 * 1000 ms delay is 30 seconds; the weak reference lets the activity be collected
        // meanwhile, and the run is skipped if the activity is invalid by then.
        ThreadHelper.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = weakReference.get();
                if (ActivityUtils.isInvalid(mainActivity)) {
                    return;
                }
                AdsControl.INSTANCE.requestAdsControl();
            }
        }, 30 * 1000);
    }

    /**
     * Called through callRefreshShelf when the recharge observer fires: it refreshes the serial
     * data in MainViewModel, then the shelf list if the shelf tab holds a ShelfFragment.
     */
    private void refreshShelfData() {
        ((MainViewModel) getViewModel(MainViewModel.class)).refreshSerial();

        try {
            // Exceptions from the tab lookup or the refresh are logged so a recharge update cannot
            // crash the activity.
            Fragment sel = tabController.getShelfFragment();
            if (sel instanceof ShelfFragment) {
                ShelfFragment shelfFragment = (ShelfFragment) sel;
                shelfFragment.refresh();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 处理用户信息
     *
     * @param userInfoData 用户信息
     */
    private void handleUserInfo(UserInfoData userInfoData) {
        // 充值相关的用户信息
        WeakReference<MainActivity> weakReference = new WeakReference<>(this);
        // Fans the new user out to payment, analytics, UserManager, ad and sign helpers. The
        // numeric userId is turned into a decimal string for each of them, for example 123 becomes
        // "123".
        PayManager.getInstance().setUserAccount(userInfoData.account);
        PayManager.getInstance().setUserId(Long.valueOf(userInfoData.userId).toString());
        AnalyticsReporter.setUserId(String.valueOf(userInfoData.userId));
        AnalyticsReporter.reportUserInfo(userInfoData, AppSettings.getInstance().getChannel());

        UserManager.getInstance().setUser(userInfoData);
        AdUserHelper.setUserId(userInfoData.userId);
        // The push flag is stored before the isPushOpen check below, so that check sees the value
        // from this response rather than an older one.
        SignPrefs.setPushOpen(userInfoData.isOpenSignPush);

        com.tormelin.reader.UserInfoSync.update(userInfoData);

        if (SignPrefs.isPushOpen()) {
            // 保存签到状态的相关信息
            if (userInfoData.signIn) { // 记录当前用户的签到时间
                // The sign time is only saved when the server reports the user already signed in;
                // the alarm is scheduled either way while push is open.
                SignPrefs.saveSignTime(userInfoData.userId, System.currentTimeMillis());
            }

            SignNotificationHelper.scheduleSignAlarm(); // 注册签到提醒
        }


        // On the first launch the shelf is loaded if no list has arrived yet, and the gender is
        // settled and sent to the server as a profile update.
        if (AppSettings.getInstance().isFirstLaunch()) {
            // 第一次进入如果书架数据没有获取，请求书架数据
            if (((BookShelfViewModel) getViewModel(BookShelfViewModel.class)).getShelfList().getValue() == null) {
                ((BookShelfViewModel) getViewModel(BookShelfViewModel.class)).loadShelf();
            }
            AppSettings.getInstance().resetSexSelection();
            int gender = AppSettings.getInstance().getSex();
            // -1 marks an unselected gender, and the server default replaces it; for example
            // getSex returning -1 with defalutSexy 2 stores 2 and sends "2" under sexKey.
            if (gender == -1) {
                // 未选择性别时使用默认性别
                gender = userInfoData.defalutSexy;
                AppSettings.getInstance().setSex(gender);
            }
            userInfoData.sex = gender;
            HashMap<String, String> userParams = new HashMap<>();
            userParams.put(UserViewModel.sexKey, String.valueOf(userInfoData.sex));
            ((UserViewModel) getViewModel(UserViewModel.class)).updateProfile(userParams);
        }

        // Only an option value of exactly 1 enables recharge; 0 or any other value turns it off.
        app.config.AppConfig.rechargeEnabled = userInfoData.rechargeOption == 1;

        UserIdHelper.save(String.valueOf(userInfoData.userId));
        // The cached factory is reused when its user uid equals the new id ignoring case, for
        // example uid "123" with userId 123. A different id such as 456 builds a new factory.
        if (messageViewModelFactory == null) {
            messageViewModelFactory = new MessageViewModelFactory(userInfoData, null);
        } else if (!messageViewModelFactory.getUser().uid.equalsIgnoreCase(String.valueOf(userInfoData.userId))) { // 用户id不一致时重新创建ViewModelFactory
            messageViewModelFactory = new MessageViewModelFactory(userInfoData, null);
        }
        // Using the account as the key gives each account its own MessageViewModel in this
        // activity's store, so switching accounts does not reuse another account's messages.
        messageViewModel = new ViewModelProvider(MainActivity.this, messageViewModelFactory).get(userInfoData.account, MessageViewModel.class);
        messageViewModel.loadMessages(false); // 获取短信息(消息和评论评价)相关的信息
        if (binding != null) {
            // New users get their unread counts at once (0 ms), others after 2000 ms; the run is
            // dropped if the activity has become invalid.
            binding.bottomTab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = weakReference.get();
                    if (ActivityUtils.isInvalid(activity)) {
                        return;
                    }

                    MainActivity.callLoadMessageCounts(activity);
                }
            }, AppSettings.getInstance().isNewUser() ? 0 : 2000);
        }

        // Teen mode hides the welfare floating window. Otherwise it is shown unless the welfare
        // tab is current, or the store tab is current and its last-read bar is showing.
        if (userInfoData.isEnableTeenMode()) {
            com.tormelin.reader.suspension.SuspensionManager.getInstance().setShow(false);   //关闭福利浮窗
            com.tormelin.reader.suspension.SuspensionManager.getInstance().dismiss();
        } else {
            com.tormelin.reader.suspension.SuspensionManager.getInstance().setUser(userInfoData);
            Fragment fragment = tabController.getCurrentFragment();
            if (fragment instanceof StoreFragmentV3) {
                if (!((StoreFragmentV3) fragment).isLastReadShowing())
                    com.tormelin.reader.suspension.SuspensionManager.getInstance().setShow(true);
            } else if (!(fragment instanceof WelfareFragmentImpl)) {
                com.tormelin.reader.suspension.SuspensionManager.getInstance().setShow(true); //打开福利浮窗
            }
        }
        // Shows the daily welfare tip, with sign-in text only when the user has not signed in.
        showWelfareCheckIn(userInfoData.signIn);
        ((MainViewModel) getViewModel(MainViewModel.class)).setLangListShow(userInfoData.langListIsShow);
        ((MainViewModel) getViewModel(MainViewModel.class)).setInviteFriendsLink(userInfoData.isInviteFriendsLink);

        // Runs last, after UserManager.setUser above, so the refresh happens with the new user
        // already stored.
        UserConfigManager.INSTANCE.refresh();
    }

    /**
     * Runs a deep link that the splash screen stored under SPLASH_KEY, at most once per stored
     * value.
     */
    private void executePendingNdAction() {
        String link = AppSettings.getInstance().getString(SimpleSplashFragment.SPLASH_KEY, "");
        if (!TextUtils.isEmpty(link)) {// 执行启动页保存的跳转
            // The key is cleared before the action runs, so a failure or a re-created activity
            // does not run the same link twice.
            AppSettings.getInstance().putString(SimpleSplashFragment.SPLASH_KEY, "");
            WeakReference<MainActivity> activityWeakReference = new WeakReference<>(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseActivity activity = activityWeakReference.get();
                    if (ActivityUtils.isInvalid(activity)) {
                        return;
                    }
                    activity.executeNdAction(link);
                }
            });
        }
    }


    /**
     * Idle-handler body: returning false removes the handler after one run, so the permission
     * prompt is requested only once per registration.
     */
    private static boolean requestNotificationPermissionIdle(WeakReference<MainActivity> weakReference) {
        MainActivity mainActivity = weakReference.get();
        if (ActivityUtils.isInvalid(mainActivity)) {
            return false;
        }
        mainActivity.requestPostNotificationPermission();
        return false;
    }



    /**
     * The two steps have separate try blocks, so a failure in the first one is swallowed silently
     * and the second still runs. Returning false makes this a one-time idle task.
     */
    private static boolean resumePendingOrders() {
        try {
            PayInstanceManager.INSTANCE.huaWeiOrderResume();
        } catch (Throwable e) {
        }

        try {
            PayManager.orderFixService("1");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * One-time idle task: attaches the floating window to the activity and then initialises
     * PayManager, unless the activity is already invalid.
     */
    private static boolean initPayAndSuspension(WeakReference<MainActivity> weakReference) {
        MainActivity mainActivity = weakReference.get();
        if (ActivityUtils.isInvalid(mainActivity)) {
            return false;
        }

        com.tormelin.reader.suspension.SuspensionManager.getInstance().attach(mainActivity);
        PayManager.getInstance().init();

        return false;
    }

    /**
     * One-time idle task that starts the observers in observeViewModels once the main queue is
     * idle, keeping that setup out of the first frame.
     */
    private static boolean initObserversIdle(WeakReference<MainActivity> weakReference) {
        MainActivity mainActivity = weakReference.get();
        if (ActivityUtils.isInvalid(mainActivity)) {
            return false;
        }
        mainActivity.observeViewModels();
        return false;
    }

    /**
     * Lifecycle callback for the notification-permission launcher: it unregisters the launcher on
     * ON_DESTROY and ignores every other event.
     */
    private static void unregisterLauncherOnDestroy(WeakReference<MainActivity> GeneralWeakReference, ActivityResultLauncher<String> launcher, LifecycleOwner owner, Lifecycle.Event event) {
        MainActivity generalActivity = GeneralWeakReference.get();
        if (ActivityUtils.isInvalid(generalActivity)) {
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY && launcher != null) {
            launcher.unregister();
        }
    }

    /**
     * 获取签到push相关配置
     */
    private void fetchSignPushConfig() {
        // Requests the sign-push config with a local cache file. On success it reschedules the
        // sign alarm when push is enabled and the server push time differs from the stored one.
        RequestBuilder requestBuilder = new RequestBuilder();
        String finalUrl = requestBuilder.buildUrl(1304);
        // The protocol number is placed into the relative cache path, giving "/temp/1304.dat",
        // which StoragePath resolves to a full path.
        String localUrl = StoragePath.getPath(FormatUtil.format("/temp/%1$s.dat", 1304));

        httpHelper.newBuilder().dataClass(Response_1304.class).url(finalUrl).protocol(1304).cacheFile(localUrl) // 本地缓存路径
                .background(true).listener(new HttpCallback<BaseData<Response_1304>>() {
                    @Override
                    public void onError(int errorCode, @Nullable Throwable throwable) {

                    }

                    @Override
                    public void onPulled(@Nullable BaseData<Response_1304> data) {
                        // 开通了推送提醒且服务器的push时间与本地不同时，重新注册提醒
                        if (data.StatusCode == 10000) {
                            Response_1304 response_1304 = data.get();
                            if (SignPrefs.isPushOpen() && !TextUtils.equals(response_1304.pushTime, SignPrefs.getPushTime())) { // 已经开启推送并且服务器修改了推送时间
                                // An empty server time keeps the stored time but still reschedules
                                // the alarm, because the two strings differ.
                                if (!TextUtils.isEmpty(response_1304.pushTime)) {
                                    SignPrefs.setPushTime(response_1304.pushTime); // Sp中缓存
                                }
                                SignNotificationHelper.scheduleSignAlarm(); // 重新定时
                            }

                        }
                    }
                }).request();

    }

    /**
     * 注册签到提醒广播
     */
    private void registerSignReceiver() {
        // The receiver is kept in signReceiver so unregisterSignReceiver can remove it in
        // onDestroy; it is registered as exported for the action string below.
        signReceiver = new SignNotificationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jr.cdxs.frreader.home.SignNotificationReceiver");
        ContextCompat.registerReceiver(this, signReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * 投放上报用户标识
     */
    private void reportAndroidId() {
        // Sends the Android ID in a background request with no listener. The send is skipped when
        // ClickUtils.canRequest returns false for this url and the value 1000.
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.addParam("androidId", DeviceIdUtils.getAndroidId());
        String url = requestBuilder.buildUrl(8104);

        if (!ClickUtils.canRequest(url, 1000)) {
            return;
        }

        // 上传设备ID等
        httpHelper.newBuilder().dataClass(Void.class).url(url).resolver(JsonResolver.class).protocol(8104).background(true).request();
    }

    /**
     * Called once from an idle handler set up in initView. It wires PopManager, the shelf
     * ViewModel, the account listener, the LiveData observers and the recharge observer.
     */
    private void observeViewModels() {
        com.tormelin.reader.pop.PopManager.init(this, getViewModel(MainViewModel.class));
        WeakReference<MainActivity> activityWeakReference = new WeakReference<>(this);
        // The dismiss callback reaches MainViewModel.onPopDismiss through a weak reference;
        // onDestroy sets the listener back to null.
        com.tormelin.reader.pop.PopManager.setOnDismissListener(new com.tormelin.reader.pop.PopManager.OnDismissListener() {
            @Override
            public void onDismiss() {
                BaseViewModelActivity activity = activityWeakReference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                ((MainViewModel) activity.getViewModel(MainViewModel.class)).onPopDismiss();
            }
        });

        ((BookShelfViewModel) getViewModel(BookShelfViewModel.class)).start();

        // Registers this activity for onAccountChanged and onUserInfoUpdated; onDestroy removes it
        // again.
        UserManager.getInstance().addListener(this);

        // 账号变更
        ((MainViewModel) getViewModel(MainViewModel.class)).loadAccountChange();

        // 请求账号相关信息
        ((UserViewModel) getViewModel(UserViewModel.class)).getUserInfo().observe(this, new androidx.lifecycle.Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData userInfoData) {


                // Null user info is ignored, so handleUserInfo only ever receives a non-null
                // value.
                if (userInfoData == null) {
                    return;
                }

                MainActivity activity = activityWeakReference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                MainActivity.callHandleUserInfo(activity, userInfoData);

            }
        });

        ((UserViewModel) getViewModel(UserViewModel.class)).getPopData().observe(this, new androidx.lifecycle.Observer<Response_40034>() {
            @Override
            public void onChanged(Response_40034 response_40034) {
                ((UserViewModel) getViewModel(UserViewModel.class)).getPopData().removeObserver(this); // 只处理一次(防止重复弹出)
                com.tormelin.reader.pop.PopManager.showPop(MainActivity.this, response_40034);
            }
        });

        ((UserViewModel) getViewModel(UserViewModel.class)).getActionData().observe(this, new androidx.lifecycle.Observer<Action_500371>() {
            @Override
            public void onChanged(Action_500371 data) {
                ((UserViewModel) getViewModel(UserViewModel.class)).getActionData().removeObserver(this); // 只处理一次(防止重复弹出)
                com.tormelin.reader.pop.PopManager.showCouponPop(data);
            }
        });

        ((UserViewModel) getViewModel(UserViewModel.class)).getMessage().observe(this, new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(String message) {
                ((UserViewModel) getViewModel(UserViewModel.class)).getMessage().removeObserver(this); // 只处理一次(防止重复弹出)
                // The right button opens LoginActivity and the left one does nothing. show is
                // skipped if the activity is finishing or destroyed, but adjustLayout still runs
                // after it.
                final ConfirmDialog dialog = new ConfirmDialog(getActivity(), "", message, ResourceUtil.getString(R.string.cancel), ResourceUtil.getString(R.string.confirm), true);
                dialog.adjustLayout();
                dialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick(boolean b) {
                        LoginActivity.start(MainActivity.this);
                    }
                });

                // 页面已销毁时不显示弹窗
                if (!isFinishing() && !isDestroyed()) {
                    dialog.show();
                }
                dialog.adjustLayout();
            }
        });


        ((MainViewModel) getViewModel(MainViewModel.class)).getUnreadCount().observe(this, new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Tab index 3 gets a red dot when the unread count is above zero.
                setTabRedDot(3, integer > 0);
            }
        });

        ((MainViewModel) getViewModel(MainViewModel.class)).refreshSerial();

        // 充值回调
        rechargeObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                MainActivity mainActivity = activityWeakReference.get();
                if (ActivityUtils.isInvalid(mainActivity)) {
                    return;
                }

                MainActivity.callRefreshShelf(mainActivity);
            }
        };
        // From here on, recharge notifications refresh the shelf through a weak reference, so they
        // cannot keep a destroyed activity alive.
        GoogleRechargeObservable.getInstance().addObserver(rechargeObserver);

        // 权限弹窗
        ((MainViewModel) getViewModel(MainViewModel.class)).getPermissionEvent().observe(this, integer -> {
            if (integer == 1) {
                com.tormelin.reader.pop.PopManager.showPermissionPop(MainActivity.this);
            }
            if (integer == 2) {
                PermissionNotificationDialog.show(MainActivity.this, getViewModel(MainViewModel.class));
            }
        });

    }



    /**
     * Thin forwarder to the tab controller; index 3 is used for the message red dot.
     */
    private void setTabRedDot(int tabIndex, boolean visible) {
        tabController.setRedPoint(tabIndex, visible);
    }

    private void setTabTip(int tabIndex, String text) {
        tabController.setTip(tabIndex, text);
    }

    // 设置底部Tab的文字和图标
    private void updateTabTitles(boolean show) {
        if (binding == null) {
            return;
        }
        binding.shelfTab.tabTitle.setText(ResourceUtil.getString(R.string.book_shelf));
        binding.shelfTab.icon.setImageResource(R.drawable.main_tab_shelf);

        binding.storeTab.tabTitle.setText(ResourceUtil.getString(R.string.book_store));
        binding.storeTab.icon.setImageResource(R.drawable.main_tab_store);

        binding.welfareTab.tabTitle.setText(ResourceUtil.getString(R.string.welfare));
        binding.welfareTab.icon.setImageResource(R.drawable.main_tab_welfare);

        binding.userTab.tabTitle.setText(ResourceUtil.getString(R.string.mine));
        binding.userTab.icon.setImageResource(R.drawable.main_tab_user);

        binding.welfareTab.getRoot().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static void launch(Activity act) {
        act.startActivity(new Intent(act, MainActivity.class));
    }

    private void refreshUserData() {
        dismissPopsIfNotWelfare(); // 切换tab时关闭弹窗(非福利Tab时)

        ((UserViewModel) getViewModel(UserViewModel.class)).refreshUser();
    }


    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the task, so a new MainActivity
     * becomes its only root; the transition animation is then overridden.
     */
    public static void startClearTop(Activity act) {
        Intent intent = new Intent(act, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(intent);
        act.overridePendingTransition(2130772025, 2130771983);
    }


    /**
     * Registers a permission launcher under a numbered key, launches the POST_NOTIFICATIONS
     * request and ignores the result. A lifecycle observer unregisters the launcher on destroy.
     */
    private void requestPostNotificationPermission() {
        WeakReference<MainActivity> generalWeakReference = new WeakReference<>(this);
        ActivityResultLauncher<String> launcher = registerLauncher("startRequestPermission" + getAndIncrement(), new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                // do nothing
            }
        });
        try {
            // A failed launch is only logged; the lifecycle observer below is still added.
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        getLifecycle().addObserver((LifecycleEventObserver) (owner, event) ->
             unregisterLauncherOnDestroy(generalWeakReference, launcher, owner, event));
    }

    /**
     * These static call* helpers let anonymous classes and lambdas that hold only a WeakReference
     * reach the private instance methods.
     */
    static void callRequestConfig(MainActivity activity) {
        activity.requestConfig();
    }

    private void openSearch() {
        Bundle bundle = new Bundle();

        FragmentWrapperActivity.start(getActivity(), SearchFragment.class, bundle);
    }

    static void callOnFragmentSelected(MainActivity activity, Fragment sel) {
        activity.onFragmentSelected(sel);
    }

    static void callRefreshStore(MainActivity activity) {
        activity.refreshStoreFragment();
    }

    static void callLoadMessageCounts(MainActivity activity) {
        activity.loadMessageCounts();
    }

    static void callHandleIntent(MainActivity activity, Intent intent) {
        activity.handleIntent(intent);
    }

    static void callReportDeviceInfo(MainActivity activity, Bundle savedInstanceState, boolean isFirst) {
        activity.reportDeviceInfo(savedInstanceState, isFirst);
    }

    static void callRefreshShelf(MainActivity activity) {
        activity.refreshShelfData();
    }

    static void callHandleUserInfo(MainActivity activity, UserInfoData userInfoData) {
        activity.handleUserInfo(userInfoData);
    }

    static void callExecutePendingNdAction(MainActivity activity) {
        activity.executePendingNdAction();
    }

    static void callFetchSignConfig(MainActivity activity) {
        activity.fetchSignPushConfig();
    }

    static void callReportAndroidId(MainActivity activity) {
        activity.reportAndroidId();
    }

    static void callSetTabRedDot(MainActivity activity, int tabIndex, boolean visible) {
        activity.setTabRedDot(tabIndex, visible);
    }

    static void callRefreshUserData(MainActivity activity) {
        activity.refreshUserData();
    }

    /**
     * The prompt is skipped unless the device runs API 33 or higher and the app also targets API
     * 33 or higher. It is deferred to the next idle moment.
     */
    private void requestNotificationPermissionIfNeeded() {
        // 检测系统是否支持请求权限组件
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        // 检测targetSdkVersion
        if (getApplicationInfo().targetSdkVersion < android.os.Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        WeakReference<MainActivity> weakReference = new WeakReference<MainActivity>(this);
        Looper.myQueue().addIdleHandler(() -> MainActivity.requestNotificationPermissionIdle(weakReference));
    }





    /**
     * All pops are dismissed unless the welfare tab is current; with no tab controller nothing is
     * dismissed.
     */
    private void dismissPopsIfNotWelfare() {
        if (tabController != null && !(tabController.getCurrentFragment() instanceof WelfareFragmentImpl)) {
            com.tormelin.reader.pop.PopManager.dismissAll();
        }
    }


    /**
     * Negative indexes are ignored, so selectTab(-1) does nothing, while any index of 0 or more
     * goes on to switchTab.
     */
    private void selectTab(int tabIndex) {
        if (tabIndex < 0) {
            return;
        }

        switchTab(tabIndex);
    }


    /**
     * Compares the stored "welfare_check_in_date" with today in yyyy-MM-dd form for the current
     * locale. If they differ, the tip text is "sign in" when the user has not signed in and empty
     * otherwise.
     */
    private void showWelfareCheckIn(boolean signIn) {
        // 每天展示一次tip提示
        SharedPreferences pref = PreferenceStore.INSTANCE.getPreferences("setting");
        String date = pref.getString("welfare_check_in_date", "");
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd", LocaleUtils.getLocale(getApplicationContext()));
        String today = dataFormat.format(Calendar.getInstance().getTime());
        if (!date.equalsIgnoreCase(today)) {
            showWelfareTip(!signIn ? ResourceUtil.getString(R.string.sign_in) : "");
        }
    }

    /**
     * Runs the first-recharge check, then sends a background config request with no listener. It
     * runs from the idle handler in onCreate and again on every onNewIntent.
     */
    private void requestConfig() {
        com.tormelin.reader.utils.FirstRechargeHelper.check(0, this, null);
        String url = new RequestBuilder().buildUrl(70007);
        httpHelper.newBuilder().dataClass(Void.class).resolver(JsonResolver.class).url(url).protocol(70007).background(true).request();
    }


    /**
     * Exceptions from unregisterReceiver are logged, so teardown continues even if the receiver is
     * no longer registered.
     */
    private void unregisterSignReceiver() {
        try {
            if (signReceiver != null) {
                unregisterReceiver(signReceiver);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Called for every tab selection. It triggers tracking, the fragment's onSelected hook and the
     * status bar style, page reporting, the unread refresh, the floating window and the pending
     * pop check.
     */
    private void onFragmentSelected(Fragment item) {
        if (item instanceof TrackingCallback) {
            ((TrackingCallback) item).onTracked();
        }

        if (item instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) item;
            try {
                baseFragment.onSelected();
                // A fragment that wants a dark status bar gets light status bar mode turned off,
                // and the reverse.
                setLightStatusBar(!baseFragment.isDarkStatusBar());
            } catch (Throwable e) {
                LogUtils.logException(e);
            }

            // Only positive track ids are reported; 0 or negative ids are skipped.
            long catalogTrackId = baseFragment.getTrackId();
            if (catalogTrackId > 0) {
                AnalyticsReporter.reportPageId(catalogTrackId);
            }
        }

        if (item instanceof MyFragment) {
            ((UserViewModel) getViewModel(UserViewModel.class)).refreshUnread();
        }

        // 悬浮窗关闭处理
        if (item instanceof WelfareFragmentImpl) {
            com.tormelin.reader.suspension.SuspensionManager.getInstance().setShow(false);
        } else if (item instanceof StoreFragmentV3) {
            ((StoreFragmentV3) item).onTabShown();
        } else {
            com.tormelin.reader.suspension.SuspensionManager.getInstance().setShow(true);
        }

        com.tormelin.reader.pop.PopManager.checkShow(); // 检测当前是否满足show条件
    }

    /**
     * Queues resumePendingOrders as a one-time idle task.
     */
    private void scheduleOrderResume() {
        Looper.myQueue().addIdleHandler(() -> MainActivity.resumePendingOrders());
    }

    /**
     * Refreshes the store only when it is the current tab; any other tab is left untouched.
     */
    private void refreshStoreFragment() {
        if (tabController != null) {
            Fragment item = tabController.getCurrentFragment();
            if (item instanceof StoreFragmentV3) {
                ((StoreFragmentV3) item).refresh(true);
            }
        }
    }

    //启动页跳转处理。
    public static void handlePendingNdAction(Activity c) {
        String ndAction = AppSettings.getInstance().getPendingNdAction();
        if (!com.tormelin.bookread.lib.util.StringUtil.isEmpty(ndAction)) {
            com.tormelin.commonlib.ndaction.NdActionExecutor.from(c).execute(ndAction);
            AppSettings.getInstance().setPendingNdAction(""); // 重置
        }
    }


    /**
     * Replays the deep link from a tapped push. It reads the stored action and optional JSON
     * extras, executes the action, clears both stores and reports the click.
     */
    public static void handlePushPayload(Activity c) {
        String pushInfo;
        String sensorsdata = "";
        String pushTitle = "";
        String pushContent = "";
        pushInfo = AppSettings.getInstance().getPushNdAction();
        // 神策上报的push信息
        String pushExtra = AppSettings.getInstance().getPushExtra();
        if (!TextUtils.isEmpty(pushExtra))
        {
            try {
                // Malformed JSON is ignored, so title, text and sensorsdata stay as empty strings.
                JSONObject object = new JSONObject(pushExtra);
                pushTitle = object.optString("push_title", "");
                pushContent = object.optString("push_text", "");
                sensorsdata = object.optString("sensorsdata", "");
            } catch (Exception e) {}
        }

        // Without an action the method returns before clearing anything, so any stored extras are
        // kept.
        if (com.tormelin.bookread.lib.util.StringUtil.isEmpty(pushInfo)) {
            return;
        }

        // Plain web links, including https ones, are wrapped as a "toinweb" action so the executor
        // opens them in the in-app web page.
        if (pushInfo.startsWith("http")) {
            pushInfo = NdActionParser.Builder.create("toinweb", pushInfo);
        }

        // If the extras had no sensorsdata, it is taken from the action's own "sensorsdata"
        // parameter; a parse failure leaves it empty.
        if (TextUtils.isEmpty(sensorsdata))
        {
            NdActionParser.NdUri uri = null;
            try {
                uri = NdActionParser.NdUri.parse(pushInfo);
                sensorsdata = uri.getParameter("sensorsdata");
            } catch (Exception e) {}
        }
        com.tormelin.commonlib.ndaction.NdActionExecutor.from(c).execute(pushInfo);
        AppSettings.getInstance().setPushNdAction(""); // 重置
        AppSettings.getInstance().clearPushExtra();   //重置信息
        // The click is reported only if at least one of title, text or sensorsdata is non-empty.
        if (!TextUtils.isEmpty(pushTitle) || !TextUtils.isEmpty(pushContent) ||! TextUtils.isEmpty(sensorsdata))
            ElementAnalytics.reportPushClick(pushTitle, pushContent, sensorsdata);
    }

    /**
     * Starts two asynchronous database reads. The unread count goes to both UserViewModel and
     * MainViewModel, and the talk list goes to UserViewModel; nothing happens while
     * messageViewModel is null.
     */
    private void loadMessageCounts() {
        if (messageViewModel != null) {
            WeakReference<MainActivity> generalWeakReference = new WeakReference<>(this);
            // 短消息未读数量
            messageViewModel.countUnread(new DbCallback<Integer>() {
                @Override
                public void onComplete(Integer result) {
                    BaseViewModelActivity activity = generalWeakReference.get();
                    if (ActivityUtils.isInvalid(activity)) {
                        return;
                    }
                    ((UserViewModel) activity.getViewModel(UserViewModel.class)).getUnreadCount().setValue(result);
                    ((MainViewModel) activity.getViewModel(MainViewModel.class)).setUnreadCount(result); // 提示小红点
                }
            });

            // 未读评论/评论数据
            messageViewModel.loadTalkList(new DbCallback<List<TalkEntry>>() {
                @Override
                public void onComplete(List<TalkEntry> result) {
                    BaseViewModelActivity activity = generalWeakReference.get();
                    if (ActivityUtils.isInvalid(activity)) {
                        return;
                    }
                    ((UserViewModel) activity.getViewModel(UserViewModel.class)).getTalks().setValue(result);
                }
            });
        }
    }

    /**
     * Handles the sources in a fixed order: the "changdu_uri" extra first, then the stored push
     * payload, then the stored pending action. A null intent skips all three.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String uri = intent.getStringExtra("changdu_uri");
        // Logs the incoming uri only in debug builds.
        if (app.config.AppConfig.debug) {
            Log.i("MainActivity", "handleNdAction changduUri:" + uri);
        }
        if (!TextUtils.isEmpty(uri)) {
            executeNdAction(uri);
        }


        handlePushPayload(this);

        handlePendingNdAction(this);
    }


    /**
     * Returns false when tabController is null or isReady throws, because the exception is caught
     * and logged.
     */
    public boolean isTabReady()
    {
        try {
            return tabController.isReady();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected ActivityMainBinding createViewBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    @Override
    protected boolean useCheckNet() {
        return false;
    }

    /**
     * Builds the tab UI and queues three one-time idle tasks: pay and floating window setup, order
     * resume, and the observer setup. It then asks for the notification permission if needed.
     */
    @Override
    public void initView() {
        WeakReference<MainActivity> activityWeakReference = new WeakReference<>(this);

        // 初始化首页视图
        UserInfoData userInfoData = UserManager.getInstance().getUser();
        // Teen mode is read from the stored user before the TabController is built, so the welfare
        // tab is already hidden when the tabs are created.
        if (userInfoData != null && userInfoData.isEnableTeenMode()) {
            updateTabTitles(false);
        } else {
            updateTabTitles(true);
        }
        tabController = new TabController(this, binding);
        tabController.setOnTabSelectedListener(new TabController.OnTabSelectedListener() {
            @Override
            public void onTabSelected(Fragment val0, boolean isUser) {
                // isUser from the controller decides whether the user data is refreshed as well,
                // which also closes pops when the welfare tab is not current.
                MainActivity.callOnFragmentSelected(MainActivity.this, val0);
                if (isUser) {
                    MainActivity.callRefreshUserData(MainActivity.this);
                }
            }
        });


        // Idle handlers added here run once each, in the order they were added, when the main
        // queue next has no messages.
        Looper.myQueue().addIdleHandler(() -> MainActivity.initPayAndSuspension(activityWeakReference));

        // 补发丢失订单
        scheduleOrderResume();


        // 初始化数据监听
        Looper.myQueue().addIdleHandler(() -> MainActivity.initObserversIdle(activityWeakReference));

        // 获取Android 13以及以上系统权限弹窗检测
        requestNotificationPermissionIfNeeded();

    }

    /**
     * An index the controller rejects falls back to tab 0; anything thrown by that fallback is
     * reported to analytics instead of crashing.
     */
    public void switchTab(int index) {
        try {
            if (tabController != null) {
                try {
                    tabController.select(index);
                } catch (Exception e) {
                    tabController.select(0);
                }
            }
        } catch (Throwable e) {
            AnalyticsReporter.reportException(e);
        }

    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean supportFragment() {
        return true;
    }

    /**
     * 去书城
     */
    public void showStoreTab() {
        if (binding != null) {
            selectTab(1);
        }
    }

    /**
     * Tab 2 is the welfare tab; failures such as a missing tabController are swallowed.
     */
    public void showWelfareTip(String text) {
        try {
            tabController.setTip(2, text);
        } catch (Throwable e) {
            // do nothing
        }
    }

    @Override
    public void onLanguageChange() {
    }

    @Override
    public void onUserInfoUpdated(UserInfoData userInfoData) {
        // Re-applies the reading setting scheme whenever UserManager reports updated user info.
        SettingSchemeHelper.applyScheme(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The current fragment gets the touch first if it is a ShelfTouchDispatcher; returning
        // true consumes the event. Any error falls through to normal dispatch.
        try {
            if (tabController != null) {
                Fragment sel = tabController.getCurrentFragment();
                if (sel instanceof ShelfTouchDispatcher) {
                    if (((ShelfTouchDispatcher) sel).dispatchTouchEvent(event)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            // do nothing
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        // A current BaseFragment can stop the finish by returning false from canFinish. If
        // canFinish throws, the error is only logged and the activity stays open; if the lookup
        // itself throws, the activity finishes.
        try {
            Fragment fragment = tabController.getCurrentFragment();
            if (fragment instanceof BaseFragment) {
                try {
                    if (((BaseFragment) fragment).canFinish()) {
                        super.finish();
                    }
                } catch (Throwable e) {
                    LogUtils.logException(e);
                }
            } else {
                super.finish();
            }
        } catch (Throwable e) {
            super.finish();
        }
    }



    @Override
    public Fragment getCurrentFragment() {
        // Has no null check: calling this before initView creates the controller throws.
        return tabController.getCurrentFragment();
    }

    public String createPlaceholderString() {
        return new String(new byte[20 * 1024 * 1024]);
    }

    @Override
    public void onAccountChanged(UserInfoData userInfoData) {
        // Records whether the user tab was current before the titles change, so that tab can be
        // reselected after the account switch.
        PayManager.orderFixService("8");
        boolean onUserTab = tabController.getCurrentFragment() instanceof MyFragment;
        if (userInfoData != null && userInfoData.isEnableTeenMode()) {
            updateTabTitles(false);
        } else {
            updateTabTitles(true);
        }

        if (onUserTab) {
            // Index 3 is the user tab.
            this.switchTab(3);
        }
        // The reload is posted to the application handler, so it runs after this callback and the
        // tab switch above have finished.
        ApplicationReader.handler.post(new Runnable() {
            @Override
            public void run() {
                tabController.reload();
            }
        });

        // 发送新token
        PushManager.getInstance().reUploadToken();
        // The scheme cache is cleared and reset, the page background reloaded, and only then is
        // the scheme applied, so the new account does not see the old one's reading settings.
        SettingSchemeHelper.clearCache();
        SettingSchemeHelper.reset();
        PageBackground.getInstance().reload();
        SettingSchemeHelper.applyScheme(this);
        ParaCommentUtil.clear();
        if (userInfoData != null) {
            AdUserHelper.setUserId(userInfoData.userId);
        }
    }

    public boolean isNotWelfareTab() {
        return tabController == null || !(tabController.getCurrentFragment() instanceof WelfareFragmentImpl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result routing: the update helper always sees the result, then shelf changes and
        // web-page returns are handled, then a login cancelled from settings is treated as a
        // logout.
        super.onActivityResult(requestCode, resultCode, data);
        if (mainHelper != null) {
            mainHelper.onActivityResult(requestCode, resultCode, data);
        }
        try {
            // A successful shelf-change result is passed to the shelf fragment only while the
            // shelf tab is current.
            if (requestCode == ShelfChangeActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                Fragment fragment = tabController.getCurrentFragment();
                if (fragment instanceof ShelfFragment) {
                    ((ShelfFragment) fragment).onShelfChanged(data.getStringExtra(ShelfChangeActivity.EXTRA_RESULT));
                }
            }
            // Any return from the in-app web page refreshes the serial data, whatever the result
            // code.
            if (requestCode == ToWebNdAction.REQUEST_CODE) {  //H5网页产生的回调
                ((MainViewModel) getViewModel(MainViewModel.class)).refreshSerial();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // This pair of codes is handled as a logout: a toast is shown, the stored user is cleared
        // and the unread count is refreshed.
        if (requestCode == SettingActivity.REQUEST_LOGIN_CODE &&
                resultCode == SettingActivity.CANCEL_REQUEST_CODE) {
            ToastUtil.show(R.string.logout_success);
            UserManager.getInstance().clear();
            ((UserViewModel) getViewModel(UserViewModel.class)).refreshUnread();
        }
    }


    @Override
    public void onBackPressed() {
        try {
            // The welfare page handles back first, then PopManager. Only when neither consumes it
            // does the default back run, and any exception also falls back to the default.
            if (tabController.getCurrentFragment() instanceof WelfareFragmentImpl && ((WelfareFragmentImpl) tabController.getCurrentFragment()).handleBack()) {
                return;
            }
            if (!com.tormelin.reader.pop.PopManager.handleBack()) {
                super.onBackPressed();
            }
        } catch (Throwable e) {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        boolean createMainTab = true;
        // A restored bundle with "main_tab_index" of 0 or more reselects that tab and disables the
        // default tab choice below; a missing key or -1 keeps the default.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("main_tab_index")) {
                int tabIndex = savedInstanceState.getInt("main_tab_index", -1);
                if (tabIndex > -1) {
                    createMainTab = false;
                    this.switchTab(tabIndex);
                }
            }
        }
        try {
            // Analytics setup failures are ignored so the home screen still opens.
            AnalyticsReporter.init(getApplication());
        } catch (Throwable ignored) {
            // do nothing
        }

        httpHelper = HttpHelper.companion.getClient();

        WeakReference<MainActivity> activityWeakReference = new WeakReference<>(this);
        // The wrapped application context is set only once; later creates reuse it for AppConfig
        // and ReaderApp.
        if (ApplicationReader.appContext == null) {
            ApplicationReader.appContext = DynamicResourceInit.wrap(getApplicationContext());
        }

        app.config.AppConfig.init(ApplicationReader.appContext);
        ReaderApp.init(ApplicationReader.appContext);
        RewardAdvertiseWareHouse.getInstance().setActivity(this);

        registerSignReceiver(); // 签到push相关的广播

        // 提前算出当前是否是安装第一次
        boolean isFirstInstall = AppSettings.getInstance().isFirstLaunch();
        if (savedInstanceState == null) {
            pendingLoad = isFirstInstall;
            // For a normal launch the user's default page is 1-based: getDefaultPage 2 gives
            // switchTab(1), the store tab. With no stored user no tab is chosen here.
            if (!isFirstInstall && createMainTab) {
                com.tormelin.reader.pop.PopManager.pendingShow = true;
                UserInfoData account = UserManager.getInstance().getUser();
                if (account != null) {
                    switchTab(account.getDefaultPage() - 1);


                    ThreadHelper.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity activity = activityWeakReference.get();
                            if (ActivityUtils.isInvalid(activity)) {
                                return;
                            }

                            MainActivity.callRefreshStore(activity);
                        }
                    });

                }
            } else if (createMainTab) {
                // A first launch always opens tab 0.
                this.tabController.select(0);
            }
        }


        if (!isFirstInstall)
        {
            AppSettings.getInstance().resetUpgradeState();
        }

        ReadLinkHelper.handleAppResume(this, false, !AppSettings.getInstance().isReadLinkDisabled());

        try {
            // Push start and intent handling wait 2 seconds. If posting itself throws, the error
            // is reported and the activity finishes at once.
            binding.bottomTab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = activityWeakReference.get();
                    if (ActivityUtils.isInvalid(activity)) {
                        return;
                    }

                    try {
                        PushManager.getInstance().umengPushOnAppStart();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    try {
                        MainActivity.callHandleIntent(activity, getIntent());
                    } catch (Exception ignored) {

                    }
                }
            }, 2 * 1000);
        } catch (Throwable e) {
            AnalyticsReporter.reportException(e);
            finish();
            return;
        }

        FullBuyPanel.register(this);
        try {
            AppConfigHolder.getInstance().fetchConfig();
        } catch (Throwable ignored) {
        }

        // 合并消息队列中的异步任务
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                MainActivity activity = activityWeakReference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return false;
                }

                MainActivity.callExecutePendingNdAction(activity);
                MainActivity.callRequestConfig(activity);

                // 上传设备ID
                MainActivity.callReportAndroidId(activity);

                //推送时间
                MainActivity.callFetchSignConfig(activity);
                return false;
            }
        });

        // A separate idle task for reportDeviceInfo, reusing the savedInstanceState and
        // first-launch flag from this onCreate.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                MainActivity activity = activityWeakReference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return false;
                }

                MainActivity.callReportDeviceInfo(activity, savedInstanceState, isFirstInstall);
                return false;
            }
        });

        // User config loads only while a user is stored. The widgets are refreshed and the memory
        // guard is started on the network executor, skipped if the activity is gone by then.
        ThreadHelper.postTimeout(new Runnable() {
            @Override
            public void run() {
                if (UserManager.getInstance().getUser() != null) {
                    UserConfigManager.INSTANCE.load();
                }

                // 更新桌面小组件
                MainActivity activity = activityWeakReference.get();
                if (ActivityUtils.isInvalid(activity)) {
                    return;
                }

                DeskUpdater.INSTANCE.refreshAll(activity.getApplicationContext());

                NetExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity activity = activityWeakReference.get();
                        if (ActivityUtils.isInvalid(activity)) {
                            return;
                        }

                        CDMemGuard.init();
                    }
                });
            }
        });

        // These registrations are undone in the same group at the start of onDestroy.
        AppLifecycleRegistry.INSTANCE.register();
        TextReadManager textReadManager = TextReadManager.instance;
        textReadManager.addListener(ChangduAppWidgetManager.INSTANCE);
        WelfareSignManager.INSTANCE.addListener(ChangduAppWidgetManager.INSTANCE);

    }

    @Override
    protected void onDestroy() {
        // Clears the static reference first, then removes every listener, observer and receiver
        // registered in onCreate and observeViewModels.
        instance = null;
        TextReadManager textReadManager = TextReadManager.instance;
        textReadManager.removeListener(ChangduAppWidgetManager.INSTANCE);
        WelfareSignManager.INSTANCE.removeListener(ChangduAppWidgetManager.INSTANCE);
        AppLifecycleRegistry.INSTANCE.unregister();
        if (tabController != null) {
            tabController.release();
        }

        RewardAdvertiseWareHouse.getInstance().setActivity(null);
        ThreadHelper.clear();

        if (rechargeObserver != null) {
            GoogleRechargeObservable.getInstance().deleteObserver(rechargeObserver);
        }

        AdPreloadManager.release();
        com.tormelin.reader.pop.PopManager.setOnDismissListener(null);
        ShelfAdHelper.release();
        // 移除账号变化监听器 (防止资源泄露)
        UserManager.getInstance().removeListener(this);
        com.tormelin.reader.suspension.SuspensionManager.getInstance().dismiss();

        com.tormelin.common.record.RecordUploader.getInstance().stop();

        com.tormelin.reader.pop.PopManager.release();

        unregisterSignReceiver();
        // 清理图片内存缓存
        ImageLoader.getInstance().clearMemoryCache(getApplicationContext());

        if (httpHelper != null) {
            httpHelper.release();
        }

        try {
            // cancelAll cancels every job this app has scheduled with JobScheduler, not only jobs
            // started from this screen.
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancelAll();

            if (mainHelper != null) {
                mainHelper.release();
                mainHelper = null;
            }
        } catch (Throwable e) {
            super.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The new intent goes through the same handleIntent path as the delayed start-up call; any
        // exception is logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainActivity.callHandleIntent(MainActivity.this, intent);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        requestConfig();
    }

    @Override
    protected void onPause() {
        // Stores whether the tabs are ready in HomeState when the activity pauses.
        HomeState.tabReady = isTabReady();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tabController != null) {
            tabController.onResume();
        }

        // The unread refresh is done only while isResume still reports the activity as resumed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isResume()) {
                    ((UserViewModel) getViewModel(UserViewModel.class)).refreshUnread();
                }
            }
        });

        // 跳转到书架Tab
        if (AppSettings.getInstance().isJumpToShelf()) {
            AppSettings.getInstance().setJumpToShelf(false);

            selectTab(0);
        }

        // 跳转到书城Tab
        if (AppSettings.getInstance().isJumpToStore()) {
            AppSettings.getInstance().setJumpToStore(false);

            showStoreTab();
        }

        // 跳转到福利Tab
        if (AppSettings.getInstance().isJumpToWelfare()) {
            AppSettings.getInstance().setJumpToWelfare(false);

            selectTab(2);
        }

        // 跳转到我的Tab
        if (AppSettings.getInstance().isJumpToUser()) {
            AppSettings.getInstance().setJumpToUser(false);
            try {
                selectTab(3);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

        }

        // 跳转到书城搜索
        if (AppSettings.getInstance().isJumpToSearch()) {
            AppSettings.getInstance().setJumpToSearch(false);

            openSearch();
        }

        // Sets up the reader app and config again when ReaderApp has lost its context, using the
        // plain application context if none was stored.
        if (ReaderApp.getContext() == null) {
            if (ApplicationReader.appContext == null) {
                ApplicationReader.appContext = getApplicationContext();
            }

            app.config.AppConfig.init(ApplicationReader.appContext);
            ReaderApp.init(ApplicationReader.appContext);
        }

        // The first-launch update request waits until ReaderSetup is initialised, and clearing
        // pendingLoad makes it run only once.
        if (ReaderSetup.isInitialized() && pendingLoad) {
            if (mainHelper == null) {
                mainHelper = new AppUpdateHelper(this);
            }
            pendingLoad = false;
            mainHelper.requestUpdateInfo();
        }
    }

    @Override
    protected void onResumeFromPause() {
        super.onResumeFromPause();
        // 其它窗口触发的pause()，关闭pop
        if (ActivityLifeController.lastActivityHash != hashCode()) {
            dismissPopsIfNotWelfare();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (tabController != null) {
            // Saved under the key that onCreate reads back to restore the same tab.
            int index = tabController.getCurrentIndex();
            outState.putInt("main_tab_index", index);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }



    /**
     * Maps the current fragment to 0 for the shelf, 1 for the store, 3 for welfare and 2 for
     * MyFragment. It returns 0 when there is no fragment or an exception occurs.
     */
    public int getCurrentTabType() {
        try {
            int tabIndex = 0;
            Fragment item = tabController.getCurrentFragment();
            if (item != null) {
                if (item instanceof ShelfFragment) {
                    tabIndex = 0;
                }
                if (item instanceof StoreFragmentV3) {
                    tabIndex = 1;
                }
                if (item instanceof WelfareFragmentImpl) {
                    tabIndex = 3;
                }
                if (item instanceof MyFragment) {
                    tabIndex = 2;
                }
            }
            return tabIndex;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return 0;
    }
}
