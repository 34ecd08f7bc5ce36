package com.tormelin.commonlib.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tormelin.ActivityResolver;

import java.io.File;
import java.util.Locale;

import app.config.AppConfig;

/**
 * Checks on activities, fragments and views before they are used, screen sizes, and the app's
 * language settings.
 */
public class ActivityUtils {
    /** Preference key of the language id chosen in the language screen. */
    public static final String LANGUAGE_KEY = "language_id";
    /** Preference key of the language the app content currently uses. */
    public static final String KEY_LANGUAGE = "current_language";
    /** Preference key of the id reported as the user's land. */
    public static final String LAND_ID_KEY = "land_id";
    /** Set when an opened book is in another language, until the switch has been offered. */
    public static final String KEY_PENDING_TRANSLATE = "pending_translate";

    public static boolean isInvalid(Context context) {
        return ActivityResolver.isActivityDestroyed(ActivityResolver.getActivity(context));
    }

    public static boolean isInvalid(View view) {
        return view == null || isInvalid(view.getContext());
    }

    public static boolean isDestroyed(Context context) {
        return isInvalid(context);
    }

    public static boolean isDestroyed(View view) {
        return isInvalid(view);
    }

    public static boolean isActivityDestroyed(Context context) {
        return isInvalid(context);
    }

    /** True when the view's activity is gone (or the view has none). */
    public static boolean isActivityDestroyed(View view) {
        return isInvalid(view);
    }

    public static boolean isActivityInvalid(Context context) {
        return isInvalid(context);
    }

    public static boolean isActivityGone(Context context) {
        return isInvalid(context);
    }

    public static boolean isActivityFinishing(Context context) {
        return isInvalid(context);
    }

    public static boolean isContextInvalid(Context context) {
        return isInvalid(context);
    }

    public static boolean isActivityValid(Context context) {
        return !isInvalid(context);
    }

    public static boolean isViewInvalid(View view) {
        return isInvalid(view);
    }

    /** True when the fragment is null, not attached, being removed or its activity is gone. */
    public static boolean isFragmentInvalid(Fragment fragment) {
        return fragment == null || !fragment.isAdded() || fragment.isRemoving() || isInvalid(fragment.getActivity());
    }

    /** Ads may be shown unless the server switched them off for this install. */
    public static boolean isAdAllowed() {
        return !"1".equals(CommonConfig.adDisabled);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppConfig.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Largest power of two that keeps the decoded bitmap at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** {width, height} of the activity's whole display. */
    public static int[] getActivityScreenSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return new int[]{point.x, point.y};
    }

    /** {width, height} of the display the view is shown on. */
    public static int[] getScreenSize(View view) {
        Activity activity = ActivityResolver.getActivity(view);
        if (activity != null) {
            return getActivityScreenSize(activity);
        }
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static String getFilePath(File file) {
        return file.getAbsolutePath();
    }

    /** Absolute path of a file given relative to the app's storage root (absolute paths stay). */
    public static String getFilePath(String path) {
        return com.tormelin.commonlib.storage.StorageUtil.getFilePath(path);
    }

    /** Absolute form of a path that may be relative to the app's storage root. */
    public static String getFileUri(String path) {
        return new File(path).getAbsolutePath();
    }

    // ---- language ----

    /** Gives the activity's resources the app locale. */
    public static void init(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        config.setLocale(getLocale(AppConfig.context));
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /** The locale the app's resources use. */
    public static Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        LocaleList locales = config.getLocales();
        return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
    }

    /** The locales preferred for the app's content, most preferred first. */
    public static Locale[] getLocales(Context context) {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        Locale[] result = new Locale[locales.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = locales.get(i);
        }
        return result;
    }

    /** A context whose configuration carries the app locale. */
    public static Context wrapContext(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(getLocale(base));
        return base.createConfigurationContext(config);
    }

    /** The language id encoded in the last three digits of a book id. */
    public static int getLanguageBySuffix(String suffix) {
        try {
            return Integer.parseInt(suffix);
        } catch (NumberFormatException e) {
            return CommonConfig.languageId;
        }
    }

    /** True when the book's language (from its id) is not the language the app shows. */
    public static boolean isLanguageMismatch(String bookId, int language) {
        if (bookId == null || bookId.length() < 3) {
            return false;
        }
        return getLanguageBySuffix(bookId.substring(bookId.length() - 3)) != language;
    }
}
