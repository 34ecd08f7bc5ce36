package com.tormelin.bookread.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import com.tormelin.bookread.ReaderApp;

/**
 * Finds the day or night version of a themed resource by name: the night resource is the name
 * with "_night" appended, the day one the plain name.
 */
public class ThemeResolver {

    /** Resource names used as keys. */
    public static class Keys {
        public static class Selector {
            public static final String CHAPTER_REFRESH = "text_top_chapter_refresh_selector";
        }
    }

    /** The resource id of the name for the theme (true for day), or 0 when there is none. */
    public static int getThemeResId(String type, String name, boolean dayMode) {
        Context c = ReaderApp.getContext();
        String pkg = c.getPackageName();
        int id = dayMode ? 0 : c.getResources().getIdentifier(name + "_night", type, pkg);
        return id != 0 ? id : c.getResources().getIdentifier(name, type, pkg);
    }

    public static int getThemeResIdWithDefault(String type, String name, int defaultId, boolean dayMode) {
        int id = getThemeResId(type, name, dayMode);
        return id != 0 ? id : defaultId;
    }

    /** Same lookup keyed by night mode. */
    public static int resolveResId(String type, String name, boolean night) {
        return getThemeResId(type, name, !night);
    }

    public static int getThemeColor(String name, boolean dayMode) {
        int id = getThemeResId("color", name, dayMode);
        return id == 0 ? 0xFF333333 : ReaderApp.getContext().getResources().getColor(id);
    }

    /** Gives the seek bar the track and thumb of the theme. */
    public static void applySeekBarTheme(SeekBar seekBar, boolean dayMode) {
        Context c = seekBar.getContext();
        int track = getThemeResId("drawable", "seekbar_progress", dayMode);
        int thumb = getThemeResId("drawable", "seekbar_thumb", dayMode);
        if (track != 0) {
            Drawable d = c.getResources().getDrawable(track);
            seekBar.setProgressDrawable(d);
        }
        if (thumb != 0) {
            seekBar.setThumb(c.getResources().getDrawable(thumb));
        }
    }
}
