package com.tormelin.bookread.setting.power;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.tormelin.bookread.ReaderApp;

/**
 * Power saving brightness: with the save power mode on, the screen brightness follows the battery
 * level (0 normal, 1 low, 3 lowest), each level with its own brightness (0 to 255).
 */
public class SavePower {

    public static final int MODE_SAVE_POWER = 1;

    private static SavePower instance;

    private static final BrightnessRecorder recorder = new BrightnessRecorder();

    private final SharedPreferences prefs;

    private int level;

    private int normalBrightness;

    private int lowBrightness;

    private int lowestBrightness;

    /** Remembers the last screen brightness seen before the reader changed it. */
    public static class BrightnessRecorder {

        private int last = -1;

        public void record(int brightness) {
            last = brightness;
        }
    }

    private SavePower(Context context) {
        prefs = context.getSharedPreferences("save_power", Context.MODE_PRIVATE);
        normalBrightness = prefs.getInt("normal", 160);
        lowBrightness = prefs.getInt("low", 100);
        lowestBrightness = prefs.getInt("lowest", 50);
    }

    public static synchronized SavePower getInstance() {
        if (instance == null) {
            instance = new SavePower(ReaderApp.getContext());
        }
        return instance;
    }

    public static BrightnessRecorder getBrightnessRecorder() {
        return recorder;
    }

    /** Picks the level from the battery charge: above 50% normal, above 20% low, else lowest. */
    public void updateLevel() {
        Intent battery = ReaderApp.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            level = 0;
            return;
        }
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int percent = scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, scale) * 100 / scale : 100;
        level = percent > 50 ? 0 : percent > 20 ? 1 : 3;
    }

    public int getLevel() {
        return level;
    }

    public int getNormalBrightness() {
        return normalBrightness;
    }

    public void setNormalBrightness(int brightness) {
        normalBrightness = brightness;
    }

    public int getLowBrightness() {
        return lowBrightness;
    }

    public void setLowBrightness(int brightness) {
        lowBrightness = brightness;
    }

    public int getLowestBrightness() {
        return lowestBrightness;
    }

    public void setLowestBrightness(int brightness) {
        lowestBrightness = brightness;
    }

    public void save() {
        prefs.edit().putInt("normal", normalBrightness).putInt("low", lowBrightness)
                .putInt("lowest", lowestBrightness).apply();
    }

    /** Sets the window to the brightness of the current level. */
    public static void applySavePowerBrightness(Activity activity) {
        SavePower p = getInstance();
        int b = p.level == 1 ? p.lowBrightness : p.level == 3 ? p.lowestBrightness : p.normalBrightness;
        applyBrightness(activity, b);
    }

    /** Sets the window brightness (0 to 255); a negative value follows the system. */
    public static void applyBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(1, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    /** The window's brightness (0 to 255), or the system brightness when the window has none. */
    public static int getScreenBrightness(Activity activity) {
        float b = activity.getWindow().getAttributes().screenBrightness;
        if (b >= 0) {
            return Math.round(b * 255);
        }
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }
}
