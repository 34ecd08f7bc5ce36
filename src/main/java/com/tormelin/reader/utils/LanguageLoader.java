package com.tormelin.reader.utils;

import android.app.Application;
import android.content.Context;

import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.resource.dynamic.DrawableRepositoryImpl;
import com.tormelin.resource.dynamic.DynamicResourceInit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Language packs stored under files/language/<language id>/: "strings.properties" (string name
 * to text) replaces the app's texts, and the pictures in its "drawable-<density>" folders (e.g.
 * drawable-xhdpi/name.png; selectors as drawable/name.xml) the app's pictures, as
 * DrawableRepositoryImpl reads them.
 */
public class LanguageLoader {

    static File packDir(Context context, int languageId) {
        return new File(context.getFilesDir(), "language/" + languageId);
    }

    /** Puts the pack of the chosen language, if there is one, in front of the app's resources. */
    public static void load(Application application) {
        if (hasPictures(application, CommonConfig.languageId)) {
            DynamicResourceInit.addLanguageFiles(application, packDir(application, CommonConfig.languageId).getPath());
        }
        applyStrings(application, CommonConfig.languageId);
    }

    /** Replaces the texts with those of the language's pack; false when it has none. */
    static boolean applyStrings(Context context, int languageId) {
        File file = new File(packDir(context, languageId), "strings.properties");
        if (!file.isFile()) {
            return false;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            return false;
        }
        Map<String, String> strings = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            strings.put(name, properties.getProperty(name));
        }
        DynamicResourceInit.updateStrings(ActivityUtils.getLocale(context), strings);
        return true;
    }

    /** Whether the language's pack has pictures. */
    static boolean hasPictures(Context context, int languageId) {
        String[] folders = packDir(context, languageId).list((dir, name) -> name.startsWith(DrawableRepositoryImpl.DRAWABLE_DIR));
        return folders != null && folders.length > 0;
    }
}
