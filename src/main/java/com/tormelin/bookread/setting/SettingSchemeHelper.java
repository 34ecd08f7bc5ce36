package com.tormelin.bookread.setting;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

/** The reading themes the setting panel offers, and applying one to {@link ReadSettings}. */
public class SettingSchemeHelper {

    /** Posted when the theme list changed. */
    public static class SchemeLiveData {
    }

    private static List<SchemeConfig> schemes;

    public static synchronized List<SchemeConfig> getSchemeConfigs() {
        if (schemes == null) {
            schemes = new ArrayList<>();
            schemes.add(new SchemeConfig(true, 0xFFF5F0E6, 0xFF333333, ""));
            schemes.add(new SchemeConfig(true, 0xFFFFFFFF, 0xFF222222, ""));
            schemes.add(new SchemeConfig(true, 0xFFE3EDCD, 0xFF2D3A22, ""));
            schemes.add(new SchemeConfig(true, 0xFFDCE6F0, 0xFF23303C, ""));
            schemes.add(new SchemeConfig(false, 0xFF1C1C1E, 0xFF8A8A8E, ""));
        }
        return schemes;
    }

    /** The theme that matches the current settings, or null. */
    public static SchemeConfig getSelectedScheme(List<SchemeConfig> configs) {
        ReadSettings settings = ReadSettings.getInstance();
        for (SchemeConfig c : configs) {
            if (c.isDayMode == settings.isDayMode()) {
                boolean image = !TextUtils.isEmpty(c.path);
                if (image ? c.path.equals(settings.getBackgroundPath()) : c.bgCoverColor == settings.getBackColor()) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Writes the theme into the settings. */
    public static void applyConfig(SchemeConfig config) {
        ReadSettings settings = ReadSettings.getInstance();
        settings.setDayMode(config.isDayMode);
        settings.setBgImagePath(config.path);
        settings.setBgType(TextUtils.isEmpty(config.path) ? 2 : 1);
        if (config.isDayMode) {
            settings.setDayBgColor(config.bgCoverColor);
        } else {
            settings.setNightBgColor(config.bgCoverColor);
        }
        settings.setTextColor(config.textColor, config.isDayMode ? 0 : 1);
    }

    /** Re-applies the selected theme, or the first one of the current day mode. */
    public static void apply() {
        List<SchemeConfig> configs = getSchemeConfigs();
        SchemeConfig selected = getSelectedScheme(configs);
        if (selected == null) {
            for (SchemeConfig c : configs) {
                if (c.isDayMode == ReadSettings.getInstance().isDayMode()) {
                    selected = c;
                    break;
                }
            }
        }
        if (selected != null) {
            applyConfig(selected);
        }
    }

    /** Leaves night mode for the first day theme. */
    public static void switchToDayScheme() {
        for (SchemeConfig c : getSchemeConfigs()) {
            if (c.isDayMode) {
                applyConfig(c);
                return;
            }
        }
    }

    /** Applies the theme at start and tells open setting panels that the list is ready. */
    public static void applyScheme(Activity activity) {
        apply();
        if (activity instanceof FragmentActivity) {
            new ViewModelProvider((FragmentActivity) activity).get(SchemeViewModel.class)
                    .getSchemeLiveData().postValue(new SchemeLiveData());
        }
    }

    public static synchronized void clearCache() {
        schemes = null;
    }

    /** Back to the default theme. */
    public static void reset() {
        applyConfig(getSchemeConfigs().get(0));
    }
}
