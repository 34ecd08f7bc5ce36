/*
 * Tests ndaction:readonline end to end. TestBackend answers request 1007 with a JSON chapter list
 * built by chapterList. The handler then picks a chapter by chapterindex, finds its file in the
 * download cache or fetches it from normalBaseUrl, and starts TextViewerActivity with the file,
 * ids, offset and task extras. A non-success status code ends in a toast and no started activity.
 * Setup follows the other action tests: boot the app, move the clock on, idle, clear
 * BitmapUtil.lastClicks, then create the backend.
 */
package com.tormelin.reader.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;

/** ndaction:readonline: chapter list (1007), chapter file, then the reader. */
@RunWith(RobolectricTestRunner.class)
public class ReadOnLineNdActionTest {
    private TestBackend backend;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // The first activity starts the app's process init (it sets the net host), and its delayed
        // start work runs too, before the backend takes the host.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A 5 s clock move lets the host's delayed start work fall due and run in the idle that
        // follows.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
        // The reader's open throttle keeps its last (test clock) time across tests.
        Field opens = BitmapUtil.class.getDeclaredField("lastClicks");
        opens.setAccessible(true);
        ((SparseArray<?>) opens.get(null)).clear();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Wraps the chapters in a success envelope (StatusCode 10000) with a single response object;
     * chapters is raw JSON joined into the pandanotes array, and both values are spliced in
     * unescaped, so they must not contain quotes.
     */
    private static String chapterList(String normalBaseUrl, String chapters) {
        return "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"normalBaseUrl\":\"" + normalBaseUrl
                + "\",\"bookInfoDetail\":{\"bookName\":\"B\"},\"pandanotes\":[" + chapters + "]}]}";
    }

    private static File cachedChapter(String bookId, String name) throws Exception {
        // The file goes where the reader looks for a downloaded chapter: "/download/" plus the
        // book's dir name plus the chapter name with ".txt", resolved by StorageUtil, so for
        // example "Ch2" covers the chapter named Ch2.
        File file = new File(StorageUtil.toAbsolutePath("/download/" + BookPathUtil.getBookDirName(bookId) + "/" + name + ".txt"));
        // A fresh test has no book dir yet; the result of mkdirs is ignored and a failure shows up
        // when FileWriter opens the file.
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write("chapter text");
        }
        return file;
    }

    private Intent reader() throws InterruptedException {
        // Waits up to 8000 ms for a started activity and pops it; the result is null if none
        // started.
        Main.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 8000);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void opensTheReaderAtTheChapterWithItsFileTaskAndHistory() throws Exception {
        File file = cachedChapter("601", "Ch2");
        BookRecord record = new BookRecord();
        record.bookId = "601";
        record.chapterIndex = 1;
        record.offset = 40;
        DbExecutor.getInstance().saveRecord(record);
        // Index 0 is c1/Ch1 and index 1 is c2/Ch2, so chapterindex=1 picks c2, whose name matches
        // the cached Ch2 file; nothing needs downloading.
        backend.answer(1007, chapterList("", "{\"id\":\"c1\",\"name\":\"Ch1\"},{\"id\":\"c2\",\"name\":\"Ch2\"}"));

        ActionRouter.openUrl(host, "ndaction:readonline(bookid=601&chapterindex=1&source=0&taskid=t9)");

        Intent intent = reader();
        assertNotNull(intent);
        assertEquals(TextViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("601", backend.request(1007).getRequestUrl().queryParameter("BookId"));
        // pi here carries the chapterindex 1 given in the url.
        assertEquals("1", backend.request(1007).getRequestUrl().queryParameter("pi"));
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("absolutePath"));
        assertEquals("601", intent.getStringExtra("bookId"));
        assertEquals("c2", intent.getStringExtra("chapterId"));
        assertEquals(1, intent.getIntExtra("chapterIndex", -1));
        // The offset 40 comes from the saved record for book 601, and taskid t9 must come back as
        // directionaltask.
        assertEquals(40, intent.getIntExtra("sectOffset", -1));
        assertEquals("t9", intent.getStringExtra("directionaltask"));
        assertTrue(intent.getBooleanExtra("history_key", false));
    }

    @Test
    public void aFreeChapterIsDownloadedFromTheNormalBaseUrlFirst() throws Exception {
        // A ".gif" chapter is kept as downloaded (no zip to unpack).
        backend.answer(4242, "downloaded text");
        // Using the mock server's root as normalBaseUrl makes the relative chapter url "f?qt=4242"
        // resolve against the backend, where code 4242 has an answer.
        backend.answer(1007, chapterList(backend.url("/"),
                "{\"id\":\"d1\",\"name\":\"Free1.gif\",\"isFree\":true,\"url\":\"f?qt=4242\"}"));

        ActionRouter.openUrl(host, "ndaction:readonline(bookid=602)");

        Intent intent = reader();
        assertNotNull(intent);
        // A recorded 4242 request shows that the chapter was fetched and not taken from a cache.
        assertNotNull(backend.request(4242));
        String path = intent.getStringExtra("absolutePath");
        assertTrue(path, new File(path).exists());
        assertEquals("d1", intent.getStringExtra("chapterId"));
        // The url gives no chapterindex, so the first chapter, index 0, is opened.
        assertEquals(0, intent.getIntExtra("chapterIndex", -1));
    }

    @Test
    public void aFailedChapterListShowsTheServerMessageAndOpensNothing() throws Exception {
        // Any status code other than 10000 counts as failure here, and Description is the text
        // expected in the toast.
        backend.answer(1007, "{\"StatusCode\":10001,\"Description\":\"book gone\",\"ResponseObject\":[]}");

        ActionRouter.openUrl(host, "ndaction:readonline(bookid=603)");

        // String.valueOf turns a missing toast into "null", so the poll keeps going instead of
        // throwing.
        assertTrue(Main.idleUntil(() -> "book gone".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 8000));
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
