/*
 * Robolectric tests for ReadLinkHelper.handleAppResume, which picks up a link stored in
 * AppSettings, a tapped push saved in AppSettings, or an ndaction on the clipboard, then runs it
 * and reports it to the backend. setUp starts a ViewPictureActivity only to host the calls and
 * registers answers for request codes 1003 and 1029. It then waits and empties the request log, so
 * each test sees only the requests its own link causes. The tests check which codes go out with
 * which book id, which activity starts, and that the stored link, push extra or clipboard is
 * emptied afterwards.
 */
package com.tormelin.reader.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tormelin.common.AppConfigHolder;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.activity.BrowserActivity;
import com.tormelin.reader.activity.GuideActivity;
import com.tormelin.reader.activity.ViewPictureActivity;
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

import java.time.Duration;
import java.util.List;

/**
 * Links that open the app (a web link to a book, the stored deep link, the clipboard), handled
 * as the main screen or a return to the app handles them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadLinkHelperTest {
    private TestBackend backend;
    /**
     * Any activity serves as the context handleAppResume needs; this one opens on a fixed picture
     * URL.
     */
    private ViewPictureActivity activity;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        backend.answer(1003, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        backend.answer(1029, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPictureActivity.class)
                .putExtra(ViewPictureActivity.EXTRA_PICTURE_URL, "http://cdn.example/p.png");
        activity = Robolectric.buildActivity(ViewPictureActivity.class, intent).setup().get();
        // Requests made while the picture page starts would otherwise be counted by the tests, so
        // the log is cleared after a 200 ms wait.
        Main.idleUntil(() -> false, 200);
        backend.requests.clear();
    }

    @After
    public void tearDown() throws Exception {
        // The config is shared by all tests, and only the clipboard test turns pasteboardEnable
        // on, so it is turned back off here.
        AppConfigHolder.getInstance().getConfig().pasteboardEnable = false;
        backend.close();
    }

    @Test
    public void storedOpenwithLinkWithoutNeedOpenAddsTheBookToTheShelfAndIsReported() throws Exception {
        // With needOpen=0 the book is not opened; request 1003 goes out with BookId 123 instead.
        String link = "https://m.example.com/openwith?bookid=123&needOpen=0";
        AppSettings.getInstance().setDpLinkData(link);

        ReadLinkHelper.handleAppResume(activity, true, false);

        assertTrue(Main.idleUntil(() -> backend.request(1003) != null && backend.request(1029) != null, 10000));
        assertEquals("123", backend.request(1003).getRequestUrl().queryParameter("BookId"));
        RecordedRequest report = backend.request(1029);
        assertEquals("123", report.getRequestUrl().queryParameter("bookid"));
        // The report carries bookid 123, sdk -1 and a form body with a Content= field. The stored
        // link is then set to the empty string, so it does not run a second time.
        assertEquals("-1", report.getRequestUrl().queryParameter("sdk"));
        assertTrue(report.getBody().readUtf8().contains("Content="));
        assertEquals("", AppSettings.getInstance().getDpLinkData());
    }

    @Test
    public void aWebLinkToABookOpensTheAppWhichThenOpensTheBookAndReportsIt() throws Exception {
        Uri link = Uri.parse("https://www.example/openwith?bookid=55&needOpen=1");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must route a browsable view of this URL to exactly one activity,
        // GuideActivity.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, handlers.size());
        assertEquals(GuideActivity.class.getName(), handlers.get(0).activityInfo.name);

        view.setClassName(RuntimeEnvironment.getApplication(), GuideActivity.class.getName());
        // Only create and start are run. GuideActivity stores the link in AppSettings rather than
        // opening the book, as the next assertion shows.
        Robolectric.buildActivity(GuideActivity.class, view).create().start();
        assertEquals(link.toString(), AppSettings.getInstance().getDpLinkData());

        // The main screen runs the stored link when it starts.
        ReadLinkHelper.handleAppResume(activity, false, false);
        // With needOpen=1 the book is opened: request 1007 goes out with BookId 55 instead of
        // 1003, plus the 1029 report.
        assertTrue(Main.idleUntil(() -> backend.request(1007) != null && backend.request(1029) != null, 10000));
        assertEquals("55", backend.request(1007).getRequestUrl().queryParameter("BookId"));
        assertEquals("55", backend.request(1029).getRequestUrl().queryParameter("bookid"));
        assertEquals("", AppSettings.getInstance().getDpLinkData());
    }

    @Test
    public void aLinkedActionWithAPlainValueKeepsItWhenTheLinkSourceIsAdded() throws Exception {
        // The ndactionstr parameter holds a URL-encoded ndaction:toweb call. Once decoded, the
        // page URL inside it must reach BrowserActivity unchanged, as the url entry of the
        // fragment_args bundle.
        AppSettings.getInstance().setDpLinkData("https://m.example.com/go?ndactionstr="
                + Uri.encode("ndaction:toweb(https://www.example/page)"));

        ReadLinkHelper.handleAppResume(activity, true, false);

        assertTrue(Main.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.example/page", intent.getBundleExtra("fragment_args").getString("url"));
    }

    @Test
    public void onLaunchWithoutALinkTheTappedPushRunsAndItsClickIsReported() throws Exception {
        // What GuideActivity keeps from the tapped push before the main screen starts.
        AppSettings.getInstance().setNdAction("ndaction:readonline(bookid=55)");
        AppSettings.getInstance().savePushInfo("New chapter", "Read it", null);

        // With no stored link, the saved ndaction runs as request 1007 for book 55, and a
        // pushClick event with the saved title is tracked.
        ReadLinkHelper.handleAppResume(activity, false, false);

        assertTrue(Main.idleUntil(() -> backend.request(1007) != null, 10000));
        assertEquals("55", backend.request(1007).getRequestUrl().queryParameter("BookId"));
        // The tracked events are scanned until one is pushClick with push_title "New chapter";
        // other events may come before it.
        assertTrue(Main.idleUntil(() -> {
            for (SensorsDataAPI.TrackedEvent e : SensorsDataAPI.sharedInstance().getTrackedEvents()) {
                if ("pushClick".equals(e.eventName) && "New chapter".equals(e.properties.optString("push_title"))) return true;
            }
            return false;
        }, 3000));
        // The saved push extra is emptied once it has been handled.
        assertEquals("", AppSettings.getInstance().getPushExtra());
    }

    @Test
    public void clipboardNdActionRunsIsClearedAndReportedAsClipboard() throws Exception {
        AppConfigHolder.getInstance().getConfig().pasteboardEnable = true;
        ClipboardManager clipboard = (ClipboardManager) ApplicationReader.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds a bare ndaction rather than a web link.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "ndaction:readonline(bookid=55)"));

        ReadLinkHelper.handleAppResume(activity, true, false);
        // Lets 600 ms of main-looper time pass, so work posted with a delay up to that length runs
        // before the wait on requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertTrue(Main.idleUntil(() -> backend.request(1029) != null && backend.request(1007) != null, 10000));
        // The report's sdk value is 14 here, against -1 for the stored deep link, and the
        // clipboard is overwritten with empty text.
        assertEquals("14", backend.request(1029).getRequestUrl().queryParameter("sdk"));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // readonline ran: it asks for the book's chapter list.
        assertEquals("55", backend.request(1007).getRequestUrl().queryParameter("BookId"));
    }
}
