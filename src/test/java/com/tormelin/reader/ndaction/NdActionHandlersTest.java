/*
 * Robolectric tests that run ndaction urls, and one plain https url, through ActionRouter.openUrl
 * from a bare FragmentActivity host. Each test then checks either the next intent the host started
 * or the query parameters of a request TestBackend recorded. setUp boots the app process, moves
 * the shadow clock on and drains the main looper, clears BitmapUtil's static lastClicks table, and
 * only then creates the backend; tearDown closes it. Several tests first write a chapter file into
 * the host's files dir and save a BookRecord through DbExecutor, so the handler finds a local
 * chapter to open.
 */
package com.tormelin.reader.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.SparseArray;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.fenberen.pay.google.billing.GooglePlayBillingPayActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.desk.DeskConstants;
import com.tormelin.net.utils.NetworkListener;
import com.tormelin.reader.activity.BrowserActivity;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.RewardActivity;
import com.tormelin.reader.fragment.SearchFragment;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

/** The ndaction handlers the build added, each run through the url executor ApplicationReader installs. */
@RunWith(RobolectricTestRunner.class)
public class NdActionHandlersTest {
    /**
     * Created fresh in each setUp and closed in tearDown; request(code) gives the recorded request
     * for a request code, or null until one arrives, which is why tests poll it inside idleUntil.
     */
    private TestBackend backend;
    /**
     * Every action runs against this activity, and the intents it started are read back from its
     * shadow.
     */
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // The first activity starts the app's process init (it sets the net host), and its delayed
        // start work runs too, before the backend takes the host.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Moving the shadow clock 5 s on makes the delayed start work posted by the host's launch
        // due, so the idle below runs it now instead of in the middle of a test.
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
     * Routes without a handler, so results can only be seen as started activities or backend
     * requests.
     */
    private void run(String url) {
        ActionRouter.openUrl(host, url);
    }

    /**
     * Polls for up to 5000 ms, then pops the intent; it returns null if nothing started in time,
     * which is why tests assert non-null before reading extras.
     */
    private Intent next() throws InterruptedException {
        Main.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 5000);
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Scans every stored record; tests wait on it after saveRecord instead of assuming the write
     * has already landed.
     */
    private static boolean saved(String bookId) {
        for (BookRecord r : DbExecutor.getInstance().getAllBookRecords()) {
            if (bookId.equals(r.bookId)) return true;
        }
        return false;
    }

    private static String param(RecordedRequest r, String name) {
        // HttpUrl.queryParameter returns null for a missing name, so a missing parameter shows up
        // as an assertEquals mismatch rather than an exception.
        return r.getRequestUrl().queryParameter(name);
    }

    @Test
    public void lastReadOpensTheSavedChapterFileWithHistory() throws Exception {
        File file = new File(host.getFilesDir(), "c7.txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write("text");
        }
        BookRecord record = new BookRecord();
        record.bookId = "501";
        record.chapterId = "c7";
        record.chapterIndex = 7;
        record.chapterName = "Seven";
        record.filePath = file.getAbsolutePath();
        record.offset = 12;
        // Ties book 501 to the file, chapter index 7 and offset 12, which come back below as the
        // absolutePath, chapterIndex and sectOffset extras.
        DbExecutor.getInstance().saveRecord(record);
        run("ndaction:lastread(bookid=501)");
        Intent intent = next();
        assertNotNull(intent);
        assertEquals(TextViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("absolutePath"));
        assertEquals(7, intent.getIntExtra("chapterIndex", -1));
        assertEquals(12, intent.getIntExtra("sectOffset", -1));
        assertTrue(intent.getBooleanExtra("history_key", false));
    }

    @Test
    public void lastReadWithoutRecordLoadsTheChapterListAsReadOnline() throws Exception {
        // No record exists for 502, so the handler has to go to the network; the test only checks
        // that request 1007 carries BookId 502.
        run("ndaction:lastread(bookid=502)");
        assertTrue(Main.idleUntil(() -> backend.request(1007) != null, 5000));
        assertEquals("502", param(backend.request(1007), "BookId"));
    }

    @Test
    public void readUserDoOpensTheBookOfTheOldLinkForm() throws Exception {
        // In this form the book id sits inside a nested url argument, "bookid=503,1"; the
        // assertion shows that only 503 reaches the request.
        run("ndaction:readuserdo(url?actionid=40019&bookid=503,1)");
        assertTrue(Main.idleUntil(() -> backend.request(1007) != null, 5000));
        assertEquals("503", param(backend.request(1007), "BookId"));
    }

    @Test
    public void toBookStoreAndToWelfareCenterBringTheMainScreen() throws Exception {
        run("ndaction:tobookstore()");
        Intent intent = next();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The flag is tested with a mask because other flags may be set on the same intent.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The same host is reused; next() pops this second intent because the first one was
        // already removed.
        run("ndaction:towelfarecenter()");
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void toSearchOpensTheSearchPage() throws Exception {
        run("ndaction:tosearch()");
        Intent intent = next();
        assertEquals(FragmentWrapperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SearchFragment.class.getName(), intent.getStringExtra("fragment_class"));
    }

    @Test
    public void anHttpUrlRunsAsToInWeb() throws Exception {
        // A url with no ndaction prefix is expected to open BrowserActivity, with the full url,
        // query included, in the fragment_args bundle.
        run("https://example.com/page?a=1&b=2");
        Intent intent = next();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/page?a=1&b=2",
                intent.getBundleExtra("fragment_args").getString("url"));
    }

    @Test
    public void doBatchChecksTheBatchBuyForTheChapter() throws Exception {
        // Both ids travel to request 20004 as the query parameters BookId and ChapterId.
        run("ndaction:dobatch(bookid=504&chapterid=9)");
        assertTrue(Main.idleUntil(() -> backend.request(20004) != null, 5000));
        assertEquals("504", param(backend.request(20004), "BookId"));
        assertEquals("9", param(backend.request(20004), "ChapterId"));
    }

    @Test
    public void toRewardViewOpensTheTipScreen() throws Exception {
        // useNight=1 must come out as true under nightModeKey, and pageSource arrives under
        // paySourceKey.
        run("ndaction:torewardview(bookId=505&useNight=1&pageSource=shelf)");
        Intent intent = next();
        assertEquals(RewardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("505", intent.getStringExtra(RewardActivity.bookIdKey));
        assertEquals("shelf", intent.getStringExtra(RewardActivity.paySourceKey));
        assertTrue(intent.getBooleanExtra(RewardActivity.nightModeKey, false));
    }

    @Test
    public void toVoicePlayerOpensTheBooksChapterFileAndTheReaderReadsItAloud() throws Exception {
        File file = new File(host.getFilesDir(), "c3.txt");
        try (FileWriter w = new FileWriter(file)) {
            // Forty short lines give the reader real text to lay out and speak.
            for (int i = 0; i < 40; i++) w.write("Line " + i + " to be read aloud.\n");
        }
        BookRecord record = new BookRecord();
        record.bookId = "506";
        record.chapterId = "c3";
        record.chapterIndex = 3;
        record.filePath = file.getAbsolutePath();
        DbExecutor.getInstance().saveRecord(record);
        // The action is looked up by id=506; the saved record supplies the file and chapter index
        // 3 that the intent must carry.
        run("ndaction:tovoiceplayer(id=506&type=1)");
        Intent intent = next();
        assertNotNull(intent);
        assertEquals(TextViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("absolutePath"));
        assertEquals("506", intent.getStringExtra("bookId"));
        assertEquals(3, intent.getIntExtra("chapterIndex", -1));
        // The default of 0 makes a missing extra fail, unless MODE_AUTO_PLAY itself is 0.
        assertEquals(TextViewerActivity.MODE_AUTO_PLAY, intent.getIntExtra("key_auto_playbook", 0));

        // The reader, started as asked, reads aloud once its first page is on screen (robot voice
        // needs a network).
        ConnectivityManager cm = host.getSystemService(ConnectivityManager.class);
        // These capabilities give the shadow ConnectivityManager an active wifi network with
        // internet, set before NetworkListener registers so that it sees a connection.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        NetworkListener.getInstance().register(host);
        // Starts the reader from the very intent the action produced, so the check covers what
        // those extras make the reader do.
        Robolectric.buildActivity(TextViewerActivity.class, intent).setup();
        assertTrue("speech started", Main.idleUntil(() -> {
            // Each poll moves the main looper on by 100 ms of test time so delayed page and speech
            // work can run; after 15000 ms the assertion fails with "speech started".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowTextToSpeech.getLastTextToSpeechInstance() != null;
        }, 15000));
    }

    @Test
    public void lastReadWithoutABookIdOpensTheLatestReadingRecord() throws Exception {
        File older = new File(host.getFilesDir(), "older.txt");
        File newer = new File(host.getFilesDir(), "newer.txt");
        for (File f : new File[]{older, newer}) {
            try (FileWriter w = new FileWriter(f)) {
                w.write("text");
            }
        }
        BookRecord first = new BookRecord();
        first.bookId = "507";
        first.chapterIndex = 1;
        first.filePath = older.getAbsolutePath();
        DbExecutor.getInstance().saveRecord(first);
        // Waiting until 507 is stored before the 5 ms sleep means the two saves cannot share a
        // moment, so which record is the latest is well defined.
        assertTrue(Main.idleUntil(() -> saved("507"), 5000));
        Thread.sleep(5);
        BookRecord latest = new BookRecord();
        latest.bookId = "508";
        latest.chapterId = "c4";
        latest.chapterIndex = 4;
        latest.filePath = newer.getAbsolutePath();
        latest.offset = 30;
        DbExecutor.getInstance().saveRecord(latest);
        assertTrue(Main.idleUntil(() -> saved("508"), 5000));

        // No book id is given here, so the handler has to choose among records, and 508 is
        // expected to win as the later save.
        run(DeskConstants.ACTION_LAST_READ); // the widget's and the launcher shortcut's "last read"
        Intent intent = next();
        assertNotNull(intent);
        assertEquals(TextViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), intent.getStringExtra("absolutePath"));
        assertEquals("508", intent.getStringExtra("bookId"));
        assertEquals(4, intent.getIntExtra("chapterIndex", -1));
        assertEquals(30, intent.getIntExtra("sectOffset", -1));
        assertTrue(intent.getBooleanExtra("history_key", false));
    }

    @Test
    public void toCheckInCardPaysTheCardThroughGooglePlay() throws Exception {
        // The url's money, shopItemId and itemId come back under matching extra names, while
        // paysource arrives as pay_source.
        run("ndaction:tocheckincard(money=30&shopItemId=s1&itemId=card30&payType=12&paysource=welfare)");
        Intent intent = next();
        assertEquals(GooglePlayBillingPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("card30", intent.getStringExtra("itemId"));
        assertEquals("s1", intent.getStringExtra("shopItemId"));
        assertEquals("30", intent.getStringExtra("money"));
        assertEquals("welfare", intent.getStringExtra("pay_source"));
    }
}
