/*
 * Opens SearchFragment in FragmentWrapperActivity against a backend whose SEARCH answer lists two
 * books, Dragon King and Dragon Queen. Tests type into search_et and fire the keyboard search
 * action, then check the request sent, the result list and its layout. Other tests check that a
 * blank keyword sends nothing and shows a toast, that back steps from the results to the start
 * page before closing, and that scrolling to the end fetches page 2 once. The last test checks
 * that the history clear box opens, closes and wipes the stored history. searchPages picks search
 * requests by their page parameter, and layOut gives the window a fixed 1080 by 1920 size.
 */
package com.tormelin.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.PreferenceKeys;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import reader.changdu.com.reader.R;
import request.RequestCodes;

/** Searching books from the search page the store opens. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    /**
     * Its requests list records every call in arrival order and is read by searchPages and the
     * first test.
     */
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        // This SEARCH answer serves every search unless a test answers again, as the paging test
        // does for page 2.
        backend.answer(RequestCodes.SEARCH, "{\"StatusCode\":10000,\"ResponseObject\":[{\"module\":{"
                + "\"tagBookList\":[],"
                + "\"searchBookList\":{\"name\":\"Results\",\"bookList\":[{\"bookId\":501,\"name\":\"Dragon King\"},{\"bookId\":502,\"name\":\"Dragon Queen\"}]}}}]}");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Launches through a throwaway caller so the fragment class and args pass through the intent
     * the app's start() builds.
     */
    private static FragmentWrapperActivity open(Class<? extends androidx.fragment.app.Fragment> page, Bundle args) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentWrapperActivity.start(caller, page, args);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
    }

    @Test
    public void keywordSearchSendsItAndListsTheBooks() throws Exception {
        FragmentWrapperActivity activity = open(SearchFragment.class, new Bundle());
        EditText box = activity.findViewById(R.id.search_et);
        box.setText("dragon king");
        // Calling onEditorAction with IME_ACTION_SEARCH plays the keyboard's search key without a
        // real input method.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertTrue(Main.idleUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.search_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        }, 10000));
        RecordedRequest search = null;
        // The last request with a body is taken as the search, since the keyword is sent
        // form-encoded there: the space in dragon king shows as +.
        for (RecordedRequest r : backend.requests) {
            if (r.getBodySize() > 0) search = r;
        }
        assertNotNull(search);
        // A fresh keyword search asks for page 1.
        assertEquals("1", search.getRequestUrl().queryParameter("pageIndex"));
        assertTrue(search.getBody().readUtf8().contains("dragon+king"));
        assertEquals(View.GONE, activity.findViewById(R.id.default_layout).getVisibility());
        // The heading joins the list name from the answer, Results, with the typed keyword.
        assertEquals("Results for dragon king", ((TextView) activity.findViewById(R.id.search_work_tv)).getText().toString());

        RecyclerView list = activity.findViewById(R.id.search_list);
        View root = activity.getWindow().getDecorView();
        // A fixed 1080 by 1920 window so the list's width and height can be compared with known
        // numbers.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // the results fill the page below the search bar
        assertEquals(1080, list.getWidth());
        assertTrue(list.getHeight() > 1920 / 2);
        // Tapping the first result row opens the book detail screen.
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetail2Activity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void blankKeywordIsNotSearched() throws Exception {
        FragmentWrapperActivity activity = open(SearchFragment.class, new Bundle());
        // Lets the page's own start-up requests finish before counting, so only a request from the
        // blank search could raise the count.
        Main.idleUntil(() -> false, 300);
        int before = backend.requests.size();
        EditText box = activity.findViewById(R.id.search_et);
        // Spaces only: this must count as an empty keyword, send nothing and show the
        // search_content_isempty toast.
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Main.idleUntil(() -> false, 300);
        assertEquals(before, backend.requests.size());
        assertEquals(activity.getString(R.string.search_content_isempty),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromResultsReturnsToTheStartAndBackAgainLeaves() throws Exception {
        FragmentWrapperActivity activity = open(SearchFragment.class, new Bundle());
        EditText box = activity.findViewById(R.id.search_et);
        box.setText("dragon");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // default_layout turning GONE marks that the results have replaced the start page.
        assertTrue(Main.idleUntil(() -> activity.findViewById(R.id.default_layout).getVisibility() == View.GONE, 10000));

        // The first back restores the start layout and keeps the activity; only the second back
        // finishes it.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.default_layout).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullingTheResultsOnAtTheirEndAddsTheNextPageOnce() throws Exception {
        FragmentWrapperActivity activity = open(SearchFragment.class, new Bundle());
        EditText box = activity.findViewById(R.id.search_et);
        box.setText("dragon");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = activity.findViewById(R.id.search_list);
        assertTrue(Main.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000));
        // The list needs a layout so it has children and dragUp can reach its last row.
        layOut(activity);

        // Answered again before the drag, so page 2 returns one new book, Dragon Prince.
        backend.answer(RequestCodes.SEARCH, "{\"StatusCode\":10000,\"ResponseObject\":[{\"module\":{"
                + "\"searchBookList\":{\"name\":\"Results\",\"bookList\":[{\"bookId\":503,\"name\":\"Dragon Prince\"}]}}}]}");
        Main.dragUp(activity, list);
        // Waits for two paged search requests, then another 500 ms, so a second page-2 request
        // would still be counted by searchPages.
        assertTrue(Main.idleUntil(() -> searchPages().size() == 2, 10000));
        Main.idleUntil(() -> false, 500);
        layOut(activity);

        // Exactly pages 1 and 2, so one drag loads one page; the list then holds 2 + 1 = 3 books
        // in answer order.
        assertEquals(java.util.List.of("1", "2"), searchPages());
        assertEquals(3, list.getAdapter().getItemCount());
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is read as a TextView holding the book name.
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals(java.util.List.of("Dragon King", "Dragon Queen", "Dragon Prince"), shown);
    }

    /**
     * Returns the pageIndex of each SEARCH request that has one, in send order; one search plus
     * one load more gives [1, 2].
     */
    private java.util.List<String> searchPages() {
        java.util.List<String> pages = new java.util.ArrayList<>();
        for (RecordedRequest r : backend.requests) {
            // the hot tags share the protocol id, without a page
            if (String.valueOf(RequestCodes.SEARCH).equals(r.getRequestUrl().queryParameter("qt"))
                    && r.getRequestUrl().queryParameter("pageIndex") != null) {
                // Adds the page number as the raw string from the url.
                pages.add(r.getRequestUrl().queryParameter("pageIndex"));
            }
        }
        return pages;
    }

    /**
     * Same fixed 1080 by 1920 layout as in the first test, run again after new rows arrive.
     */
    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void theClearBoxShowsOnTheIconsTapClosesOnATapElsewhereAndClearsTheHistory() throws Exception {
        // Seeds two history entries under the key built from SEARCH_HISTORY and the app type, so
        // the history group shows when the page opens.
        String key = FormatUtil.format(PreferenceKeys.SEARCH_HISTORY, CommonConfig.appType);
        PreferenceHelper.getInstance().putString(key, "lantern,harbour");
        FragmentWrapperActivity activity = open(SearchFragment.class, new Bundle());
        Main.idleUntil(() -> false, 300);
        View icon = activity.findViewById(R.id.clear_history_iv);
        View box = activity.findViewById(R.id.clear_history_confirm);
        View group = activity.findViewById(R.id.search_history_group);
        assertTrue(group.isShown());
        assertTrue("the icon, no box", icon.isShown() && !box.isShown());

        Main.tap(activity, icon);
        assertTrue("the icon's tap shows the box", box.isShown() && !icon.isShown());
        // The first child of the icon's parent, the Search history heading, serves as a tap
        // outside the box.
        View heading = ((android.view.ViewGroup) icon.getParent()).getChildAt(0);
        assertEquals("Search history", ((TextView) heading).getText().toString());
        Main.tap(activity, heading);
        assertTrue("a tap elsewhere closes it", icon.isShown() && !box.isShown());

        Main.tap(activity, icon);
        // Tapping the open box confirms: the group hides, and the stored value becomes an empty
        // string rather than being removed, since getString with a null default returns "".
        Main.tap(activity, box);
        assertFalse("the history is cleared", group.isShown());
        assertEquals("", PreferenceHelper.getInstance().getString(key, null));
    }
}
