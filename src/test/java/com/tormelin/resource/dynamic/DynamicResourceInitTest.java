/*
 * Writes a language pack under the app's files directory, in a folder named by
 * CommonConfig.languageId, and loads it with LanguageLoader. It then checks that a context wrapped
 * by DynamicResourceInit, and its transformed resources, return the pack's text or picture in
 * place of the app's own. setUp removes the looper guard and then runs the process setup. It idles
 * the main looper so the work posted at start runs before each test.
 */
package com.tormelin.resource.dynamic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.utils.LanguageLoader;
import com.tormelin.testing.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tormelin.reader.R;

/** Language packs: texts replaced through the contexts DynamicResourceInit wraps. */
@RunWith(RobolectricTestRunner.class)
public class DynamicResourceInitTest {
    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        ApplicationReader.initProcess(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLanguagePacksTextsReplaceTheAppsTextsInWrappedContexts() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The test relies on the pack living at language/<languageId>/strings.properties. The
        // parent folders are created because nothing exists there yet. Each line is key=value, and
        // here the key is the string named cancel.
        File pack = new File(app.getFilesDir(), "language/" + CommonConfig.languageId + "/strings.properties");
        pack.getParentFile().mkdirs();
        Files.write(pack.toPath(), "cancel=Abbrechen\n".getBytes(StandardCharsets.UTF_8));
        LanguageLoader.load(app);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Context wrapped = DynamicResourceInit.wrap(activity);
        assertEquals("Abbrechen", wrapped.getString(R.string.cancel));
        assertEquals("Abbrechen", DynamicResourceInit.getTransformedResources(activity).getString(R.string.cancel));
        // app_name is not in the pack, so the wrapped context gives back the same text as the
        // application itself.
        assertEquals(app.getString(R.string.app_name), wrapped.getString(R.string.app_name));
    }

    @Test
    public void aLanguagePacksPicturesReplaceTheAppsPicturesInWrappedContexts() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The picture sits in a drawable-xhdpi folder and takes the name of the drawable it
        // replaces.
        File picture = new File(app.getFilesDir(), "language/" + CommonConfig.languageId + "/drawable-xhdpi/close_icon_square.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The width of 7 is what the assertion below checks, so the returned drawable can be
            // told apart as the one from the pack.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pack is loaded only after the picture is written, as in the text test.
        LanguageLoader.load(app);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Drawable drawable = DynamicResourceInit.wrap(activity).getDrawable(R.drawable.close_icon_square);
        assertTrue(drawable instanceof BitmapDrawable);
        assertEquals(7, ((BitmapDrawable) drawable).getBitmap().getWidth());
    }
}
