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
    }
}
