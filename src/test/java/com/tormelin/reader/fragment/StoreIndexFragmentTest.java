/*
 * Opens StoreIndexFragment in a FragmentWrapperActivity, feeds it canned card JSON for
 * RequestCodes.STORE_INDEX, lays the list out 4000 px tall so every card row is bound, and checks
 * which cards become rows and what a tapped book opens. Book views are found by a TAG_DATA tag
 * that holds a BookData. A book whose Url is an action link opens BookListActivity with the link's
 * id and type, and one test then builds that activity to check that a page which failed is asked
 * for again. The pageIndex of each recorded BOOK_LIST request is read back to compare the pages
 * asked for.
 */
package com.tormelin.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.basedata.BookData;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.BookListActivity;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.adapter.StoreIndexAdapter;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import reader.changdu.com.reader.R;
import request.RequestCodes;

/** The older store index shows the index cards (STORE_INDEX) and opens what a card links to. */
@RunWith(RobolectricTestRunner.class)
public class StoreIndexFragmentTest {
    /**
     * A new backend for each test, closed in tearDown.
     */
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

    private RecyclerView showIndex(String books) throws Exception {
        // A Type 9 card leads the given books; the first test expects one row from both cards, so
        // that card shows nothing and the single book of the Type 1 card is the one row.
        return showCards("{\"Type\":9,\"Title\":\"Unknown\",\"Data\":[{\"BookId\":1}]},"
                + "{\"Type\":1,\"Title\":\"Hot\",\"Data\":[" + books + "]}");
    }

    /** The index page laid out with the given cards. */
    private RecyclerView showCards(String cards) throws Exception {
        // The answer is queued before open(), because the fragment asks for the index while it
        // starts; the wait ends as soon as any row exists.
        backend.answer(RequestCodes.STORE_INDEX, "{\"StatusCode\":10000,\"ResponseObject\":[{\"Cards\":[" + cards + "]}]}");
        FragmentWrapperActivity activity = open(StoreIndexFragment.class, new Bundle());
        RecyclerView list = activity.findViewById(R.id.store_index_list);
        assertTrue(Main.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000));
        // The 4000 px height leaves room for every row to be laid out as a child of the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static View bookView(View view) {
        // Returns the first view, depth-first, whose TAG_DATA tag holds a BookData.
        if (view.getTag(StoreIndexAdapter.TAG_DATA) instanceof BookData) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = bookView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static FragmentWrapperActivity open(Class<? extends androidx.fragment.app.Fragment> page, Bundle args) {
        // Same start-then-build approach as the store tests: the intent the caller records is used
        // to build the wrapper.
        android.app.Activity caller = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FragmentWrapperActivity.start(caller, page, args);
        Intent intent = org.robolectric.Shadows.shadowOf(caller).getNextStartedActivity();
        return org.robolectric.Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
    }

    @Test
    public void indexCardsAreShownAndABookOpensItsDetail() throws Exception {
        RecyclerView list = showIndex("{\"BookId\":321,\"Name\":\"Sea Tale\"}");
        assertEquals(1, list.getAdapter().getItemCount());
        View book = bookView(list);
        assertNotNull(book);
        book.performClick();
        // The list's context is the wrapper activity, so its shadow holds the detail intent the
        // click started.
        Intent next = shadowOf(list.getContext() instanceof android.app.Activity
                ? (android.app.Activity) list.getContext() : null).getNextStartedActivity();
        assertEquals(BookDetail2Activity.class.getName(), next.getComponent().getClassName());
        // The numeric BookId 321 reaches the detail page as the string "321".
        assertEquals("321", next.getStringExtra(BookDetail2Activity.EXTRA_BOOK_ID));
    }

    @Test
    public void bookListLinkOpensTheBookList() throws Exception {
        RecyclerView list = showIndex("{\"BookId\":5,\"Title\":\"Top\",\"Url\":\"actionid=9004&id=88&type=2\"}");
        bookView(list).performClick();
        Intent next = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(BookListActivity.class.getName(), next.getComponent().getClassName());
        // The link's id and type arrive as string extras "id" and "type".
        assertEquals("88", next.getStringExtra("id"));
        assertEquals("2", next.getStringExtra("type"));
    }

    @Test
    public void aBookListPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() throws Exception {
        RecyclerView index = showIndex("{\"BookId\":5,\"Title\":\"Top\",\"Url\":\"actionid=9004&id=88&type=2\"}");
        backend.answer(RequestCodes.BOOK_LIST, bookListPage("One"));
        android.app.Activity store = (android.app.Activity) index.getContext();
        Main.tap(store, bookView(index));
        Intent next = shadowOf(store).getNextStartedActivity();
        // The intent the tap recorded is used to build the book list activity itself.
        BookListActivity books = org.robolectric.Robolectric.buildActivity(BookListActivity.class, next).setup().get();
        RecyclerView list = recyclerView(books.getWindow().getDecorView());
        assertTrue(Main.idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000));

        // the second page fails; scrolling to the end again asks for it once more
        backend.answer(RequestCodes.BOOK_LIST, "{\"StatusCode\":10001,\"Description\":\"busy\",\"ResponseObject\":[]}");
        Main.dragUp(books, list);
        assertTrue(Main.idleUntil(() -> bookListPages().size() == 2, 10000));
        // Lets the failure be handled before the next answer replaces it.
        Main.idleUntil(() -> false, 300);
        backend.answer(RequestCodes.BOOK_LIST, bookListPage("Two"));
        Main.dragUp(books, list);
        assertTrue(Main.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000));
        // Worked order: page 1 loads, page 2 fails, and the next drag asks for page 2 again
        // instead of page 3, giving "1", "2", "2" and two items.
        assertEquals(java.util.List.of("1", "2", "2"), bookListPages());
    }

    private static String bookListPage(String name) {
        // One item per page, so the item count equals the number of pages that loaded.
        return "{\"StatusCode\":10000,\"ResponseObject\":[{\"module\":{\"itemList\":[{\"bookId\":7,\"bookName\":\"" + name + "\"}]}}]}";
    }

    private java.util.List<String> bookListPages() {
        java.util.List<String> pages = new java.util.ArrayList<>();
        for (okhttp3.mockwebserver.RecordedRequest r : backend.requests) {
            // Keeps the pageIndex of each BOOK_LIST request, in the order they were sent.
            if (String.valueOf(RequestCodes.BOOK_LIST).equals(r.getRequestUrl().queryParameter("qt"))) {
                pages.add(r.getRequestUrl().queryParameter("pageIndex"));
            }
        }
        return pages;
    }

    private static RecyclerView recyclerView(View view) {
        // Returns the first RecyclerView found depth-first, here the book list inside the decor
        // view.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recyclerView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aBookByBookCardShowsItsTitleThenEachBook() throws Exception {
        RecyclerView list = showCards("{\"Type\":5,\"Title\":\"Picks\",\"Data\":[{\"BookId\":1,\"Name\":\"One\"},{\"BookId\":2,\"Name\":\"Two\"}]}");
        // A Type 5 card with two books gives three children: a title row, then one row per book.
        assertEquals(3, list.getChildCount());
        assertEquals("Picks", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("One", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.book_name)).getText().toString());
        assertEquals("Two", ((android.widget.TextView) list.getChildAt(2).findViewById(R.id.book_name)).getText().toString());
    }
}
