package com.tormelin.bookread.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tormelin.testing.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import launch.ReaderLaunchParams;

@RunWith(RobolectricTestRunner.class)
public class TextViewerActivityTest {
    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @Test
    public void localTxtIsLaidOutAndPageTurns() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books");
        dir.mkdirs();
        File txt = new File(dir, "story.txt");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 400; i++) sb.append("Paragraph ").append(i).append(" of a long story told line by line.\n");
        Files.write(txt.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderLaunchParams p = new ReaderLaunchParams(txt.getAbsolutePath(), "story", 0, null, false, null, null);
        TextViewerActivity.openBookFromFile(host, p, false);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        ActivityController<TextViewerActivity> c = Robolectric.buildActivity(TextViewerActivity.class, started).setup();
        TextViewerActivity a = c.get();
        Main.idleUntil(() -> false, 3000);
        System.out.println("finishing=" + a.isFinishing());
        com.tormelin.bookread.text.textpanel.TextDraw d = a.findViewById(com.tormelin.bookread.R.id.text_draw);
        System.out.println("draw=" + d + " size=" + d.getWidth() + "x" + d.getHeight());
        for (int i = 0; i < 5; i++) System.out.println("page" + i + "=" + d.getPageBitmaps().get(i));
        for (String f : new String[]{"currentBookChapter","fileReady","originalPath","filePath","firstResume","fileExtension"}) {
            Class<?> k = TextViewerActivity.class; java.lang.reflect.Field fl = null;
            while (fl == null && k != null) { try { fl = k.getDeclaredField(f); } catch (NoSuchFieldException e) { k = k.getSuperclass(); } }
            fl.setAccessible(true); System.out.println(f + "=" + fl.get(a));
        }
        System.out.println("cur=" + d.getCurrentPage() + " off=" + d.getActualOffset());
    }
}
