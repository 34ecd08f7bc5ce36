/*
 * Robolectric tests for ChapterDiscountDialog.show. The dialog shows the offer title and sends
 * request 200184 with the book, chapter and popType. The isOverExposure flag in the reply then
 * decides what hasShownToday returns. A true reply is expected to turn it false, and a false reply
 * leaves it true.
 */
package com.tormelin.bookread.text.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tormelin.beandata.read.PopPriceDiscountVo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

/** The chapter discount offer, marked as seen for the day once the backend says so. */
@RunWith(RobolectricTestRunner.class)
public class ChapterDiscountDialogTest {
    private TestBackend backend;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * answer is spliced raw into the JSON as isOverExposure, so it must be a JSON literal such as
     * true or false. The offer uses popType 3 and the chapter is book 501, chapter 9. These are
     * the values the request is checked for.
     */
    private void show(String answer) throws Exception {
        backend.answer(200184, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"isOverExposure\":" + answer + "}]}");
        PopPriceDiscountVo vo = new PopPriceDiscountVo();
        vo.title = "Half price today";
        vo.popType = 3;
        BookChapterInfo chapter = new BookChapterInfo();
        chapter.bookId = "501";
        chapter.setChapterId("9");
        ChapterDiscountDialog.show(activity, vo, chapter);
        assertTrue(Main.idleUntil(() -> backend.request(200184) != null, 5000));
        // Seeing the request does not mean the reply has been handled yet, so this idles another
        // 300 ms.
        Main.idleUntil(() -> false, 300);
    }

    @Test
    public void offerIsShownAskedForAndMarkedSeenForTheDay() throws Exception {
        show("true");
        TextView title = null;
        // Each fragment is searched in its view, or else in its dialog window. Later fragments
        // overwrite earlier results, so the last fragment checked decides what title holds.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) title = f.getView().findViewById(R.id.title_tv);
            else if (f instanceof androidx.fragment.app.DialogFragment
                    && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                title = ((androidx.fragment.app.DialogFragment) f).getDialog().findViewById(R.id.title_tv);
            }
        }
        assertNotNull(title);
        assertEquals("Half price today", title.getText().toString());
        RecordedRequest r = backend.request(200184);
        HttpUrl url = r.getRequestUrl();
        assertEquals("501", url.queryParameter("bookId"));
        assertEquals("3", url.queryParameter("popType"));
        assertEquals("9", url.queryParameter("chapterId"));
        // type is expected to be "1" even though the test never sets it.
        assertEquals("1", url.queryParameter("type"));
        // hasShownToday changes only after the true reply is handled, so this waits for it to turn
        // false.
        assertTrue(Main.idleUntil(() -> !ChapterDiscountDialog.hasShownToday(), 3000));
    }

    @Test
    public void offerNotOverExposedLeavesTheDayOpen() throws Exception {
        // The stored ChapterDiscountInfoDialog entry in the setting store is overwritten before
        // the offer is shown. After the false reply, hasShownToday is checked immediately, without
        // waiting.
        prefs.PreferenceStore.INSTANCE.putString("setting", "ChapterDiscountInfoDialog", "");
        show("false");
        assertTrue(ChapterDiscountDialog.hasShownToday());
    }
}
