/*
 * Runs the reader under Robolectric and checks the error report for selected text. The test writes
 * a two-line text file into app storage and opens TextViewerActivity on it. It then waits for the
 * first page and attaches an online chapter to that page's first paragraph. Next it shows
 * NoteErrorWindow over that paragraph and clicks the second type in the list. The request 8100
 * recorded by TestBackend must carry the book id, chapter id, picked type and selected text, in
 * its query or its body.
 */
package com.tormelin.bookread.text.note;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tormelin.bookread.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The error report on selected text in the reader: the user picks a type and 8100 is sent. */
@RunWith(RobolectricTestRunner.class)
public class NoteErrorWindowTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void pickingATypeSendsTheReportWithTheSelectedText() throws Exception {
        // The answer for 8100 is registered before the reader starts, so the report sent later
        // already has a reply waiting.
        backend.answer(8100, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        File txt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "err.txt");
        // The file has two lines, so the page has at least two paragraphs; only the first one is
        // used.
        Files.write(txt.toPath(), "First paragraph here.\nSecond paragraph here.\n".getBytes());
        // The reader is pointed at the file through the "absolutePath" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewerActivity.class)
                .putExtra("absolutePath", txt.getAbsolutePath());
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        TextDraw draw = reader.findViewById(R.id.text_draw);
        // Page layout runs on the main looper, so the loop moves its clock in 50 ms steps until a
        // page exists or 15 s of wall time pass. The assertNotNull that follows then fails cleanly
        // on a timeout.
        long end = System.currentTimeMillis() + 15000;
        while (draw.getCurrentPage() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(draw.getCurrentPage());
        TextParagraph paragraph = (TextParagraph) draw.getCurrentPage().getParagraphs().get(0);
        // The selected paragraph belongs to an online chapter of book 7.
        BookChapterInfo chapter = new BookChapterInfo();
        chapter.bookId = "7";
        chapter.setChapterId("70");
        // The chapter is written into the paragraph by reflection, so the report reads book 7 and
        // chapter 70 from the paragraph itself.
        Field f = TextParagraph.class.getDeclaredField("chapterInfo");
        f.setAccessible(true);
        f.set(paragraph, chapter);

        // Index 1 of the type list is "Missing text". The last argument is the selected text,
        // which must come back as content.
        new NoteErrorWindow(reader, paragraph, Arrays.asList("Typo", "Missing text"), "paragraph here").show();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertTrue(Main.idleUntil(() -> backend.request(8100) != null, 10000));
        RecordedRequest r = backend.request(8100);
        // Query and body are joined into one string, so each assertion holds whichever part a
        // parameter travels in.
        String sent = r.getRequestUrl().toString() + "&" + r.getBody().readUtf8();
        assertTrue(sent, sent.contains("bookId=7"));
        assertTrue(sent, sent.contains("chapterId=70"));
        // A space may be encoded as %20 or +, so both forms are accepted.
        assertTrue(sent, sent.contains("errorType=Missing%20text") || sent.contains("errorType=Missing+text"));
        assertTrue(sent, sent.contains("content=paragraph%20here") || sent.contains("content=paragraph+here"));
    }
}
