/*
 * Holds one shared, lazily built instance that reads most settings from SharedPreferences on every
 * call, so those getters see the latest stored value, and writes each change with its own apply()
 * edit. Several getters share one key: turn_mode, page_mode and auto_turn are each read by more
 * than one method, so writing one of those keys changes all of them. Setters that affect layout
 * set settingChanged, those that affect colors or background set themeChanged, and the reader
 * checks these flags when it resumes. Pixel values come from the stored dp levels times the screen
 * density at call time.
 */
package com.tormelin.bookread.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.bookread.ReaderApp;

/**
 * The reader's settings, kept in the "read_settings" preferences. Sizes and margins are in dp or
 * sp levels; the page views convert them. The change flags tell the reader what to rebuild when it
 * resumes.
 */
public class ReadSettings {

    /**
     * Created on the first getInstance() call; guarded by that method's lock.
     */
    private static ReadSettings instance;

    private final SharedPreferences prefs;

    /** Set while the user scrolls by lines in the scroll mode. */
    public boolean scrollByLine;

    /** Horizontal page margin in pixels. */
    public int horizontalMargin;

    /** True when gestures may change the settings. */
    public boolean supportEnabled = true;

    /**
     * Stays true after a layout setter until setSettingChanged(false) clears it; isSettingChanged
     * does not reset it.
     */
    private boolean settingChanged;

    /**
     * Set by the color and background setters; read and cleared by isThemeChanged.
     */
    private boolean themeChanged;

    private boolean autoScrollSettingChanged;

    private boolean touching;

    private ReadSettings(Context context) {
        prefs = context.getSharedPreferences("read_settings", Context.MODE_PRIVATE);
        // fullScreen has no field initializer, so the value read here is what it keeps; true when
        // never stored.
        fullScreen = prefs.getBoolean("full_screen", true);
        // Converts the stored left padding (dp, default 16) to pixels once, e.g. 16 × 2.75 rounds
        // to 44 px; a later change to left_padding does not update this field.
        horizontalMargin = Math.round(getLeftPadding() * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Synchronized so two threads cannot build two instances; it needs ReaderApp.getContext() to
     * be ready before the first call.
     */
    public static synchronized ReadSettings getInstance() {
        if (instance == null) {
            instance = new ReadSettings(ReaderApp.getContext());
        }
        return instance;
    }

    /** The full screen flag, also read directly by the page painters. */
    public boolean fullScreen;

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getter called right after sees the new value.
     */
    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Reads the same turn_mode key as getPageTurnEffect and getTurnAnimationType; setTurnMode
     * writes it.
     */
    public int getAnimationType() {
        return prefs.getInt("turn_mode", 1);
    }

    public int getAutoReadType() {
        return prefs.getInt("auto_read_type", 0);
    }

    public int getAutoReadInterval() {
        return prefs.getInt("auto_read_interval", 30);
    }

    public int getBrightness() {
        return prefs.getInt("brightness", -1);
    }

    public int getLastReadIndex() {
        return prefs.getInt("last_read_index", 0);
    }

    /** 0 lays pages out in one vertical strip (turn mode 0, scrolling), 1 side by side (page turns). */
    public int getLayoutMode() {
        // Any stored page_mode other than 0 maps to 1, so a stored 2 still lays pages side by
        // side.
        return getTurnMode() == 0 ? 0 : 1;
    }

    public int getPageMode() {
        return prefs.getInt("page_mode", 1);
    }

    public int getPageTurnEffect() {
        return prefs.getInt("turn_mode", 1);
    }

    public int getPageTurnMode() {
        return prefs.getInt("page_turn_mode", 1);
    }

    /**
     * Reads page_mode, the same key as getPageMode and getTurnMode.
     */
    public int getReadMode() {
        return prefs.getInt("page_mode", 1);
    }

    public int getReadOrientation() {
        return prefs.getInt("read_orientation", 0);
    }

    public int getSavePowerMode() {
        return prefs.getInt("save_power_mode", 0);
    }

    public int getScrollMode() {
        return prefs.getInt("scroll_mode", 0);
    }

    public int getSettingState() {
        return prefs.getInt("setting_state", 0);
    }

    public int getSpeedValue() {
        return prefs.getInt("speed_value", 5);
    }

    public int getTurnAnimationType() {
        return prefs.getInt("turn_mode", 1);
    }

    /** 0 scrolls one vertical strip, 1 turns pages: the page type; the chosen turn mode is getPageTurnEffect(). */
    public int getTurnMode() {
        // Written by setPageType; the default 1 means page turns.
        return prefs.getInt("page_mode", 1);
    }

    public int getTurnType() {
        return prefs.getInt("turn_type", 0);
    }

    public int getTurnPageMode() {
        return prefs.getInt("turn_page_mode", 1);
    }

    public int getReaderType() {
        return prefs.getInt("reader_type", 0);
    }

    public int getLineMode() {
        return prefs.getInt("line_mode", 0);
    }

    public int getLocationMode() {
        return prefs.getInt("location_mode", 0);
    }

    public int getTapAction() {
        return prefs.getInt("tap_action", 1);
    }

    public int getTypeSetStyle() {
        return prefs.getInt("typeset_style", 0);
    }

    public int getThemeMode() {
        return prefs.getInt("theme_mode", 0);
    }

    public int getTextSize() {
        // Default level 6, which getFontSize turns into 18 sp.
        return prefs.getInt("text_size", 6);
    }

    public int getLineSpace() {
        return prefs.getInt("line_space", 6);
    }

    public int getParagraphSpace() {
        return prefs.getInt("paragraph_space", 12);
    }

    public int getLeftPadding() {
        return prefs.getInt("left_padding", 16);
    }

    public int getRightPadding() {
        return prefs.getInt("right_padding", 16);
    }

    public int getMarginTop() {
        return prefs.getInt("margin_top", 20);
    }

    public int getMarginBottom() {
        return prefs.getInt("margin_bottom", 20);
    }

    public int getSplitOffset() {
        return prefs.getInt("split_offset", 0);
    }

    /** How the background image covers the page: "stretch", "repeat", "mirror" or a "matrix" mode. */
    public String getTileMode() {
        return prefs.getString("tile_mode", "stretch");
    }

    public int getTextColor() {
        // Picks the night key when theme_mode is not 0; each mode keeps its own color, so
        // switching modes keeps the other mode's choice.
        return isNightMode() ? prefs.getInt("night_text_color", 0xFF8A8A8E) : prefs.getInt("text_color", 0xFF333333);
    }

    public int getBackColor() {
        return isNightMode() ? prefs.getInt("night_back_color", 0xFF1C1C1E) : prefs.getInt("back_color", 0xFFF5F0E6);
    }

    public int getBannerColor() {
        return prefs.getInt("banner_color", 0xFF999999);
    }

    public int getStatusBarColor() {
        return prefs.getInt("status_bar_color", 0xFFF5F0E6);
    }

    public int getGradientColor() {
        return prefs.getInt("gradient_color", 0xFFF5F0E6);
    }

    public int getNoteColor() {
        return prefs.getInt("note_color", 0x66FFC107);
    }

    public boolean isAnimationEnabled() {
        // Same auto_turn key as isPageAnimation, isTurnAnimationOn and isSmoothTurn; setAutoTurn
        // writes it.
        return prefs.getBoolean("auto_turn", true);
    }

    public boolean isCoverEnabled() {
        return prefs.getBoolean("cover_enabled", true);
    }

    public boolean isDoublePage() {
        return prefs.getBoolean("double_page", false);
    }

    public boolean isFullScreen() {
        // Returns the field read once at construction; assigning fullScreen directly changes what
        // this returns without touching preferences.
        return fullScreen;
    }

    public boolean isListenMode() {
        return prefs.getBoolean("listen_mode", false);
    }

    public boolean isNoteEnabled() {
        return prefs.getBoolean("note_enabled", true);
    }

    public boolean isPageAnimation() {
        return prefs.getBoolean("auto_turn", true);
    }

    public boolean isRepeatLastLine() {
        return prefs.getBoolean("repeat_last_line", false);
    }

    public boolean isScrollMode() {
        return prefs.getBoolean("scroll_mode_on", false);
    }

    public boolean isSideNoteShown() {
        return prefs.getBoolean("side_note_shown", true);
    }

    public boolean isTapAlwaysNext() {
        return prefs.getBoolean("tap_always_next", false);
    }

    public boolean isTextPanelResetEnabled() {
        return prefs.getBoolean("text_panel_reset", false);
    }

    public boolean isTurnAnimationOn() {
        return prefs.getBoolean("auto_turn", true);
    }

    public boolean isFollowSystemBrightness() {
        return prefs.getBoolean("follow_system_brightness", true);
    }

    public boolean isReverseTapTurn() {
        return prefs.getBoolean("reverse_tap_turn", false);
    }

    public boolean isBrightnessTouchChange() {
        return prefs.getBoolean("brightness_touch_change", false);
    }

    public boolean isCustomBackground() {
        return prefs.getBoolean("custom_background", false);
    }

    public boolean isMarginEnabled() {
        return prefs.getBoolean("margin_enabled", false);
    }

    public boolean isSplitLayout() {
        return prefs.getBoolean("split_layout", false);
    }

    public boolean isSysOptionOn() {
        return prefs.getBoolean("sys_option_on", false);
    }

    public boolean isVolumeKeyEnabled() {
        return prefs.getBoolean("volume_key_enabled", true);
    }

    public boolean isVolumeKeyTurnPage() {
        return prefs.getBoolean("volume_key_turn_page", true);
    }

    public boolean isQuickSetting() {
        return prefs.getBoolean("quick_setting", false);
    }

    public boolean isStateBannerEnabled() {
        return prefs.getBoolean("state_banner_enabled", true);
    }

    public boolean isBookSideEnabled() {
        return prefs.getBoolean("book_side_enabled", false);
    }

    public boolean isShowStatusBar() {
        return prefs.getBoolean("show_status_bar", false);
    }

    /** True when the chapter title above and the state bar under the text are shown. */
    public boolean isShowHeaderFooter() {
        return prefs.getBoolean("show_header_footer", true);
    }

    /** True when turns are animated (every choice but None): a scroll turn moves in steps, a page turn goes the way its animation set. */
    public boolean isSmoothTurn() {
        return prefs.getBoolean("auto_turn", true);
    }

    public boolean isOrientationLocked() {
        return prefs.getBoolean("orientation_locked", false);
    }

    /** The chosen font; the default font's name when none was chosen. */
    public String getFontName() {
        // The fallback is the app's default-font string resource, read through the application
        // context on each call.
        return prefs.getString("font_name", ReaderApp.getContext().getString(com.tormelin.bookread.R.string.string_defaule));
    }

    public String getTypefaceName() {
        return getFontName();
    }

    public String getBoldSource() {
        return prefs.getString("bold_source", null);
    }

    public String getItalicSource() {
        return prefs.getString("italic_source", null);
    }

    public String getBackgroundPath() {
        return prefs.getString("background_path", null);
    }

    public String getSchemeName() {
        return prefs.getString("scheme_name", null);
    }

    public String getBookId() {
        return prefs.getString("book_id", null);
    }

    public String getCoverImage() {
        return prefs.getString("cover_image", null);
    }

    /** Text size in sp: the size level above 12 sp. */
    public int getFontSize() {
        // Level 6, the default, gives 18 sp; saveFontSize reverses this by subtracting 12.
        return getTextSize() + 12;
    }

    public int getTextSizeLevel() {
        return getTextSize();
    }

    public int getFontSizeLevel() {
        return getTextSize();
    }

    /**
     * Stores the level, not the sp size: 20 sp is saved as 8. When changed is false the size is
     * saved without setting settingChanged.
     */
    public void saveFontSize(int fontSize, boolean changed) {
        put("text_size", fontSize - 12);
        if (changed) {
            settingChanged = true;
        }
    }

    /** Space between lines in pixels. */
    public float getLineSpacing() {
        // Line space level in dp times density, e.g. 6 × 2.0 gives 12.0 px.
        return getLineSpace() * ReaderApp.getContext().getResources().getDisplayMetrics().density;
    }

    public float getLineSpacingSetting() {
        return getLineSpace();
    }

    /** Space between lines in whole pixels. */
    public int getLineGap() {
        // Truncates rather than rounds: 6 × 1.75 = 10.5 px becomes 10.
        return (int) getLineSpacing();
    }

    public float getMinSpacing() {
        // One dp in pixels.
        return getDensity();
    }

    /** Space between paragraphs in pixels. */
    public int getParagraphSpacing() {
        // Rounded: the default 12 dp at density 1.5 gives 18 px; at 2.625 it gives 31.5, rounded
        // to 32.
        return Math.round(getParagraphSpace() * getDensity());
    }

    public void saveParagraphSpace(int space) {
        put("paragraph_space", space);
        settingChanged = true;
    }

    public float getDensity() {
        return ReaderApp.getContext().getResources().getDisplayMetrics().density;
    }

    public int getBottomMargin() {
        return getMarginBottom();
    }

    public float getNoteIconWidth() {
        // A fixed 14 dp in pixels, whatever the text size.
        return 14 * getDensity();
    }

    public float getNoteOffsetY() {
        return 4 * getDensity();
    }

    public int getBackgroundColor() {
        return getBackColor();
    }

    public boolean isDayMode() {
        // theme_mode 0 is day; any other stored value counts as night.
        return getThemeMode() == 0;
    }

    public boolean isNightMode() {
        return !isDayMode();
    }

    /** 1 in day mode, 0 at night. */
    public int getDayMode() {
        return isDayMode() ? 1 : 0;
    }

    public void setDayMode(boolean day) {
        // Writes 0 for day and 1 for night, and flags a theme change.
        put("theme_mode", day ? 0 : 1);
        themeChanged = true;
    }

    public void setFontName(String name) {
        put("font_name", name);
        settingChanged = true;
    }

    public void setReadMode(int mode) {
        put("read_mode", mode);
    }

    public void setAutoReadType(int type) {
        put("auto_read_type", type);
    }

    public void setBrightness(int brightness) {
        put("brightness", brightness);
    }

    public void setFollowSystemBrightness(boolean follow) {
        put("follow_system_brightness", follow);
    }

    public void setBrightnessTouchChange(boolean on) {
        put("brightness_touch_change", on);
    }

    public void setTurnMode(int mode) {
        // Writes turn_mode only, so the layout mode, which follows page_mode, is unaffected.
        put("turn_mode", mode);
        settingChanged = true;
    }

    public void setPageType(int type) {
        // page_mode drives getLayoutMode, getTurnMode, getPageMode and getReadMode.
        put("page_mode", type);
        settingChanged = true;
    }

    public void setAutoTurn(boolean on) {
        put("auto_turn", on);
    }

    public void setBgType(int type) {
        // Only type 1 turns on a custom background; every other value stores false.
        put("custom_background", type == 1);
        themeChanged = true;
    }

    public void setBgImagePath(String path) {
        put("background_path", path);
        themeChanged = true;
    }

    public void setDayBgColor(int color) {
        put("back_color", color);
        themeChanged = true;
    }

    public void setNightBgColor(int color) {
        put("night_back_color", color);
        themeChanged = true;
    }

    /** Sets the day (mode 0) or night text color. */
    public void setTextColor(int color, int mode) {
        // Mode 0 writes the day key; any other mode writes the night key.
        put(mode == 0 ? "text_color" : "night_text_color", color);
        themeChanged = true;
    }

    public void setGestureTipEnabled(boolean enabled) {
        put("gesture_tip", enabled);
    }

    public void setMenuExpanded(boolean expanded) {
        put("menu_expanded", expanded);
    }

    /**
     * Reading does not clear it; the caller resets it through setSettingChanged(false).
     */
    public boolean isSettingChanged() {
        return settingChanged;
    }

    public void setSettingChanged(boolean changed) {
        settingChanged = changed;
    }

    /** True once after the theme changed, until the next call. */
    public boolean isThemeChanged() {
        // Reading clears the flag, so only the first caller after a change sees true.
        boolean changed = themeChanged;
        themeChanged = false;
        return changed;
    }

    public boolean needsRefresh() {
        // Clears neither flag; call it before isThemeChanged, since that call would clear
        // themeChanged and this would then miss the theme change.
        return settingChanged || themeChanged;
    }

    public void setAutoScrollSettingChanged(boolean changed) {
        autoScrollSettingChanged = changed;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    public void setScrollMode(int mode) {
        // Writes the int scroll_mode read by getScrollMode; isScrollMode reads a separate boolean
        // key, scroll_mode_on.
        put("scroll_mode", mode);
    }
}
