package com.tormelin.reader.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

/** The ndaction handlers the build added, each run through the url executor ApplicationReader installs. */
@RunWith(RobolectricTestRunner.class)
public class NdActionHandlersTest {
    private TestBackend backend;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // The first activity starts the app's process init (it sets the net host), and its delayed
        // start work runs too, before the backend takes the host.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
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

    private void run(String url) {
        ActionRouter.openUrl(host, url);
    }

    private Intent next() throws InterruptedException {
        Main.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 5000);
        return shadowOf(host).getNextStartedActivity();
    }

    private static String param(RecordedRequest r, String name) {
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
        run("ndaction:lastread(bookid=502)");
        assertTrue(Main.idleUntil(() -> backend.request(1007) != null, 5000));
        assertEquals("502", param(backend.request(1007), "BookId"));
    }

    @Test
    public void readUserDoOpensTheBookOfTheOldLinkForm() throws Exception {
        run("ndaction:readuserdo(url?actionid=40019&bookid=503,1)");
        assertTrue(Main.idleUntil(() -> backend.request(1007) != null, 5000));
        assertEquals("503", param(backend.request(1007), "BookId"));
    }

    @Test
    public void toBookStoreAndToWelfareCenterBringTheMainScreen() throws Exception {
        run("ndaction:tobookstore()");
        Intent intent = next();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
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
        run("https://example.com/page?a=1&b=2");
        Intent intent = next();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/page?a=1&b=2",
                intent.getBundleExtra("fragment_args").getString("url"));
    }

    @Test
    public void doBatchChecksTheBatchBuyForTheChapter() throws Exception {
        run("ndaction:dobatch(bookid=504&chapterid=9)");
        assertTrue(Main.idleUntil(() -> backend.request(20004) != null, 5000));
        assertEquals("504", param(backend.request(20004), "BookId"));
        assertEquals("9", param(backend.request(20004), "ChapterId"));
    }

    @Test
    public void toRewardViewOpensTheTipScreen() throws Exception {
        run("ndaction:torewardview(bookId=505&useNight=1&pageSource=shelf)");
        Intent intent = next();
        assertEquals(RewardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("505", intent.getStringExtra(RewardActivity.bookIdKey));
        assertEquals("shelf", intent.getStringExtra(RewardActivity.paySourceKey));
        assertTrue(intent.getBooleanExtra(RewardActivity.nightModeKey, false));
    }

    @Test
    public void toVoicePlayerOpensTheReaderReadingAloud() throws Exception {
        run("ndaction:tovoiceplayer(id=%2Fbooks%2Fa.txt&type=1)");
        Intent intent = next();
        assertEquals(TextViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/books/a.txt", intent.getStringExtra("absolutePath"));
        assertTrue(intent.getBooleanExtra(TextViewerActivity.LISTEN_BOOK_KEY, false));
    }

    @Test
    public void toCheckInCardPaysTheCardThroughGooglePlay() throws Exception {
        run("ndaction:tocheckincard(money=30&shopItemId=s1&itemId=card30&payType=12&paysource=welfare)");
        Intent intent = next();
        assertEquals(GooglePlayBillingPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("card30", intent.getStringExtra("itemId"));
        assertEquals("s1", intent.getStringExtra("shopItemId"));
        assertEquals("30", intent.getStringExtra("money"));
        assertEquals("welfare", intent.getStringExtra("pay_source"));
    }
}
