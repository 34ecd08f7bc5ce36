/*
 * Serves drawables from selector and image files under a base directory on disk rather than from
 * packaged resources. getDrawable maps a drawable id to its entry name; loadDrawableByName then
 * tries drawable/<name>.xml as a selector and otherwise a density-qualified .png or .jpg. The
 * density search tries the closest density not above the screen's before the others. Results,
 * including misses stored as a placeholder, are cached per id until reset. A file-name scan fills
 * validNames so that names absent on disk are rejected without file checks.
 */
package com.tormelin.resource.dynamic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.StateSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 所以文件绘制资源都放在 drawable 目录，如果要自定义密度，需要添加相应的密度限定符，资源名称保持一致
 */
public class DrawableRepositoryImpl implements DrawableRepository {
    private static final String TAG = "DrawableRepositoryImpl";
    public static final String DRAWABLE_DIR = "drawable";
    private final Resources resources;
    private final String baseDir;

    /**
     * Holds either a loaded drawable or the placeholder for a known miss; reset replaces the whole
     * map instead of clearing it.
     */
    SparseArray<Drawable> drawableCache = new SparseArray<>(100);
    /**
     * Draws nothing and is stored in the cache for ids with no file, so a miss is not loaded
     * again. getDrawable hands it out only when an exception escapes its body.
     */
    Drawable placeholder = new Drawable() {
        @Override
        public void draw(@NonNull Canvas canvas) {

        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    };
    /**
     * 密度限定符配置
     */
    SparseArray<String> densityQualifiers = new SparseArray<>();

    /**
     * Registers six density suffixes, ldpi to xxxhdpi, keyed by dpi. SparseArray keeps the keys
     * sorted in ascending order, which the density search depends on. The name scan starts last.
     * Its result is published through the volatile validNames, and until it is set every name
     * counts as possible.
     */
    public DrawableRepositoryImpl(Resources res, String baseDir) {
        this.resources = res;
        this.baseDir = baseDir;
        densityQualifiers.put(DisplayMetrics.DENSITY_XXXHIGH, "-xxxhdpi");
        densityQualifiers.put(DisplayMetrics.DENSITY_XXHIGH, "-xxhdpi");
        densityQualifiers.put(DisplayMetrics.DENSITY_XHIGH, "-xhdpi");
        densityQualifiers.put(DisplayMetrics.DENSITY_HIGH, "-hdpi");
        densityQualifiers.put(DisplayMetrics.DENSITY_DEFAULT, "-mdpi");
        densityQualifiers.put(DisplayMetrics.DENSITY_LOW, "-ldpi");
        scanDrawableNames();
    }

    /**
     * Null means the name filter is off. An empty scan result is stored as null too, so an empty
     * directory turns filtering off instead of rejecting every name.
     */
    @Nullable
    volatile Set<String> validNames = null;

    // 扫描可用资源，避免不必要的资源读取
    private void scanDrawableNames() {
        ErrorReporter.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Set<String> names = new HashSet<String>();
                    File baseDirRef = new File(baseDir);
                    collectNames(baseDirRef, names);
                    validNames = names.size() > 0 ? names : null;
                } catch (Throwable e) {
                    ErrorReporter.reportError(e);
                }
            }
        });
    }

    /**
     * Walks the tree recursively, so names from every density folder and the xml selectors all
     * land in one set. Each name is cut at its first dot, so bg.9.png becomes "bg" and matches the
     * resource entry name.
     */
    private void collectNames(File file, Set<String> names) {
        if (file == null) return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    collectNames(f, names);
                }
            }
        } else {
            String name = file.getName();
            int index = name.indexOf(".");
            names.add(index > -1 ? name.substring(0, index) : name);
        }
    }

    /**
     * Builds baseDir/drawable<qualifier>/name, e.g. baseDir/drawable-xhdpi/icon, then tries .png
     * before .jpg. A density that is not registered returns null.
     */
    private Drawable loadDensityDrawable(int density, String name) {
        String qualifier = densityQualifiers.get(density);
        if (qualifier == null) return null;
        String path = baseDir
                + File.separator
                + DRAWABLE_DIR
                + qualifier
                + File.separator
                + name;
        Drawable drawable = loadBitmapDrawable(path + ".png");
        if (drawable == null) {
            drawable = loadBitmapDrawable(path + ".jpg");
        }
        return drawable;
    }

    /**
     * A nine-patch chunk in the decoded bitmap gives a NinePatchDrawable with zero padding;
     * anything else gives a plain BitmapDrawable. If decoding yields a null bitmap, reading the
     * chunk throws, the catch reports the error and null is returned. The stream is closed on
     * every path.
     */
    private Drawable loadBitmapDrawable(String path) {
        if (TextUtils.isEmpty(path)) return null;

        File file = new File(path);
        if (!file.exists()) return null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            byte[] chunk = bitmap.getNinePatchChunk();
            if (NinePatch.isNinePatchChunk(chunk)) {
                return new NinePatchDrawable(resources, bitmap, chunk, new Rect(), null);
            }
            return new BitmapDrawable(resources, bitmap);
        } catch (Throwable e) {
            ErrorReporter.reportError(new Exception(path, e));
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                ErrorReporter.reportError(e);
            }
        }
        return null;
    }

    // 清理缓存并重新扫描可用资源
    @Override
    public void reset() {
        // validNames keeps its old value until the new scan assigns one.
        this.drawableCache = new SparseArray<>(100);
        scanDrawableNames();
    }

    // 实现回退逻辑，优先级：app ，系统默认，空资源
    @Override
    public Drawable getDrawable(@DrawableRes int id, Resources.Theme theme) {
        try {
            // 只处理图片资源
            if (!resources.getResourceTypeName(id).equals(DRAWABLE_DIR)) {
                return null;
            }
            // The first lookup of an id loads and caches the result; later lookups, hit or miss,
            // come from the cache until reset.
            Drawable drawable = drawableCache.get(id);
            if (drawable == null) {
                String name = resources.getResourceEntryName(id);
                try {
                    drawable = loadDrawableByName(name);
                } catch (Throwable e) {
                    ErrorReporter.reportError(new Exception(name, e));
                }
                try {
                    // drawable == null 表示仅回退到系统默认资源，并缓存避免重复读取
                    drawableCache.put(id, drawable != null ? drawable : placeholder);
                } catch (Throwable e) {
                    ErrorReporter.reportError(e);
                }
            }
            // The placeholder is turned back into null here, so callers see null for every miss on
            // the normal path.
            if (drawable == null || drawable == placeholder) return null;
            return drawable;
        } catch (Throwable e) {
            ErrorReporter.reportError(e);
            // An exception here, such as an id unknown to getResourceTypeName, returns the
            // placeholder instead of null.
            return placeholder;
        }
    }

    @Override
    public void setLocale(Locale locale) {
        // drawable 资源区分多语言无法支持
    }

    /**
     * A selector in the unqualified drawable folder wins over bitmaps, and only bitmaps are looked
     * up per density. Each selector item re-enters this method to load its own drawable.
     */
    public Drawable loadDrawableByName(String name) {
        Set<String> names = validNames;
        if (names != null && !names.contains(name)) {
            return null;
        }
        String path = baseDir + File.separator + DRAWABLE_DIR + File.separator + name + ".xml";
        File file = new File(path);
        if (file.exists()) {
            return loadStateListDrawable(path);
        } else {
            return loadDrawableForDensity(name);
        }
    }

    public Drawable loadStateListDrawable(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream inputStream = null;
        StateListDrawable drawable = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            inputStream = new FileInputStream(path);
            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // Items seen before a selector tag are ignored because drawable is still null;
                    // a second selector replaces the first.
                    if ("selector".equals(tag)) {
                        drawable = new StateListDrawable();
                    }
                    if ("item".equals(tag) && drawable != null) {
                        int attributes = parser.getAttributeCount();
                        Drawable d = null;
                        List<Integer> bits = null;
                        for (int i = 0; i < attributes; i++) {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i);
                            if ("drawable".equals(attrName)) {
                                // Loads the name that starts at the value's eleventh character. A
                                // value shorter than ten characters throws, and the whole selector
                                // is then discarded by the catch.
                                String drawableName = attrValue.substring(10);
                                d = loadDrawableByName(drawableName);
                            }
                            // Only the four listed states count, and only when set to "true".
                            // Other state_ attributes and "false" values add nothing, so
                            // state_pressed="false" does not create a negative state.
                            if (attrName.startsWith("state_") && attrValue.equals("true")) {
                                if (bits == null) bits = new ArrayList<>();
                                switch (attrName) {
                                    case "state_selected":
                                        bits.add(android.R.attr.state_selected);
                                        break;
                                    case "state_focused":
                                        bits.add(android.R.attr.state_focused);
                                        break;
                                    case "state_pressed":
                                        bits.add(android.R.attr.state_pressed);
                                        break;
                                    case "state_enabled":
                                        bits.add(android.R.attr.state_enabled);
                                        break;
                                }
                            }
                        }
                        // Items whose drawable failed to load are dropped. Items without states
                        // use WILD_CARD, which matches any state.
                        if (d != null) {
                            if (bits != null && bits.size() > 0) {
                                int[] states = new int[bits.size()];
                                for (int k = 0; k < states.length; k++) {
                                    states[k] = bits.get(k);
                                }
                                drawable.addState(states, d);
                            } else {
                                drawable.addState(StateSet.WILD_CARD, d);
                            }
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Throwable error) {
            ErrorReporter.reportError(new Exception(path, error));
            // Any parse or load error discards the partly built selector.
            drawable = null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                ErrorReporter.reportError(e);
            }
        }
        return drawable;
    }

    // 根据 dpi 加载可用资源
    public Drawable loadDrawableForDensity(String name) {
        Drawable drawable = null;
        // Example: at 400 dpi the scan runs down from 640 and stops at 320, so drawable-xhdpi is
        // tried first. If that is absent, the other folders are tried from xxxhdpi down to ldpi,
        // skipping xhdpi.
        int density = resources.getDisplayMetrics().densityDpi;
        int k = densityQualifiers.size() - 1;
        int alternativeDensity = -1;
        for (; k >= 0; k--) {
            alternativeDensity = densityQualifiers.keyAt(k);
            if (density >= alternativeDensity) {
                break;
            }
        }
        // 没有不大于当前密度的配置
        if (k < 0) {
            // Without this reset the value would still hold the lowest key from the last pass, and
            // the fallback loop would skip ldpi. A 100 dpi screen, for example, lands here.
            alternativeDensity = -1;
        }
        if (alternativeDensity != -1) {
            drawable = loadDensityDrawable(alternativeDensity, name);
        }
        if (drawable == null) {
            for (int i = densityQualifiers.size() - 1; i >= 0; i--) {
                int key = densityQualifiers.keyAt(i);
                if (key == alternativeDensity) continue;
                drawable = loadDensityDrawable(key, name);
                if (drawable != null) {
                    break;
                }
            }
        }
        return drawable;
    }
}
