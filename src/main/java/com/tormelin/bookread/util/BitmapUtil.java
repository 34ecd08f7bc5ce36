package com.tormelin.bookread.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;

import java.net.URLDecoder;

/** Small helpers of the reader: unit conversion, click throttling, names and bitmaps. */
public class BitmapUtil {

    /** Chapters below this index can be read before the ad gate; 0 turns the gate off. */
    public static int FREE_CHAPTER_LIMIT = 0;

    /** How many books the server counts as added to the shelf (from 80009). */
    public static int addToShelfNum;

    private static Context appContext;

    private static final SparseArray<Long> lastClicks = new SparseArray<>();

    /** Keeps the application context for resource lookups made without a context. */
    public static void prepare(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    public static String getTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Devices with a small heap get the lighter setup. */
    public static boolean isLowEnd() {
        return Runtime.getRuntime().maxMemory() <= 128L * 1024 * 1024;
    }

    // ---- units ----

    public static float toPxFloat(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int dpToPx(float dp) {
        return (int) (toPxFloat(dp) + 0.5f);
    }

    public static int toPx(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    public static int dpToPixels(int dp) {
        return dpToPx(dp);
    }

    public static int dp2pxRound(int dp) {
        return Math.round(toPxFloat(dp));
    }

    /** Text size given in sp, in pixels. */
    public static int toPixelSize(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /** Text size given in sp, in pixels. */
    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    // ---- click throttling ----

    /**
     * True when the key was not accepted within the last interval ms; the accepted time is then
     * recorded, so rapid repeats of the same key are refused.
     */
    public static boolean isClickAllowed(int key, int intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(key);
        if (last != null && now - last < intervalMs) {
            return false;
        }
        lastClicks.put(key, now);
        return true;
    }

    public static boolean canClick(int key, int intervalMs) {
        return isClickAllowed(key, intervalMs);
    }

    public static boolean checkInterval(int key, int intervalMs) {
        return isClickAllowed(key, intervalMs);
    }

    public static boolean isAllowed(int key, int intervalMs) {
        return isClickAllowed(key, intervalMs);
    }

    public static boolean isFastClick(int key, int intervalMs) {
        return isClickAllowed(key, intervalMs);
    }

    // ---- text ----

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNumeric(String s) {
        return !TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s);
    }

    /** Decodes a URL-encoded file name; a name that is not encoded is returned unchanged. */
    public static String decodeName(String name) {
        try {
            if (name.indexOf('%') < 0) {
                return name;
            }
            return URLDecoder.decode(name, "utf-8");
        } catch (Exception e) {
            return name;
        }
    }

    /** A chapter name for display: the extension of a file name is dropped. */
    public static String formatName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot).trim() : name.trim();
    }

    /** Drops line breaks and tabs from a name. */
    public static String filterName(String name) {
        return name == null ? "" : name.replaceAll("[\\r\\n\\t]", "").trim();
    }

    public static String toValidFileName(String name) {
        return com.tormelin.bookread.lib.util.BookPathUtil.formatPath(name);
    }

    /** True when the name ends with one of the extensions in the string array resource. */
    public static boolean matchesFileEnding(String fileName, int arrayRes) {
        if (fileName == null || appContext == null) {
            return false;
        }
        String lower = fileName.toLowerCase();
        for (String ending : appContext.getResources().getStringArray(arrayRes)) {
            if (lower.endsWith(ending.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static String getDefaultSchemeName() {
        return "default";
    }

    /** Parses "#RRGGBB" or "#AARRGGBB"; a bad value gives the fallback. */
    public static int parseColor(String color, int fallback) {
        try {
            return android.graphics.Color.parseColor(color.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    // ---- arrays and bitmaps ----

    /** The same array when it holds at least size items, otherwise a larger copy. */
    public static float[] ensureCapacity(float[] array, int size) {
        if (array != null && array.length >= size) {
            return array;
        }
        float[] bigger = new float[Math.max(size, array == null ? 16 : array.length * 2)];
        if (array != null) {
            System.arraycopy(array, 0, bigger, 0, array.length);
        }
        return bigger;
    }

    public static float[] resizeArray(float[] array, int size) {
        return ensureCapacity(array, size);
    }

    public static Bitmap decodeResource(int resId) {
        Context context = appContext != null ? appContext : com.tormelin.bookread.ReaderApp.getContext();
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    // ---- reader state ----

    public static void hideKeyboard(EditText edit) {
        if (edit == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(EditText edit) {
        hideKeyboard(edit);
    }

    /** True when the reader's activity already asks for an orientation of its own. */
    public static boolean isOrientationApplied(TextDraw textDraw) {
        android.content.Context c = textDraw.getContext();
        return c instanceof Activity && ((Activity) c).getRequestedOrientation()
                != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /** Asks the reader's activity for the orientation (an ActivityInfo.SCREEN_ORIENTATION_ value). */
    public static void applyOrientation(TextDraw textDraw, int orientation) {
        android.content.Context c = textDraw.getContext();
        if (c instanceof Activity) {
            ((Activity) c).setRequestedOrientation(orientation);
        }
    }

    /** Auto scroll needs the scroll page mode; it is off in the other modes. */
    public static boolean isAutoScrollDisabled(TextViewerActivity activity) {
        return ReadSettings.getInstance().getAnimationType() != 2;
    }

    public static boolean shouldDisableAutoScroll(TextViewerActivity activity) {
        return isAutoScrollDisabled(activity);
    }

    /** Listening needs a text-to-speech engine on the device. */
    public static boolean isPlaySupported(TextViewerActivity activity) {
        return new android.content.Intent("android.intent.action.TTS_SERVICE")
                .resolveActivity(activity.getPackageManager()) != null
                || !activity.getPackageManager().queryIntentServices(
                new android.content.Intent("android.intent.action.TTS_SERVICE"), 0).isEmpty();
    }

    /** True while a call keeps the audio mode busy. */
    public static boolean isFlagEnabled() {
        Context context = appContext != null ? appContext : com.tormelin.bookread.ReaderApp.getContext();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getMode() != AudioManager.MODE_NORMAL;
    }
}
