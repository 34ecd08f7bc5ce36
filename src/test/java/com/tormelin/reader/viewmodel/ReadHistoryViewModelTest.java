/*
 * Checks ReadHistoryViewModel's paging of reading history (8102) with a page size of 20, where
 * hasMore stays true only after a full page. A second test opens the history page from the shelf
 * through FragmentWrapperActivity, scrolls to the end to load page 2 and checks that every row is
 * bound once, in order. Further tests cover sync (8103) and delete (ADD_BOOK_SHELF) through
 * BindCallback. The page helper builds replies whose books are numbered from 0, and pagesAsked
 * reads back which pages were requested.
 */
package com.tormelin.reader.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.shelf.ReadingHistoryItem;
import com.tormelin.reader.R;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.fragment.ReadHistoryFragment;
import com.tormelin.reader.fragment.ShelfFragment;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import request.RequestCodes;

/** Reading history pages (8102), opened from the shelf, sync (8103) and delete (ADD_BOOK_SHELF). */
@RunWith(RobolectricTestRunner.class)
public class ReadHistoryViewModelTest {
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

    /**
     * Builds a successful reply with count entries whose bookId, chapterId and bookName are
     * numbered 0 to count-1.
     */
    private static String page(int count) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) items.append(',');
            items.append("{\"bookId\":\"b").append(i).append("\",\"chapterId\":\"c").append(i)
                    .append("\",\"bookName\":\"Book ").append(i).append("\"}");
        }
        return "{\"StatusCode\":10000,\"ResponseObject\":[{\"readingHistorys\":[" + items + "]}]}";
    }

    @Test
    public void historyPagesAreRequestedAndShown() throws Exception {
        backend.answer(8102, page(20));
        ReadHistoryViewModel model = new ReadHistoryViewModel();
        model.loadHistory();
        // The live data stays null until the first page has been delivered.
        assertTrue(Main.idleUntil(() -> model.getHistoryLiveData().getValue() != null, 10000));

        RecordedRequest sent = backend.request(8102);
        assertEquals("1", sent.getRequestUrl().queryParameter("pi"));
        // The first request asks for page 1 with a page size of 20.
        assertEquals("20", sent.getRequestUrl().queryParameter("ps"));
        assertEquals("Book 0", model.getHistoryLiveData().getValue().get(0).bookName);
        // 20 items equal the page size, so more pages are expected.
        assertTrue(model.getHasMoreLiveData().getValue());

        backend.answer(8102, page(7));
        model.loadNextPage();
        // 20 + 7 = 27: the second page is added to the first, not put in its place.
        assertTrue(Main.idleUntil(() -> model.getHistoryLiveData().getValue().size() == 27, 10000));
        // The last recorded request is the second page, so its pi must be 2.
        assertEquals("2", backend.requests.get(backend.requests.size() - 1).getRequestUrl().queryParameter("pi"));
        // 7 items is less than the page size of 20, so hasMore turns false.
        assertFalse(model.getHasMoreLiveData().getValue());
    }

    @Test
    public void theShelfsHistoryEntryOpensThePageAndEachRowShowsOnceAsPagesCome() throws Exception {
        backend.answer(8102, page(20));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records the intent on the caller, so a second activity is built by hand from
        // that intent.
        FragmentWrapperActivity.start(caller, ShelfFragment.class, new Bundle());
        FragmentWrapperActivity shelfScreen = Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The history entry is the first child of the shelf fragment's root view.
        TextView entry = (TextView) ((ViewGroup) shelfScreen.getCurrentFragment().getView()).getChildAt(0);
        assertEquals(shelfScreen.getString(R.string.read_history), entry.getText().toString());
        entry.performClick();

        Intent opened = shadowOf(shelfScreen).getNextStartedActivity();
        // FragmentWrapperActivity gets the fragment to show as a class name in the fragment_class
        // extra.
        assertEquals(ReadHistoryFragment.class.getName(), opened.getStringExtra("fragment_class"));
        FragmentWrapperActivity historyScreen = Robolectric.buildActivity(FragmentWrapperActivity.class, opened).setup().get();
        RecyclerView list = (RecyclerView) historyScreen.getCurrentFragment().getView();
        assertTrue(Main.idleUntil(() -> list.getAdapter().getItemCount() == 20, 10000));
        // So far only page 1 has been asked for.
        assertEquals(Arrays.asList("1"), pagesAsked());
        // Each row spans the page, so a tap anywhere on it opens the book.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        assertEquals(1080, list.getChildAt(0).getWidth());

        // The second page's names start with "More " instead of "Book " so its rows can be told
        // apart from the first page.
        backend.answer(8102, page(7).replace("Book ", "More "));
        // A 1080 by 600 layout is needed before scrollBy can move the list and reach its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        // Scrolling far past the end reaches the last row, which should request page 2.
        list.scrollBy(0, 100000);
        assertTrue(Main.idleUntil(() -> pagesAsked().size() == 2, 10000));
        assertTrue(Main.idleUntil(() -> list.getAdapter().getItemCount() > 20, 10000));
        // The extra 300 ms lets any duplicate page request appear before the page list is checked.
        Main.idleUntil(() -> false, 300);
        assertEquals(Arrays.asList("1", "2"), pagesAsked());
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each position is bound into a fresh view holder, so rows off the screen are read too.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(((TextView) row.itemView).getText().toString());
        }
        // 27 rows with no duplicates: 20 from page 1 followed by 7 from page 2.
        assertEquals(27, rows.size());
        assertEquals("Book 0", rows.get(0));
        assertEquals("Book 19", rows.get(19));
        assertEquals("More 0", rows.get(20));
        assertEquals("More 6", rows.get(26));
    }

    /**
     * Collects the pi of every request whose qt is 8102, in the order they were recorded.
     */
    private List<String> pagesAsked() {
        List<String> pages = new ArrayList<>();
        for (RecordedRequest r : backend.requests) {
            if ("8102".equals(r.getRequestUrl().queryParameter("qt"))) pages.add(r.getRequestUrl().queryParameter("pi"));
        }
        return pages;
    }

    @Test
    public void deleteAndSyncSendTheBookAndReportSuccess() throws Exception {
        String ok = "{\"StatusCode\":10000,\"ResponseObject\":[]}";
        // answer returns the backend, so both replies can be set in one chain.
        backend.answer(RequestCodes.ADD_BOOK_SHELF, ok).answer(8103, ok);
        ReadingHistoryItem item = new ReadingHistoryItem();
        item.bookId = "77";
        item.chapterId = "5";
        // done[0] records the delete's success and done[1] records the sync's.
        boolean[] done = new boolean[2];
        ReadHistoryViewModel model = new ReadHistoryViewModel();
        model.deleteHistory(item, callback(done, 0));
        // A sync with null still sends request 8103, with Type 2.
        model.syncHistory(null, callback(done, 1));
        assertTrue(Main.idleUntil(() -> done[0] && done[1], 10000));

        RecordedRequest delete = backend.request(RequestCodes.ADD_BOOK_SHELF);
        assertEquals("77", delete.getRequestUrl().queryParameter("BookId"));
        // The item's bookId and chapterId go out as BookId and chapterid, spelled with different
        // case.
        assertEquals("5", delete.getRequestUrl().queryParameter("chapterid"));
        RecordedRequest sync = backend.request(8103);
        assertEquals("2", sync.getRequestUrl().queryParameter("Type"));
    }

    @Test
    public void failedDeleteTellsTheCaller() throws Exception {
        // No reply is set for ADD_BOOK_SHELF, and the callback must still get an error message.
        String[] error = new String[1];
        ReadingHistoryItem item = new ReadingHistoryItem();
        item.bookId = "77";
        new ReadHistoryViewModel().deleteHistory(item, new BindCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String errorMsg) {
                error[0] = errorMsg;
            }
        });
        assertTrue(Main.idleUntil(() -> error[0] != null, 10000));
        // The delete request was still sent before the error came back.
        assertNotNull(backend.request(RequestCodes.ADD_BOOK_SHELF));
    }

    /**
     * Returns a callback that sets done[index] on success and ignores errors.
     */
    private static BindCallback callback(boolean[] done, int index) {
        return new BindCallback() {
            @Override
            public void onSuccess() {
                done[index] = true;
            }

            @Override
            public void onError(String errorMsg) {
            }
        };
    }
}
