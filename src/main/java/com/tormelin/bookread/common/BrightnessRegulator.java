/*
 * Inflates a brightness panel into a container supplied by the caller and drives the activity
 * window's brightness from it. Static helpers read and write the system brightness settings. The
 * slider and the step buttons set the window through setWindowBrightness, which scales 0..255 to
 * the window's 0..1 value. They store the value either in ReadSettings or in the active SavePower
 * level slot. The follow-system toggle goes through applyFollowSystem instead. A Handler hides the
 * panel 3000 ms after it is shown or last used. Instances come only from create, on the main
 * thread, and release detaches the view and drops the handler.
 */
package com.tormelin.bookread.common;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.bookread.R;
import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.common.view.SeekBarHelper;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.power.SavePower;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.utils.LogUtils;

public class BrightnessRegulator {
    private static final int HIDE_DELAY_MS = 3000;
    /**
     * Message id the hide handler acts on; any other id goes to Handler's default handling.
     */
    private static final int HIDE_MESSAGE_WHAT = 1635;
    /**
     * Top of the slider range, so a progress p becomes window brightness p / 255.
     */
    private static final int MAX_PROGRESS = 255;
    private static final int MIN_PROGRESS = 0;
    /** Minimum window brightness to prevent total black (0.0). */
    public static final float MIN_BRIGHTNESS = 0.04F;
    /** No brightness change (use system/default). */
    public static final int NO_BRIGHTNESS = -1;
    /** Auto brightness mode (system follows light sensor). */
    public static final int MODE_AUTO = 1;
    /**
     * Settings.System key that isSystemBrightnessMode and setSystemAutoBrightness use, spelled out
     * there as a literal.
     */
    public static final String BRIGHTNESS_MODE_KEY = "screen_brightness_mode";
    /** Manual brightness mode. */
    public static final int MODE_MANUAL = 0;
    private static final int PANEL_MARGIN = 25;
    /**
     * Amount each tap of a step button adds or removes, clamped to 0..255; for example 250 + 10
     * becomes 255.
     */
    private static final int PROGRESS_STEP = 10;
    /**
     * Static, so it is shared by every instance; refreshFollowSystemFlag writes it from the system
     * mode and setSystemBrightnessEnabled writes it directly.
     */
    private static boolean followSystemBrightness = false;
    private Activity activity;
    private Animation showAnim;
    private Animation hideAnim;
    private ViewGroup container;
    private View rootView;
    private boolean forceDayMode;
    private View brightPanel;
    private View brightContentPanel;
    private View operatePanel;
    private SeekBar seekBar;
    private View minishPanel;
    private Button minishButton;
    private View maxishPanel;
    private Button maxishButton;
    private TextView percentText;
    private Button systemButton;
    private View systemPanel;
    private Button touchButton;
    private View touchPanel;
    private View dividerLine;
    private View dividerLine2;
    private ReadSettings settings;
    private BrightnessListener listener;
    private int lastBrightness = -1;
    /**
     * Handler() binds to the looper of the constructing thread, which create requires to be the
     * main thread, so hidePanel runs there.
     */
    private Handler hideHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what != HIDE_MESSAGE_WHAT) {
                super.handleMessage(msg);
                return;
            }
            hidePanel();
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The value is stored only when the finger lifts, so a drag writes the settings once;
            // the 3000 ms hide timer then restarts.
            setProgress2(seekBar.getProgress());
            scheduleHide();
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress calls, from initViews and the step buttons, arrive with
            // fromUser false and are ignored here, because those callers set the window
            // themselves.
            if (fromUser) {
                // The pending hide is dropped while dragging so the panel cannot close under the
                // finger; onStopTrackingTouch schedules it again.
                hideHandler.removeMessages(HIDE_MESSAGE_WHAT);
                setWindowBrightness(activity, progress);
                updateButtonStates(progress);
                updatePercentText(progress);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Private, so the null and main-thread checks in create always run first.
     */
    private BrightnessRegulator(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        initViews();
    }

    /**
     * Stays 0 until the panel has been laid out; getPanelTop keeps re-reading while it is 0 or
     * less.
     */
    private int cachedPanelTop;

    /**
     * Reads "screen_brightness" through the application context, so no activity is needed; if the
     * read throws, the exception is logged and 0 is returned.
     */
    public static int readSystemBrightness() {
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(ReaderApp.getContext().getContentResolver(), "screen_brightness");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return brightness;
    }

    /**
     * Any failure in the write or the notify is logged and swallowed, so callers get no signal
     * that the system value did not change.
     */
    public static void writeSystemBrightness(Activity activity, int brightness) {
        try {
            Settings.System.putInt(activity.getContentResolver(), "screen_brightness", brightness);
            // Lets ContentObservers registered on this setting's URI see the new value.
            activity.getContentResolver().notifyChange(Settings.System.getUriFor("screen_brightness"), null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * True only when the stored mode equals 1 (MODE_AUTO); a failed read also yields false.
     */
    public static boolean isSystemBrightnessMode() {
        boolean isSystemMode = false;
        try {
            isSystemMode = Settings.System.getInt(ReaderApp.getContext().getContentResolver(), "screen_brightness_mode") == 1;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return isSystemMode;
    }

    public static void refreshFollowSystemFlag() {
        followSystemBrightness = isSystemBrightnessMode();
    }

    /** Maps a 0..255 progress to a window brightness value; -1 keeps the system brightness. */
    public static float toWindowBrightnessValue(int zhbjz, boolean isRevise) {
        float bri = 0;
        // Tested before clamping, so -1 comes back as -1 instead of being clamped to 0 and raised
        // to MIN_BRIGHTNESS.
        if (NO_BRIGHTNESS == zhbjz) {
            bri = -1;
        } else {
            if (zhbjz > 255) {
                zhbjz = 255;
            } else if (zhbjz < 0) {
                zhbjz = 0;
            }
            bri = ((float) zhbjz) / 255 * 1.0f;
            // Any value in 0..10 lands below the floor (10 / 255 ≈ 0.039), so all of them give
            // 0.04.
            if (bri < MIN_BRIGHTNESS) {
                bri = MIN_BRIGHTNESS;
            }
        }
        return bri;
    }

    /**
     * Writes MODE_AUTO (1) or MODE_MANUAL (0) to the system setting, then notifies observers;
     * failures are only logged.
     */
    public static void setSystemAutoBrightness(boolean automatic) {
        try {
            Settings.System.putInt(ReaderApp.getContext().getContentResolver(), "screen_brightness_mode", automatic ? MODE_AUTO : MODE_MANUAL);
            ReaderApp.getContext().getContentResolver().notifyChange(Settings.System.getUriFor("screen_brightness_mode"), null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Does nothing for a null activity; an exception while reading or setting the window
     * attributes is logged.
     */
    public static void applyWindowBrightnessRaw(Activity activity, int brightness) {
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.screenBrightness = toWindowBrightnessValue(brightness, false);
                // The changed LayoutParams must be set back on the window before the new
                // brightness takes effect.
                activity.getWindow().setAttributes(lp);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    public static void restoreDefaultBrightness() {
    }

    /**
     * Checked in order: following the system clears the override with -1; otherwise save-power
     * mode applies its level's brightness; otherwise the stored ReadSettings brightness is
     * applied.
     */
    public static void restoreBrightnessMode(Activity activity) {
        if (activity != null) {
            if (ReadSettings.getInstance().isFollowSystemBrightness()) {
                setWindowBrightness(activity, NO_BRIGHTNESS);
            } else if (ReadSettings.getInstance().getSavePowerMode() == SavePower.MODE_SAVE_POWER) {
                SavePower.getInstance().updateLevel();
                SavePower.applySavePowerBrightness(activity);
            } else {
                SavePower.applyBrightness(activity, ReadSettings.getInstance().getBrightness());
            }
        }
    }

    /**
     * Common path for the slider, the step buttons and the follow-system toggle; a null activity
     * is ignored and failures are logged.
     */
    public static void setWindowBrightness(Activity activity, int brightness) {
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.screenBrightness = toWindowBrightnessValue(brightness, true);
                activity.getWindow().setAttributes(lp);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * With checkIsChecked true, the window override is cleared (-1) and nothing else runs. With
     * false, the static flag is refreshed, SavePower.getScreenBrightness is recorded, and the
     * stored brightness is reapplied in the same order as restoreBrightnessMode.
     */
    public static void applyFollowSystem(Activity activity, boolean checkIsChecked) {
        if (checkIsChecked) {
            setWindowBrightness(activity, NO_BRIGHTNESS);
            restoreDefaultBrightness();
            return;
        }
        refreshFollowSystemFlag();
        SavePower.getBrightnessRecorder().record(SavePower.getScreenBrightness(activity));
        if (ReadSettings.getInstance().getSavePowerMode() == SavePower.MODE_SAVE_POWER) {
            SavePower.getInstance().updateLevel();
            SavePower.applySavePowerBrightness(activity);
            return;
        }
        SavePower.applyBrightness(activity, ReadSettings.getInstance().getBrightness());
    }

    /**
     * In save-power mode, level 0 reads the normal slot, 1 the low slot and 3 the lowest slot; any
     * other level, 2 included, falls back to normal. Outside save-power mode the ReadSettings
     * value is used.
     */
    private int readCurrentBrightness() {
        if (settings.getSavePowerMode() == SavePower.MODE_SAVE_POWER) {
            switch (SavePower.getInstance().getLevel()) {
                case 0:
                    return SavePower.getInstance().getNormalBrightness();
                case 1:
                    return SavePower.getInstance().getLowBrightness();
                case 3:
                    return SavePower.getInstance().getLowestBrightness();
                default:
                    return SavePower.getInstance().getNormalBrightness();
            }
        }
        return settings.getBrightness();
    }

    /**
     * Mirrors readCurrentBrightness slot for slot, so a value written here is what the next read
     * returns. Only the save-power branch calls SavePower.save.
     */
    private void saveBrightnessProgress(int i) {
        ReadSettings mj = ReadSettings.getInstance();
        if (mj.getSavePowerMode() == SavePower.MODE_SAVE_POWER) {
            switch (SavePower.getInstance().getLevel()) {
                case 0:
                    SavePower.getInstance().setNormalBrightness(i);
                    break;
                case 1:
                    SavePower.getInstance().setLowBrightness(i);
                    break;
                case 3:
                    SavePower.getInstance().setLowestBrightness(i);
                    break;
                default:
                    SavePower.getInstance().setNormalBrightness(i);
                    break;
            }
            SavePower.getInstance().save();
            return;
        }
        mj.setBrightness(i);
    }

    /**
     * At 0 the decrease button is marked selected and disabled, at 255 the increase button is; any
     * value in between re-enables both.
     */
    private void updateButtonStates(int progress) {
        if (maxishButton != null && minishButton != null) {
            if (progress <= 0) {
                minishButton.setSelected(true);
                minishButton.setEnabled(false);
            } else if (progress >= MAX_PROGRESS) {
                maxishButton.setSelected(true);
                maxishButton.setEnabled(false);
            } else {
                maxishButton.setSelected(false);
                maxishButton.setEnabled(true);
                minishButton.setSelected(false);
                minishButton.setEnabled(true);
            }
        }
    }

    /**
     * Run with false when following the system is on, from initViews and the toggle, and with true
     * when it is turned off.
     */
    private void setControlsEnabled(boolean enabled) {
        if (operatePanel != null) {
            operatePanel.setEnabled(enabled);
        }
        if (maxishButton != null) {
            maxishButton.setEnabled(enabled);
        }
        if (minishPanel != null) {
            minishPanel.setEnabled(enabled);
        }
        if (minishButton != null) {
            minishButton.setEnabled(enabled);
        }
        if (maxishPanel != null) {
            maxishPanel.setEnabled(enabled);
        }
        if (seekBar != null) {
            ((SeekBar) seekBar).setEnabled(enabled);
            SeekBarHelper.refreshState(seekBar);
        }
    }

    private void updatePercentText(int i) {
        if (percentText != null) {
            try {
                // Integer truncation: 128 gives 50.19 and shows "50%", 254 shows "99%", and only
                // 255 reaches "100%".
                int percent = (int) ((((double) i) / 255.0d) * 100.0d);
                percentText.setText(percent + "%");
            } catch (StackOverflowError e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * If inflation throws, rootView stays null and nothing is added. The view is attached only
     * when the container is a FrameLayout or a RelativeLayout, at full width and wrap-content
     * height.
     */
    private void addBrightnessView() {
        try {
            rootView = View.inflate(activity, R.layout.layout_brightness, null);
        } catch (Throwable th) {
            LogUtils.logException(th);
        }
        if (rootView != null) {
            if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams lpBright = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpBright.gravity = 80;
                container.addView(rootView, lpBright);
            } else if (container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lpBright = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpBright.addRule(12);
                container.addView(rootView, lpBright);
            }
        }
    }

    /**
     * True only for a live, non-finishing activity and when BitmapUtil.isMainThread() holds, the
     * same check create enforces.
     */
    private boolean isPanelAvailable() {
        return (activity == null || activity.isFinishing()) ? false : BitmapUtil.isMainThread();
    }

    /**
     * Throws IllegalArgumentException for a null activity or container, and RuntimeException when
     * the main-thread check fails.
     */
    public static BrightnessRegulator create(Activity activity, ViewGroup container) throws Throwable {
        if (activity == null) {
            throw new IllegalArgumentException("The argument of activity is null");
        } else if (container == null) {
            throw new IllegalArgumentException("The argument of view is null");
        } else if (BitmapUtil.isMainThread()) {
            return new BrightnessRegulator(activity, container);
        } else {
            throw new RuntimeException("BrightnessRegulator need to running in main thread!");
        }
    }

    /**
     * Drops any pending hide before posting a new one, so at most one is queued and the delay
     * restarts. Taps at 0 s and 2 s hide the panel at 5 s.
     */
    private void scheduleHide() {
        if (hideHandler.hasMessages(HIDE_MESSAGE_WHAT)) {
            hideHandler.removeMessages(HIDE_MESSAGE_WHAT);
        }
        hideHandler.sendEmptyMessageDelayed(HIDE_MESSAGE_WHAT, 3000);
    }

    /**
     * addBrightnessView must run first, because every lookup below goes through rootView. The
     * panel starts hidden. The slider, buttons and percent label all start from
     * readCurrentBrightness.
     */
    private void initViews() {
        forceDayMode = false;
        settings = ReadSettings.getInstance();
        addBrightnessView();
        brightPanel = rootView.findViewById(R.id.panel_brightness);
        brightPanel.setVisibility(View.GONE);
        brightContentPanel = brightPanel.findViewById(R.id.panel_bright_content);
        operatePanel = brightPanel.findViewById(R.id.panel_bright_opeat);
        seekBar = (SeekBar) rootView.findViewById(R.id.bar_brightness);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // The listener is already set, but this call is programmatic, so onProgressChanged ignores
        // it and the window brightness is not touched.
        seekBar.setProgress(readCurrentBrightness());
        SeekBarHelper.bindListener(seekBar, seekBarListener);
        minishButton = (Button) rootView.findViewById(R.id.btn_minish_brightness);
        minishButton.setOnClickListener(minishListener);
        minishPanel = rootView.findViewById(R.id.panel_minish_brightness);
        minishPanel.setOnClickListener(minishListener);
        maxishButton = (Button) rootView.findViewById(R.id.btn_maxish_brightness);
        maxishButton.setOnClickListener(maxishListener);
        maxishPanel = rootView.findViewById(R.id.panel_maxish_brightness);
        maxishPanel.setOnClickListener(maxishListener);
        updateButtonStates(readCurrentBrightness());
        percentText = (TextView) rootView.findViewById(R.id.txt_percent);
        updatePercentText(readCurrentBrightness());
        systemButton = (Button) rootView.findViewById(R.id.btn_system_bright);
        systemButton.setOnClickListener(systemClickListener);
        systemButton.setSelected(ReadSettings.getInstance().isFollowSystemBrightness());
        if (ReadSettings.getInstance().isFollowSystemBrightness()) {
            setControlsEnabled(false);
        }
        systemPanel = rootView.findViewById(R.id.panel_system_bright);
        systemPanel.setOnClickListener(systemClickListener);
        touchButton = (Button) rootView.findViewById(R.id.btn_bright_touch_chg);
        touchButton.setOnClickListener(systemClickListener);
        touchButton.setSelected(ReadSettings.getInstance().isFollowSystemBrightness());
        touchPanel = rootView.findViewById(R.id.panel_bright_touch_chg);
        touchButton.setSelected(ReadSettings.getInstance().isBrightnessTouchChange());
        touchPanel.setOnClickListener(systemClickListener);
        dividerLine = rootView.findViewById(R.id.sp_line);
        dividerLine2 = rootView.findViewById(R.id.sp_line2);
        hideAnim = AnimationUtils.loadAnimation(activity, R.anim.hide_anim);
        showAnim = AnimationUtils.loadAnimation(activity, R.anim.show_anim);
        // Both animations run for 150 ms, whatever duration the animation resources declare.
        hideAnim.setDuration(150);
        showAnim.setDuration(150);
    }

    /**
     * The step is taken from the stored brightness rather than the slider position; a stored 5
     * becomes -5 and is clamped to 0.
     */
    private View.OnClickListener minishListener = new View.OnClickListener() {
        public void onClick(View v) {
            int progress = readCurrentBrightness() - PROGRESS_STEP;
            if (progress <= 0) {
                progress = 0;
            }
            // The value is stored first, then the slider is moved; that move is programmatic, so
            // the seek listener does not set the window a second time.
            setProgress2(progress);
            if (seekBar != null) {
                seekBar.setProgress(progress);
            }
            setWindowBrightness(activity, progress);
            updateButtonStates(progress);
            updatePercentText(progress);
            scheduleHide();
        }
    };
    private View.OnClickListener maxishListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A stored 250 becomes 260 and is clamped to 255.
            int progress = readCurrentBrightness() + PROGRESS_STEP;
            if (progress >= MAX_PROGRESS) {
                progress = MAX_PROGRESS;
            }
            setProgress2(progress);
            if (seekBar != null) {
                seekBar.setProgress(progress);
            }
            setWindowBrightness(activity, progress);
            updateButtonStates(progress);
            updatePercentText(progress);
            scheduleHide();
        }
    };
    private View.OnClickListener systemClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            boolean selected = true;
            int id = view.getId();
            // selected is the old selection. Selecting turns following on and disables the manual
            // controls, which are enabled exactly when following is turned off. Auto-hide is
            // cancelled so the panel stays open.
            if ((id == R.id.btn_system_bright || id == R.id.panel_system_bright) && systemButton != null) {
                selected = systemButton.isSelected();
                systemButton.setSelected(!selected);
                setControlsEnabled(selected);
                ReadSettings.getInstance().setFollowSystemBrightness(!selected);
                // Turning following on clears the window override; turning it off reapplies the
                // stored or save-power brightness.
                applyFollowSystem(activity, !selected);
                if (hideHandler.hasMessages(HIDE_MESSAGE_WHAT)) {
                    hideHandler.removeMessages(HIDE_MESSAGE_WHAT);
                }
            } else if ((id == R.id.panel_bright_touch_chg || id == R.id.btn_bright_touch_chg)
                    && touchButton != null) {
                // selected starts as true, so this flips the state: a selected button becomes
                // unselected and an unselected one becomes selected, and the result is stored.
                if (touchButton.isSelected()) {
                    selected = false;
                }
                touchButton.setSelected(selected);
                ReadSettings.getInstance().setBrightnessTouchChange(selected);
            }
        }
    };

    /**
     * Stores the value only; the window, slider and labels are left unchanged.
     */
    public void setProgress2(int progress) {
        saveBrightnessProgress(progress);
    }

    /**
     * Writes the shared static flag and the button's look only; neither ReadSettings nor the
     * window brightness changes.
     */
    public void setSystemBrightnessEnabled(boolean enabled) {
        this.followSystemBrightness = enabled;
        systemButton.setSelected(enabled);
    }

    public void setForceDayMode(boolean forceDayMode) {
        this.forceDayMode = forceDayMode;
    }

    public void setBrightnessListener(BrightnessListener listener) {
        this.listener = listener;
    }

    /**
     * Updates the window and the labels, but neither the stored value nor the slider position.
     */
    public void applyBrightness(int progress) {
        setWindowBrightness(activity, progress);
        updateButtonStates(progress);
        updatePercentText(progress);
    }

    /**
     * Stores the choice and applies it; the system button's selection and the enabled state of the
     * manual controls are left as they are.
     */
    public void setFollowSystem(boolean follow) {
        ReadSettings.getInstance().setFollowSystemBrightness(follow);
        applyFollowSystem(activity, follow);
    }

    public int getProgress() {
        return readCurrentBrightness();
    }

    /**
     * Caches the first positive top. Before layout getTop returns 0, so it is re-read on later
     * calls; once cached, later moves of the panel are not seen.
     */
    public int getPanelTop() {
        if (cachedPanelTop <= 0 && brightPanel != null) {
            cachedPanelTop = brightPanel.getTop();
        }
        return cachedPanelTop;
    }

    /**
     * The pending hide is always cancelled. The panel is made GONE only if it is visible, but
     * onPanelHidden fires on every available call, even when the panel was already hidden.
     */
    public void hidePanel() {
        if (hideHandler != null && hideHandler.hasMessages(HIDE_MESSAGE_WHAT)) {
            hideHandler.removeMessages(HIDE_MESSAGE_WHAT);
        }
        if (isPanelAvailable() && brightPanel != null) {
            if (isPanelShowing()) {
                brightPanel.setVisibility(View.GONE);
                if (hideAnim != null) {
                    brightPanel.startAnimation(hideAnim);
                }
            }
            if (listener != null) {
                listener.onPanelHidden(brightPanel);
            }
        }
    }

    /**
     * Example: with the panel top at 1500, a touch at y 800 hides the panel and one at 1600 does
     * not. While getPanelTop is still 0, only a null point hides it.
     */
    public void onTouchOutside(PointF point) {
        if (point == null || point.y < getPanelTop()) {
            hidePanel();
        }
    }

    public boolean isPanelShowing() {
        return brightPanel != null && brightPanel.getVisibility() == View.VISIBLE;
    }

    public void cancelHide() {
        if (hideHandler != null && hideHandler.hasMessages(HIDE_MESSAGE_WHAT)) {
            hideHandler.removeMessages(HIDE_MESSAGE_WHAT);
        }
    }

    /**
     * After this, activity is null, so isPanelAvailable is false and showPanel and hidePanel do
     * nothing.
     */
    public void release() {
        if (container != null && rootView != null) {
            container.removeView(rootView);
        }
        rootView = null;
        container = null;
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler = null;
        }
        if (showAnim != null) {
            showAnim = null;
        }
        if (hideAnim != null) {
            hideAnim = null;
        }
        if (activity != null) {
            activity = null;
        }
    }

    /**
     * Callbacks for the panel's owner; showPanel and hidePanel pass the panel view to onPanelShown
     * and onPanelHidden.
     */
    public interface BrightnessListener {
        void onBrightnessChanged(View view, int i);

        void onReset();

        void onPanelHidden(View view);

        void onPanelShown(View view);

        void onPanelClicked(View view);
    }

    /** Shows the panel; it hides itself 3000 ms later unless touched. */
    public void showPanel() {
        // The panel must not already be showing, so a repeat call neither replays the animation
        // nor restarts the hide timer.
        if (isPanelAvailable() && brightPanel != null && !isPanelShowing()) {
            brightPanel.setVisibility(View.VISIBLE);
            if (showAnim != null) {
                brightPanel.startAnimation(showAnim);
            }
            if (listener != null) {
                listener.onPanelShown(brightPanel);
            }
            scheduleHide();
        }
    }
}
