package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.tormelin.bookread.R;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.testing.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import launch.ReaderLaunchParams;

/** The reader opening a local TXT file, laying out its pages and turning a page. */
@RunWith(RobolectricTestRunner.class)
public class TextViewerActivityTest {
    private File txt;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books");
        dir.mkdirs();
        txt = new File(dir, "story.txt");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            sb.append("Paragraph ").append(i).append(" of a long story told line by line.\n");
        }
        Files.write(txt.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper with its clock moving (page layout posts delayed work) until done. */
    private static boolean run(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    @Test
    public void openBookFromFileLaysOutPagesAndTheRightKeyTurnsToTheNextPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextViewerActivity.openBookFromFile(host,
                new ReaderLaunchParams(txt.getAbsolutePath(), "story", 0, null, false, null, null), false);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(txt.getAbsolutePath(), started.getStringExtra("absolutePath"));

        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, started).setup().get();
        TextDraw draw = reader.findViewById(R.id.text_draw);
        assertTrue("first and next page laid out",
                run(() -> draw.getCurrentPage() != null && draw.getPageBitmaps().get(3) != null, 15000));
        TextPage first = draw.getCurrentPage();
        TextPage second = draw.getPageBitmaps().get(3);
        // The first page starts the file; the next one goes on where it ends, well before the end.
        assertEquals(0, first.getStartOffset());
        assertTrue(first.getParagraphs().size() > 1);
        assertEquals(first.getLastEndOffset(), second.getStartOffset());
        assertTrue(second.getStartOffset() > 0 && second.getStartOffset() < txt.length());

        reader.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

        assertTrue("the page after the new one is laid out", run(() -> draw.getPageBitmaps().get(3) != null, 10000));
        assertSame(second, draw.getCurrentPage());
        assertSame(first, draw.getPageBitmaps().get(1));
        assertNotSame(second, draw.getPageBitmaps().get(3));
        assertFalse(reader.isFinishing());
    }

    @Test
    public void aFileInTheIntentDataIsOpenedWithoutAbsolutePath() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(txt)).putExtra("from", "filebrowser");
        view.setClass(RuntimeEnvironment.getApplication(), TextViewerActivity.class);

        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, view).setup().get();
        TextDraw draw = reader.findViewById(R.id.text_draw);

        assertTrue(run(() -> draw.getCurrentPage() != null, 15000));
        assertEquals(0, draw.getCurrentPage().getStartOffset());
        assertTrue(draw.getCurrentPage().getParagraphs().size() > 1);
        assertFalse(reader.isFinishing());
    }
}
