/*
 * Runs in-app updates through the Play Core AppUpdateManager. requestUpdateInfo asks the app
 * server (request 1036) at most once per day outside test mode, and the reply's updateMethod
 * decides whether checkUpdate queries Play. startUpdateFlow then starts an immediate or flexible
 * update, or, if a package is already downloaded, shows an install bar. That bar is a view with
 * SNACKBAR_VIEW_ID added at the bottom of an activity's content frame, and tapping it calls
 * completeUpdate. The static pendingInstall flag lets showIfDownloaded re-show the bar on other
 * activities; release unregisters the install listener.
 */
package com.tormelin.reader.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.bookread.common.view.SeekBarHelper;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.common.DownUpPopupWindow;
import com.tormelin.commonlib.common.DrawableUtils;
import app.config.AppConfig;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.net.response.Response_1036;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.jaygoo.widget.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

import reader.changdu.com.reader.R;
import request.RequestBuilder;

public class AppUpdateHelper implements InstallStateUpdatedListener {

    /**
     * Preference key holding the last day, as yyyy-MM-dd, on which the server check returned
     * StatusCode 10000.
     */
    public static final String CHECK_DAY_KEY = "GOOGLE_UPDATE_CHECK_DAY";

    /**
     * Static, so shared by all helper instances and read by showIfDownloaded; set when a
     * downloaded package is found or the update dialog returns RESULT_OK, cleared by clearPending
     * or any helper's release.
     */
    private static boolean pendingInstall = false;

    public static void clearPending() {
        pendingInstall = false;
    }

    /**
     * Request code given to startUpdateFlowForResult; the host activity must forward its
     * onActivityResult here for the result to be recorded.
     */
    public static final int REQUEST_CODE_UPDATE = 668;

    /**
     * Fixed view id used to find the install bar inside android.R.id.content, avoid adding it
     * twice and remove it.
     */
    public static final int SNACKBAR_VIEW_ID = 654311;

    AppUpdateManager appUpdateManager;
    private Activity activity;

    public AppUpdateHelper(Activity activity) {
        this.activity = activity;
        // Built from the application context, so the manager does not hold the activity itself.
        appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());
    }

    private void checkUpdate(final int source) {
        // Play's success listener gets only a weak reference, so a helper collected before the
        // task finishes makes the callback do nothing.
        WeakReference<AppUpdateHelper> r = new WeakReference<>(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> onUpdateInfo(r, source, appUpdateInfo));
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Static, so the lambda in checkUpdate captures no helper instance, only the weak reference
     * and source.
     */
    private static void onUpdateInfo(WeakReference<AppUpdateHelper> r, int source, AppUpdateInfo appUpdateInfo) {
        AppUpdateHelper appUpdateHelper = r.get();
        if (null != appUpdateHelper) {
            appUpdateHelper.startUpdateFlow(appUpdateInfo, source);
        }
    }

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo, final int source) {
        // release nulls activity, which ends the flow for a helper released while the Play query
        // was running.
        if (null == activity) {
            return;
        }
        boolean supportImmediate = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
        boolean supportFlexible = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE);

        // 检查可用性
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", 70040001);
            // Reports 1 when Play permits either update type and 0 otherwise, before any decision
            // is made.
            jsonObject.put("Availability", supportFlexible || supportImmediate ? 1 : 0);
            AnalyticsReporter.reportExposureJson(jsonObject.toString(), null);
        } catch (Throwable ignored) {
        }

        // A flow runs only if Play reports an update available or already in progress and at least
        // one update type is permitted.
        if ((appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                    // 新版本可用
                && (supportFlexible || supportImmediate)
                    // 具有即时更新或小流量更新权限
        ) {
            // An already-downloaded package needs no new flow; setting pendingInstall lets later
            // activities show the bar too.
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // 状态为 DOWNLOADED，新版本已经下载好，弹窗提示即可
                pendingInstall = true;
                showSnackbarOnCurrent();
            } else {
                // source is the server's updateMethod. Example: source 2 with immediate allowed
                // gives IMMEDIATE; source 2 with only flexible allowed, or source 0 from the
                // test-mode error path, gives FLEXIBLE.
                int updateType = source == 2 && supportImmediate ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;

                try {
                    /**
                     * 如果是强制更新，直接调用Google Play的更新界面，就可以显示fullScreen的弹窗要求进行更新
                     * 如果是静默更新，需要注册监听，更新后回调installStateUpdateListner ，之后判断onstate，显示弹窗
                     **/
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, activity, AppUpdateOptions.newBuilder(updateType).build(), REQUEST_CODE_UPDATE);
                    // Only flexible updates download in the background while the app runs, so only
                    // they need onStateUpdate to learn when the download ends.
                    if (updateType == AppUpdateType.FLEXIBLE) {
                        // 调用startUpdateFlowForResult()之后注册监听，在自动下载更新包之后，更改UI或显示弹窗，提示用户更新
                        appUpdateManager.registerListener(this);
                    }
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must be called from the host activity's onActivityResult; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == activity) {
            return;
        }

        if (requestCode == REQUEST_CODE_UPDATE) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("position", 70040002);
                // Example: RESULT_OK reports 1, RESULT_CANCELED reports 0, any other result code
                // reports -1.
                jsonObject.put("Result", resultCode == Activity.RESULT_OK ? 1 : (resultCode == Activity.RESULT_CANCELED ? 0 : -1));
                AnalyticsReporter.reportClickPosition(jsonObject.toString());
            } catch (Throwable ignored) {
            }

            // RESULT_OK marks an install as pending so showIfDownloaded can offer it on later
            // activities.
            if (resultCode == Activity.RESULT_OK) {
                pendingInstall = true;
            }
        }
    }

    /**
     * Clears the shared pendingInstall flag for every activity, drops the activity so pending
     * callbacks stop in startUpdateFlow, and stops install-state callbacks.
     */
    public void release() {
        pendingInstall = false;
        activity = null;

        if (null != appUpdateManager) {
            appUpdateManager.unregisterListener(this);
        }
    }

    /**
     * Only a finished download acts; DOWNLOADING reads progress but shows nothing, and every other
     * status is ignored.
     */
    @Override
    public void onStateUpdate(@NonNull InstallState installState) {
        // Called when update status changed
        switch (installState.installStatus()) {
            case InstallStatus.DOWNLOADING:
                long bytesDownloaded = installState.bytesDownloaded();
                long totalBytesToDownload = installState.totalBytesToDownload();
                //可以在这里调用Flexibleupdate的UI或按钮等，实时显示下载进度
                break;
            case InstallStatus.DOWNLOADED:
                //可以在这里调用Flexibleupdate的UI或按钮等，提示用户更新，或自动更新
                showSnackbarOnCurrent();
                break;
            default:
                break;
        }
    }

    private void showSnackbarOnCurrent() {
        // Uses whichever activity is on top now, since the download can finish after the activity
        // that started the flow is gone.
        Activity curActivity = com.tormelin.common.ActivityStackManager.getInstance().getCurrentActivity();
        if (null == curActivity || curActivity.isDestroyed() || curActivity.isFinishing()) {
            return;
        }

        // showSnackbar refuses activities that have a parent, so an embedded activity's bar goes
        // on its parent instead.
        showSnackbar(null == curActivity.getParent() ? curActivity : curActivity.getParent());
    }

    /**
     * The cheap checks come first: a child activity, a missing content view, an existing bar or no
     * pending install all return before Play is queried.
     */
    public static void showIfDownloaded(Activity activity) {
        if (!needsSnackbar(activity)) {
            return;
        }

        if (!pendingInstall) {
            return;
        }

        WeakReference<Activity> r = new WeakReference<>(activity);
        // A fresh manager on the application context is used because this method is static and has
        // no helper instance.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(ApplicationReader.sApplication);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> showSnackbarIfDownloaded(r, appUpdateInfo));
    }

    private static void showSnackbarIfDownloaded(WeakReference<Activity> r, AppUpdateInfo appUpdateInfo) {
        // Besides pendingInstall, Play must still report DOWNLOADED, so a package installed or
        // discarded in the meantime shows no bar.
        if (appUpdateInfo.installStatus() != InstallStatus.DOWNLOADED) {
            return;
        }

        Activity activity = r.get();
        // The activity is held weakly while Play answers; a collected activity gets no bar.
        if (null == activity) {
            return;
        }

        showSnackbar(activity);
    }

    /**
     * True only for a root activity whose content view exists and does not yet hold the bar.
     */
    private static boolean needsSnackbar(Activity activity) {
        if (null != activity.getParent()) {
            return false;    /* No Root Activity */
        }
        FrameLayout mContentView = (FrameLayout) activity.findViewById(android.R.id.content);
        if (mContentView == null) {
            return false;    /* Activity is already destroyed */
        }
        return mContentView.findViewById(SNACKBAR_VIEW_ID) == null; /* We havn't shown snackbar on the Activity yet */
    }

    /**
     * Looks up the bar's views by id in the inflated activity_app_update layout; bind must run
     * before the fields are used.
     */
    public static class UpdateDialogHolder implements DownUpPopupWindow.DownUpViewHolder {
        public TextView titleView;
        public TextView messageView;
        public View backgroundView;

        @Override
        public void bind(View viewRoot) {
            titleView = viewRoot.findViewById(R.id.app_update_title);
            messageView = viewRoot.findViewById(R.id.app_update_message);
            backgroundView = viewRoot.findViewById(R.id.container);

            int offset = Utils.dp2px(ApplicationReader.sApplication, 11.0f);
            // The message gets SeekBarHelper styling with a 22dp value, and the container a
            // rounded 10dp background in a fixed colour.
            SeekBarHelper.applyStyle(messageView, true, Utils.dp2px(ApplicationReader.sApplication, 22.0f));

            backgroundView.setBackground(DrawableUtils.createRoundDrawable(viewRoot.getContext(), Color.parseColor("#f727262c"), Utils.dp2px(ApplicationReader.sApplication, 10.0f)));
        }
    }

    /**
     * Uses the same checks as showSnackbar; it does nothing when the activity has a parent, its
     * content view is gone or no bar is present.
     */
    public static void removeSnackbar(final Activity activity) {
        if (null != activity.getParent()) {
            return;    /* No Root Activity */
        }
        FrameLayout mContentView = (FrameLayout) activity.findViewById(android.R.id.content);
        if (mContentView == null) {
            return;    /* Activity is already destroyed */
        }
        View view = mContentView.findViewById(SNACKBAR_VIEW_ID);
        if (null == view) {
            return;    /* No snackbar shown */
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static void showSnackbar(final Activity activity) {
        if (null != activity.getParent()) {
            return;    /* No Root Activity */
        }
        // A library config switch suppresses the bar entirely, even when an update is downloaded.
        if (com.tormelin.changdulib.LibConfig.HIDE_GOOGLE_PLAY_UI) {
            return;
        }
        final FrameLayout mContentView = (FrameLayout) activity.findViewById(android.R.id.content);
        if (mContentView == null) {
            return;    /* Activity is already destroyed */
        }
        if (mContentView.findViewById(SNACKBAR_VIEW_ID) != null) {
            return;    /* Snackbar is already shown on the Activity */
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // Inflated without a parent and attached later with full-width, bottom-aligned parameters;
        // the id set here is what every lookup above relies on.
        final View bottomView = LayoutInflater.from(activity).inflate(R.layout.activity_app_update, null);
        bottomView.setId(SNACKBAR_VIEW_ID);

        UpdateDialogHolder holder = new UpdateDialogHolder();
        holder.bind(bottomView);

        holder.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("position", 70040003);
                    jsonObject.put("Installation", 1);
                    AnalyticsReporter.reportClickPosition(jsonObject.toString());
                } catch (Throwable ignored) {
                }

                // The bar is removed before completeUpdate, which restarts the app to install the
                // downloaded package.
                mContentView.removeView(bottomView);
                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(ApplicationReader.sApplication);
                if (null != appUpdateManager) {
                    appUpdateManager.completeUpdate();
                }
            }
        });

        mContentView.addView(bottomView, params);
    }

    /**
     * Compares today's date in the default time zone with the saved key; a match skips the server
     * call unless test mode is on.
     */
    public void requestUpdateInfo() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final String today = df.format(c.getTime());
        if (today.equals(PreferenceHelper.getInstance().getString(CHECK_DAY_KEY, null)) && !AppConfig.getInstance().isTestMode()) {
            return;
        }

        final String url = new RequestBuilder().buildUrl(1036);
        WeakReference<AppUpdateHelper> appUpdateHelperRef = new WeakReference<>(this);

        HttpHelper.Companion.getInstance()
                .create()
                .responseClass(Response_1036.class)
                .requestCode(1036)
                .url(url)
                .setOption(true)
                .callback(new HttpCallback<BaseData<Response_1036>>() {
                    @Override
                    public void onPulled(BaseData<Response_1036> ndData) {
                        AppUpdateHelper appUpdateHelper = appUpdateHelperRef.get();
                        if (null == appUpdateHelper) {
                            // 对方不存活，不继续操作
                            return;
                        }

                        // The day is saved only after StatusCode 10000, so failed or errored
                        // checks are retried on the next call that same day.
                        if (null != ndData && ndData.StatusCode == 10000) {
                            PreferenceHelper.getInstance().putString(CHECK_DAY_KEY, today);

                            // updateMethod 1 stops here with no Play check; any other value
                            // becomes the source that startUpdateFlow uses to pick the update
                            // type.
                            if (null != ndData.get() && ndData.get().updateMethod != 1) {
                                appUpdateHelper.checkUpdate(ndData.get().updateMethod);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable e) {
                        // Outside test mode a network error does nothing; in test mode it still
                        // queries Play with source 0, which always gives a flexible flow.
                        if (AppConfig.getInstance().isTestMode()) {
                            AppUpdateHelper appUpdateHelper = appUpdateHelperRef.get();
                            if (null == appUpdateHelper) {
                                // 对方不存活，不继续操作
                                return;
                            }

                            appUpdateHelper.checkUpdate(0);
                        }
                    }
                }).execute();
    }
 }
