/*
 * Static helpers for device and app state: converting dp and sp to pixels through the dynamic
 * resource scaler, reading and caching the Android ID and the real screen size, showing or hiding
 * the soft keyboard, checking whether an activity, view, fragment or service is gone, and checking
 * the current SDK level and device against a blocklist. Several methods read
 * ThreadHelper.appContext, so that field must be assigned before they are called. The lifecycle
 * checks for activities, contexts, views and fragments all end in isActivityDestroyed, and
 * foreground detection builds on getRunningAppProcesses2. Cached values live in static fields with
 * no locking.
 */
package com.tormelin.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.tormelin.ActivityResolver;
import com.tormelin.AppScope;
import app.config.AppConfig;
import com.tormelin.commonlib.common.BaseService;
import com.tormelin.commonlib.utils.RepeatGuard;
import com.tormelin.resource.dynamic.DynamicResourceInit;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    /**
     * Reads the shared ThreadHelper.appContext, so a call made before that field is assigned
     * throws NullPointerException.
     */
    public static int dpToPx(float dpValue) {
        return dpToPxWithContext(ThreadHelper.appContext, dpValue);
    }

    public static int dpToPxWithContext(Context applicationContext, float dpValue) {
        float scale = applicationContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px, which then goes through roundPx for the
        // width scaling step.
        int px = (int) (dpValue * scale + 0.5f);
        return roundPx(px);
    }

    /**
     * Passes px to DynamicResourceInit.scaleWidth and truncates the float result toward zero, so
     * dpToPxWithContext rounds once and then truncates after scaling.
     */
    public static int roundPx(float px) {
        return (int) DynamicResourceInit.scaleWidth(px);
    }

    /**
     * Converts with the context's display metrics, which include the user font scale for sp. The
     * float then goes through DynamicResourceInit.scaleHeight, not scaleWidth as dp does, and it
     * is returned without rounding.
     */
    public static float spToPx(Context context, float sp) {
        return DynamicResourceInit.scaleHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Filled lazily by getAndroidId. While Settings returns null it stays null and is queried
     * again on every call. There is no synchronization, so two threads may both query on first
     * use.
     */
    private static String androidId;

    public static String getAndroidId() {
        //获取Android Id
        if (androidId == null) {
            androidId = Settings.Secure.getString(ThreadHelper.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * Returns the same value as getAndroidId, so it shares that cache and can return null.
     */
    public static String getDeviceId() {
        return getAndroidId();
    }

    /**
     * On API 28 and up this uses the public Application.getProcessName. Below that it calls
     * ActivityThread.currentProcessName by reflection. Any Throwable from the lookup, or a result
     * that is not a String, ends in null, so callers must handle null.
     */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        } else {
            try {
                @SuppressLint("PrivateApi")
                Class<?> activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
                Method declaredMethod = activityThread.getDeclaredMethod("currentProcessName", new Class<?>[0]);
                declaredMethod.setAccessible(true);
                Object invoke = declaredMethod.invoke(null, new Object[0]);
                if (invoke instanceof String) {
                    return (String) invoke;
                }
            } catch (Throwable e) {
            }
        }

        return null;
    }

    /**
     * Returns null both when ActivityManager throws and when the system gives no list, so every
     * caller must null-check the result, as isAppInForeground does.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses2(Context context) {
        try {
            ActivityManager systemService = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return systemService.getRunningAppProcesses();
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Set once by getRealScreenSize and then handed out as the same array instance by both size
     * getters, so callers must not modify it. Index 0 is width and index 1 is height.
     */
    static int[] screenSizeCache;

    /**
     * 获取屏幕真实宽高，结果会被缓存
     */
    public static int[] getRealScreenSize(Activity activity) {
        // The size is measured once, in the orientation current at that first call, and reused
        // afterwards.
        if (screenSizeCache == null) {
            int[] screenSizes = new int[2];
            Point point = new Point();
            try {
                activity.getWindowManager().getDefaultDisplay().getRealSize(point);
                screenSizes[0] = point.x;
                screenSizes[1] = point.y;
            } catch (NoSuchMethodError error) {
                error.getMessage();
            }
            // The array is cached even when the catch left it at {0, 0}, so a failed lookup is
            // never retried.
            screenSizeCache = screenSizes;
        }

        return screenSizeCache;
    }

    /**
     * 有缓存的真实宽高时返回缓存，否则返回当前显示区域的宽高
     */
    public static int[] getScreenSize() {
        // Before getRealScreenSize has run, each call builds a fresh, uncached array from the app
        // display metrics, which may be smaller than the real size.
        if (screenSizeCache != null)
            return screenSizeCache;

        int[] screenSizes = new int[2];
        DisplayMetrics displayMetrics = ThreadHelper.appContext.getResources().getDisplayMetrics();
        screenSizes[0] = displayMetrics.widthPixels;
        screenSizes[1] = displayMetrics.heightPixels;

        return screenSizes;
    }

    public static void hideSoftKeyboard(View retView) {
        if (retView != null) {
            InputMethodManager mInputMethodManager =
                    (InputMethodManager) retView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hides only when the input method is active. Flag 0 requests no special hide
            // behavior.
            if (mInputMethodManager.isActive())
                mInputMethodManager.hideSoftInputFromWindow(retView.getWindowToken(), 0);
        }
    }

    /**
     * Blocklist keyed on exact SDK levels. On API 23, 24, 25 and 26, listed Build.MODEL or
     * Build.DEVICE values return false, and every other combination returns true. The contains
     * checks are case-sensitive substring matches, while equalsIgnoreCase needs the whole name. So
     * on API 26 a DEVICE of "ADDISON" is blocked, but "addison2" is not.
     */
    public static boolean isDeviceAllowed() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion == Build.VERSION_CODES.M) {//6.0
            String model = Build.MODEL;
            if (model.contains("Z981"))
                return false;
            String device = Build.DEVICE;
            if (device.contains("Z981") ||
                    model.contains("CPH1613") ||
                    device.contains("CPH1613") ||
                    device.equalsIgnoreCase("osprey_udstv") ||
                    device.equalsIgnoreCase("CPH1607"))
                return false;
        }

        if (sdkVersion == Build.VERSION_CODES.N) {//7.0
            String device = Build.DEVICE;
            if (device.equalsIgnoreCase("gts210wifi") ||
                    device.equalsIgnoreCase("j3popltevzw") ||
                    device.equalsIgnoreCase("panell_d") ||
                    device.equalsIgnoreCase("panell_dt") ||
                    device.equalsIgnoreCase("gts210lte") ||
                    device.equalsIgnoreCase("gts210ltetmo") ||
                    device.equalsIgnoreCase("addison") ||
                    device.equalsIgnoreCase("HWTRT-Q"))
                return false;
        }

        if (sdkVersion == Build.VERSION_CODES.N_MR1) {//7.1
            String model = Build.MODEL;
            if (model.equalsIgnoreCase("Moto Z (2) Play"))
                return false;
            String device = Build.DEVICE;
            if (device.equalsIgnoreCase("Moto Z (2) Play") ||
                    device.contains("Z2+Play") ||
                    model.contains("Moto Z2 Play") ||
                    device.contains("Moto Z2 Play") ||
                    device.equalsIgnoreCase("j2y18lte") ||
                    device.equalsIgnoreCase("albus"))
                return false;
        }

        // "addison" is also listed under API 24, so it is blocked on both levels.
        if (sdkVersion == Build.VERSION_CODES.O) {//8.0
            String device = Build.DEVICE;
            if (device.equalsIgnoreCase("ali")||
                    device.equalsIgnoreCase("addison"))
                return false;
        }

        return true;
    }

    /**
     * Delegates entirely to RepeatGuard.checkRepeat, which defines what the returned boolean means
     * for this id and time window.
     */
    public static boolean checkRepeatAction(int id, int milliSecond) {
        return RepeatGuard.checkRepeat(id, milliSecond);
    }

    /**
     * 某个activity是否已经销毁了
     *
     * @param activity
     * @return
     */
    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity, or one that is finishing, also counts as destroyed. So work is skipped
        // as soon as finish() has been called, before onDestroy.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isContextDestroyed(Context context) {
        // Any Context that is not itself an Activity, such as the application context or a wrapper
        // around an activity, is reported as not destroyed.
        if (!(context instanceof Activity))
            return false;

        Activity activity = (Activity) context;
        return isActivityDestroyed(activity);
    }

    public static boolean isViewDestroyed(View view) {
        if (view == null)
            return true;

        // If no activity can be resolved from the view, isActivityDestroyed receives null and
        // returns true.
        Activity activity = ActivityResolver.fromView(view);
        return isActivityDestroyed(activity);
    }

    public static boolean isAppInForeground() {
        List<ActivityManager.RunningAppProcessInfo> pids = getRunningAppProcesses2(ThreadHelper.appContext);
        String packageName = ThreadHelper.appContext.getPackageName();
        if (pids == null)
            return false;

        // Only processes at IMPORTANCE_FOREGROUND are considered, and a null process list gives
        // false.
        for (ActivityManager.RunningAppProcessInfo procInfo : pids) {
            if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // Strips any ":suffix", so a secondary process named com.example:push still
                // matches the package com.example.
                String[] packages = procInfo.processName.split(":");
                String processName = packages != null && packages.length != 0 ? packages[0] : procInfo.processName;
                if (processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(Context ctx, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that case maps to false.
            return ctx.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
            return false;
        }
    }

    public static boolean isOnMainThread() {
        return AppScope.isMainThread();
    }

    public static boolean isFragmentDestroyed(Fragment fragment) {
        if (fragment == null)
            return true;

        // A fragment that is not attached has a null getActivity, so it counts as destroyed.
        Activity activity = fragment.getActivity();
        return isActivityDestroyed(activity);
    }


    public static boolean isDebugEnabled() {
        return AppConfig.DEBUG;
    }

    public static boolean isServiceDestroyed(BaseService<?> service) {
        if (service == null)
            return true;

        // A null service counts as destroyed. Otherwise the service's own flag decides.
        return service.isDestroyed();
    }

    public static void showSoftKeyboard(View retView) {
        if (retView != null) {
            InputMethodManager mInputMethodManager =
                    (InputMethodManager) retView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Shows the keyboard only while the input method is accepting text. SHOW_FORCED keeps
            // it open until it is hidden explicitly.
            if (mInputMethodManager.isAcceptingText())
                mInputMethodManager.showSoftInput(retView, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 延时弹出键盘<br>
     *
     * @param edit  AutoCompleteTextView/InputEditText等可获取焦点的View作为唤起键盘参数
     * @param delay 毫秒<br>
     */
    public static void showKeyboardDelayed(final View edit, long delay) {
        if (edit != null) {
            // Runs on the view's own message queue, so showSoftKeyboard runs on the main thread
            // after delay milliseconds.
            edit.postDelayed(new Runnable() {

                public void run() {
                    showSoftKeyboard(edit);
                }
            }, delay);
        }
    }

    public static String mapToJson(Map<String,Object> map){
        // A null or empty map gives the empty string, not "{}".
        if(map == null || map.size() == 0)
            return "";

        JSONObject jsonObject = new JSONObject();
        for (String key: map.keySet()) {
            try {
                // A key whose put throws JSONException, such as a null key or a NaN number, is
                // logged and skipped while the other keys are still added. A null value removes
                // the key rather than storing JSON null.
                jsonObject.put(key,map.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject.toString();
    }

    /**
     * Makes sure the application context is known to AppConfig (views built before the
     * application finished starting, e.g. when restored by the system, call this).
     */
    public static void init(Context context) {
        // Only the first call that finds AppConfig without a context takes effect. It prefers the
        // application context and falls back to context itself when getApplicationContext returns
        // null.
        if (context != null && AppConfig.getAppContext() == null) {
            AppConfig.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    /**
     * Ads are shown only on devices not listed in isDeviceAllowed (ad SDK crashes on those).
     */
    public static boolean isAdEnabled() {
        return isDeviceAllowed();
    }

    /**
     * Alias of isOnMainThread, which defers to AppScope.isMainThread.
     */
    public static boolean isMainThread() {
        return isOnMainThread();
    }
}
