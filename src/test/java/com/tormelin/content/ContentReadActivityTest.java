/*
 * Robolectric tests open ContentReadActivity for a book while a TestBackend answers request code
 * 1007 with canned JSON. They check the listed chapters, the BookId sent, the reader intent fired
 * by a chapter click, and the page picker dialog. setUp prepares app-wide state in a fixed order
 * before each test: it runs the process init, clears a static click throttle, makes the emulated
 * network report internet, and only then registers the network listener. tearDown closes the
 * backend.
 */
package com.tormelin.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.net.utils.NetworkListener;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;

/** The chapter catalogue: the book's chapter list (1007) is listed; a picked chapter opens the reader. */
@RunWith(RobolectricTestRunner.class)
public class ContentReadActivityTest {
    /**
     * Created in setUp after the process init has run and closed in tearDown, so each test gets
     * its own backend.
     */
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // The first activity starts the app's process init (it sets the net host); its delayed
        // start work runs too, before the backend takes the host.
        Robolectric.buildActivity(FragmentActivity.class).setup();
        // The clock is advanced before idling so that delayed start tasks are already due when the
        // looper runs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
        // The reader's open throttle keeps its last (test clock) time across tests.
        Field opens = BitmapUtil.class.getDeclaredField("lastClicks");
        opens.setAccessible(true);
        ((SparseArray<?>) opens.get(null)).clear();
        backend = new TestBackend();
        // Robolectric's network has no internet capability: the app's listener would keep it offline.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The listener is registered only after the active network has been given the internet
        // capability.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        NetworkListener.getInstance().register(app);
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void listsTheChaptersAndAPickedChapterOpensTheReader() throws Exception {
        // Pre-writes chapter Two's text into book 701's download folder; the reader intent is
        // later expected to carry exactly this absolute path.
        File file = new File(StorageUtil.toAbsolutePath("/download/" + BookPathUtil.getBookDirName("701") + "/Two.txt"));
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write("chapter two");
        }
        // StatusCode 10000 with two chapters, k1 "One" and k2 "Two", so the list should settle at
        // 2 entries.
        backend.answer(1007, "{\"StatusCode\":10000,\"ResponseObject\":[{\"bookInfoDetail\":{\"bookName\":\"B\"},"
                + "\"pandanotes\":[{\"id\":\"k1\",\"name\":\"One\"},{\"id\":\"k2\",\"name\":\"Two\"}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentReadActivity.class)
                .putExtra("book_id", "701").putExtra("chapter_index", 0).putExtra("book_name", "B");
        ContentReadActivity activity = Robolectric.buildActivity(ContentReadActivity.class, intent).setup().get();

        ListView list = activity.findViewById(com.tormelin.reader.R.id.chapter_list);
        // Loading is asynchronous, so the looper is polled until the adapter holds both chapters
        // or the limit passes.
        assertTrue(Main.idleUntil(() -> list.getAdapter().getCount() == 2, 8000));
        // The BookId query parameter must be the book_id extra given to the activity.
        assertEquals("701", backend.request(1007).getRequestUrl().queryParameter("BookId"));

        // Position 1 is the second chapter, so the expected reader extras are chapterId k2 and
        // chapterIndex 1.
        list.performItemClick(list, 1, list.getAdapter().getItemId(1));
        assertTrue(Main.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), reader.getStringExtra("absolutePath"));
        assertEquals("k2", reader.getStringExtra("chapterId"));
        assertEquals(1, reader.getIntExtra("chapterIndex", -1));
        // The catalogue is expected to finish itself once the reader is started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePageNumberOpensThePagePicker() throws Exception {
        // A pagination block with pageIndex 1 and pageNum 3 should make the page button read
        // "1/3".
        backend.answer(1007, "{\"StatusCode\":10000,\"ResponseObject\":[{\"bookInfoDetail\":{\"bookName\":\"B\"},"
                + "\"pagination\":{\"pageIndex\":1,\"pageNum\":3,\"pageSize\":1},\"pandanotes\":[{\"id\":\"k1\",\"name\":\"One\"}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentReadActivity.class)
                .putExtra("book_id", "702").putExtra("chapter_index", 0).putExtra("book_name", "B");
        ContentReadActivity activity = Robolectric.buildActivity(ContentReadActivity.class, intent).setup().get();
        android.widget.TextView page = activity.findViewById(com.tormelin.reader.R.id.page_btn);
        assertTrue(Main.idleUntil(() -> "1/3".contentEquals(page.getText()), 8000));

        page.performClick();
        // The condition is always false, so this just runs the looper for the full limit to let
        // the picker appear; the result is ignored.
        Main.idleUntil(() -> false, 300);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertTrue(shows(picker.getWindow().getDecorView(), activity.getString(com.tormelin.reader.R.string.page_choice)));
    }

    /**
     * Depth-first search of the view tree: it returns true at the first TextView whose text equals
     * the given string, and false when no view in the tree matches.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
