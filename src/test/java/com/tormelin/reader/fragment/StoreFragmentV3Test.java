/*
 * Runs the store home fragment inside a FragmentWrapperActivity under Robolectric, against a
 * TestBackend that returns canned JSON for each request code, and checks what the screen shows and
 * which activities it starts. Each test queues its answers with backend.answer before open()
 * builds the activity, because the fragment asks for them while it is being set up. The 140 answer
 * from setUp lists four channels, and single tests replace it or add channel page answers (141,
 * 142, 143). Helpers force a 1080x1920 layout, walk the view tree for texts, clickable ancestors
 * or module groups, and read the recorded requests back to check paging parameters. Shared static
 * state is reset between tests: the current user in tearDown, and the reader's open throttle by
 * reflection.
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
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.beandata.bookstore.Response140;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.activity.TeenModeTipActivity;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import reader.changdu.com.reader.R;

/** The store home builds one tab per Response140 channel and offers search and "continue reading". */
@RunWith(RobolectricTestRunner.class)
public class StoreFragmentV3Test {
    /**
     * A new backend for each test, closed in tearDown; its recorded requests are what
     * storePageSkips reads.
     */
    private TestBackend backend;
    /**
     * Set by open() and replaced on every call; layOut, shows and the shadowed intent checks all
     * go through it, so open() must come first.
     */
    private FragmentWrapperActivity activity;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // The app's request throttles (ClickUtils) keep wall-clock times across tests.
        Thread.sleep(2100);
        backend = new TestBackend();
        // Channel types 1, 3, 2 and 9: the first test expects three pages, so the type-9 "Odd"
        // channel gets no tab, and schemeId 7 reappears in the rank tab's arguments.
        backend.answer(140, "{\"StatusCode\":10000,\"ResponseObject\":[{\"schemeId\":7,\"channels\":["
                + "{\"channelId\":1,\"channelType\":1,\"title\":\"Hot\"},"
                + "{\"channelId\":2,\"channelType\":3,\"title\":\"Top\"},"
                + "{\"channelId\":3,\"channelType\":2,\"title\":\"Genres\"},"
                + "{\"channelId\":4,\"channelType\":9,\"title\":\"Odd\"}]}]}");
    }

    @After
    public void tearDown() throws Exception {
        // UserManager is a singleton, so without this a teen-mode or last-read user would reach
        // the next test.
        UserManager.getInstance().setUser(null);
        backend.close();
    }

    /**
     * Starts the page the way the app does: a plain Activity calls FragmentWrapperActivity.start,
     * Robolectric records the intent instead of launching it, and that intent then builds and sets
     * up the wrapper.
     */
    private StoreFragmentV3 open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentWrapperActivity.start(caller, StoreFragmentV3.class, new Bundle());
        activity = Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        return (StoreFragmentV3) activity.getCurrentFragment();
    }

    /**
     * Only defaultPage and teenModeType are set; the teen-mode test relies on type 2 hiding the
     * tabs without a tip and type 1 opening the tip.
     */
    private static UserInfoData user(int defaultPage, int teenModeType) {
        UserInfoData user = new UserInfoData();
        user.defaultPage = defaultPage;
        user.teenModeType = teenModeType;
        return user;
    }

    /**
     * Collects, depth-first and in child order, the text of every TextView under view, hidden ones
     * included.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void channelsBecomeTabsOfTheirKind() throws Exception {
        StoreFragmentV3 store = open();
        ViewPager2 pager = store.getView().findViewById(R.id.pager);
        // Four channels minus the type-9 one gives three pages; polls for up to 10 s.
        assertTrue(Main.idleUntil(() -> pager.getAdapter().getItemCount() == 3, 10000));
        assertNotNull(backend.request(140));

        List<String> titles = new ArrayList<>();
        texts(store.getView().findViewById(R.id.store_tab), titles);
        assertTrue(titles.toString(), titles.containsAll(List.of("Hot", "Top", "Genres")));
        assertFalse(titles.contains("Odd"));

        View root = activity.getWindow().getDecorView();
        // Selecting page 1 without smooth scrolling and then laying out at an exact size lets
        // ViewPager2 create that page's fragment; page 1 is "Top", whose channelType 3 should give
        // a StoreRankFragment.
        pager.setCurrentItem(1, false);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // A condition that is never true makes idleUntil just idle for the given milliseconds,
        // here so the pending fragment transaction can run.
        Main.idleUntil(() -> false, 200);
        Fragment rank = null;
        for (Fragment f : store.getChildFragmentManager().getFragments()) {
            if (f instanceof StoreRankFragment) rank = f;
        }
        assertNotNull(rank);
        // The channel travels as a Serializable under channelKeyArg, and the scheme's id travels
        // beside it as an int: channelId 2 is "Top" and 7 is the schemeId from the 140 answer.
        Response140.ChannelDto channel = (Response140.ChannelDto) rank.getArguments().getSerializable(StoreTabBaseFragment.channelKeyArg);
        assertEquals(2, channel.channelId);
        assertEquals(7, rank.getArguments().getInt(StoreTabBaseFragment.schemeIdKeyArg));
    }

    @Test
    public void channelPagesShowTheirModulesOnceAndSpanThePage() throws Exception {
        // 141 feeds the channelType 1 page ("Hot") with one module "Picked", 142 feeds the rank
        // page and 143 feeds the genres page with two groups.
        backend.answer(141, "{\"StatusCode\":10000,\"ResponseObject\":[{\"skip\":-1,\"bookListViews\":[{\"title\":\"Picked\","
                + "\"books\":[{\"bookId\":501,\"title\":\"Salt Road\"}]}]}]}");
        backend.answer(142, "{\"StatusCode\":10000,\"ResponseObject\":[{\"module\":[{\"name\":\"Hot\",\"moreId\":\"11\","
                + "\"itemList\":[{\"name\":\"Rank Book\",\"bookId\":\"601\"}]}]}]}");
        backend.answer(143, "{\"StatusCode\":10000,\"ResponseObject\":[{\"name\":\"Male\",\"itemList\":[{\"name\":\"Fantasy\"}]},"
                + "{\"name\":\"Female\",\"itemList\":[]}]}");
        StoreFragmentV3 store = open();
        ViewPager2 pager = store.getView().findViewById(R.id.pager);
        View root = activity.getWindow().getDecorView();
        List<String> shown = new ArrayList<>();
        // The book's title is expected with a trailing line break, so the match is on "Salt
        // Road\n".
        assertTrue(shows(pager, shown, "Salt Road\n"));
        // After waiting, a fresh layout and collection must find "Picked" exactly once; a module
        // bound twice would count 2.
        Main.idleUntil(() -> false, 500);
        layOut(root);
        shown.clear();
        texts(pager, shown);
        assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "Picked"));
        // the page sits under the status bar and still ends at the screen's bottom
        View storeRoot = store.getView().findViewById(R.id.store_root);
        assertEquals(((View) storeRoot.getParent()).getHeight(), storeRoot.getBottom());

        // Page 1 shows rank items as "1. " plus their name, and page 2 shows genre items by name;
        // on each page the item must be clickable and refresh_group must span the full 1080 px.
        for (int page = 1; page <= 2; page++) {
            pager.setCurrentItem(page, false);
            String text = page == 1 ? "1. Rank Book" : "Fantasy";
            assertTrue(text, Main.idleUntil(() -> {
                // The layout runs on every poll, because a page's views only attach once the pager
                // lays them out.
                layOut(root);
                return findClickableWithText(pager, text) != null;
            }, 5000));
            assertEquals(text, 1080, ((View) pager.findViewById(R.id.refresh_group)).getWidth());
        }
        // The pager goes back to page 1 and is laid out again before the click, so book_name has a
        // size; the bookId "601" from the 142 answer reaches the detail intent as a string.
        pager.setCurrentItem(1, false);
        layOut(root);
        assertTrue(pager.findViewById(R.id.book_name).getWidth() > 0);
        findClickableWithText(pager, "1. Rank Book").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("601", detail.getStringExtra(com.tormelin.reader.activity.BookDetail2Activity.EXTRA_BOOK_ID));
    }

    private static void layOut(View root) {
        // The exact 1080x1920 size is what makes the width checks against 1080 hold.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void searchBarOpensTheSearchPage() throws Exception {
        StoreFragmentV3 store = open();
        // The search page opens as another FragmentWrapperActivity, so the check looks for
        // SearchFragment's class name anywhere in the intent's URI form rather than under one
        // extra.
        store.getView().findViewById(R.id.toSearch).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentWrapperActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.toUri(0).contains(SearchFragment.class.getName()));
    }

    @Test
    public void teenModeHidesTabsAndPendingTipOpensOnce() throws Exception {
        UserManager.getInstance().setUser(user(1, 2));
        StoreFragmentV3 store = open();
        // With teenModeType 2 the tab strip is GONE and no tip activity is started.
        assertEquals(View.GONE, store.getView().findViewById(R.id.store_tab).getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        UserManager.getInstance().setUser(user(1, 1));
        // A second open builds a new wrapper activity, and the activity field now points at it.
        StoreFragmentV3 tipped = open();
        Intent tip = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeenModeTipActivity.class.getName(), tip.getComponent().getClassName());
        // A pause and resume on the same fragment must not start the tip a second time.
        tipped.onPause();
        tipped.onResume();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lastReadBarOpensTheBookWhereItWasLeft() throws Exception {
        // A real temp file is used because the record's filePath is handed on to the reader
        // unchanged as "absolutePath".
        File chapter = File.createTempFile("chapter", ".zip");
        BookRecord record = new BookRecord();
        record.bookId = "77";
        record.bookName = "Night Road";
        record.coverUrl = "http://127.0.0.1/cover.png";
        // The padded chapter name is expected back as "Chapter 9", without its spaces.
        record.chapterName = "  Chapter 9 ";
        record.chapterIndex = 8;
        record.offset = 120;
        record.filePath = chapter.getAbsolutePath();
        DbExecutor.getInstance().saveRecord(record);
        UserManager.getInstance().setUser(user(2, 3));

        StoreFragmentV3 store = open();
        // The refresh is called directly, then the test waits up to 5 s for the bar to report
        // itself showing.
        store.refreshLastRead(true);
        assertTrue(Main.idleUntil(store::isLastReadShowing, 5000));
        List<String> shown = new ArrayList<>();
        texts(store.getView(), shown);
        assertTrue(shown.toString(), shown.contains("Night Road") && shown.contains("Chapter 9"));

        // The bar is the nearest ancestor of the book name that has a click listener.
        View bar = findClickableWithText(store.getView(), "Night Road");
        assertNotNull(bar);
        layOut(activity.getWindow().getDecorView());
        assertEquals(1080, store.getView().findViewById(R.id.bg).getWidth());
        // Clears the reader's open throttle before the click, so an earlier test's open cannot
        // hold this one back.
        forgetEarlierReaderOpens();
        bar.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(chapter.getAbsolutePath(), reader.getStringExtra("absolutePath"));
        assertEquals("77", reader.getStringExtra("bookId"));
        // The stored offset of 120 reaches the reader as the "sectOffset" extra.
        assertEquals(120, reader.getIntExtra("sectOffset", 0));
    }

    /** The nearest clickable ancestor of the text view showing text. */
    private static View findClickableWithText(View view, String text) {
        // On a text match it climbs parents until one has click listeners and stops at a parent
        // that is not a View; if none has one it returns null, and the caller's loop goes on to
        // later siblings.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View v = view;
            while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findClickableWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The reader's open throttle (BitmapUtil, on SystemClock, which each test starts anew) keeps earlier tests' opens. */
    static void forgetEarlierReaderOpens() throws Exception {
        // Reads the static lastClicks map by reflection and empties it; this throws
        // NoSuchFieldException if the field is not there.
        java.lang.reflect.Field opens = com.tormelin.bookread.util.BitmapUtil.class.getDeclaredField("lastClicks");
        opens.setAccessible(true);
        ((android.util.SparseArray<?>) opens.get(null)).clear();
    }

    @Test
    public void channelWithAnEmptyLoadTimePositionStillShowsItsBooks() throws Exception {
        // The channel's extData carries loadtimeposition with an empty value; its 141 page must
        // still show its book and the wrapper must stay open.
        backend.answer(140, "{\"StatusCode\":10000,\"ResponseObject\":[{\"schemeId\":7,\"channels\":["
                + "{\"channelId\":1,\"channelType\":1,\"title\":\"Hot\",\"extData\":\"loadtimeposition=\"}]}]}");
        backend.answer(141, "{\"StatusCode\":10000,\"ResponseObject\":[{\"skip\":-1,\"bookListViews\":[{\"title\":\"Picked\","
                + "\"books\":[{\"bookId\":501,\"title\":\"Salt Road\"}]}]}]}");
        StoreFragmentV3 store = open();
        assertTrue(shows(store.getView().findViewById(R.id.pager), new ArrayList<>(), "Salt Road\n"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void changingAModuleOfTheSecondPageKeepsThatPageAndGoesOnToTheThird() throws Exception {
        // The first page answers with skip 5, and the next answer's skip 9 is meant for the third
        // page.
        backend.answer(141, storePage(5, "First", "Salt Road"));
        StoreFragmentV3 store = open();
        ViewPager2 pager = store.getView().findViewById(R.id.pager);
        List<String> shown = new ArrayList<>();
        assertTrue(shows(pager, shown, "Salt Road\n"));
        // The same list view is dragged for both the second and the third page.
        View list = pager.findViewById(R.id.book_store_list);
        // The next page request should carry the skip of 5 from the previous answer.
        backend.answer(141, storePage(9, "Second", "Iron Gate"));
        Main.dragUp(activity, list);
        assertTrue(shows(pager, shown, "Iron Gate\n"));
        // the list's "loaded" footer goes away
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // "Change" on the second page's module asks for the first page again
        backend.answer(141, storePage(5, "First", "Fresh Salt"));
        // The "Change" line is the last child of the module group, so that child is what gets
        // tapped.
        ViewGroup second = moduleTitled(pager, "Second");
        Main.tap(activity, second.getChildAt(second.getChildCount() - 1));
        // Waits until a third 141 request is recorded, which is the first page asked for again;
        // the 300 ms idle lets its answer be handled before 141 is answered differently.
        assertTrue(Main.idleUntil(() -> storePageSkips().size() == 3, 10000));
        Main.idleUntil(() -> false, 300);
        backend.answer(141, storePage(-1, "Third", "Last Road"));
        Main.dragUp(activity, list);
        assertTrue(shows(pager, shown, "Last Road\n"));
        assertTrue(shown.toString(), shown.contains("Iron Gate\n"));
        // Worked order: the first page has no skip, the second uses 5, "Change" asks with no skip,
        // and the third uses 9 from the second page, not 5 from the refreshed first page.
        assertEquals(java.util.Arrays.asList(null, "5", null, "9"), storePageSkips());
    }

    private static String storePage(int skip, String title, String book) {
        // One module titled title holding a single book 501 named book, with skip as given.
        return "{\"StatusCode\":10000,\"ResponseObject\":[{\"skip\":" + skip + ",\"bookListViews\":[{\"title\":\"" + title
                + "\",\"books\":[{\"bookId\":501,\"title\":\"" + book + "\"}]}]}]}";
    }

    /** The module (title, books, "Change" line last) whose title is title, or null. */
    private static ViewGroup moduleTitled(View view, String title) {
        // Returns the parent of the first matching title view, found depth-first, cast to
        // ViewGroup.
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) return (ViewGroup) view.getParent();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewGroup found = moduleTitled(((ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /** The skip of each channel page asked for, in order (null for a first page). */
    private List<String> storePageSkips() {
        List<String> skips = new ArrayList<>();
        for (okhttp3.mockwebserver.RecordedRequest r : backend.requests) {
            // Only requests whose qt is 141 count; a first page has no skip parameter, so
            // HttpUrl.queryParameter gives null for it.
            if ("141".equals(r.getRequestUrl().queryParameter("qt"))) skips.add(r.getRequestUrl().queryParameter("skip"));
        }
        return skips;
    }

    /** Lays the screen out until the pager shows text (its texts collected into shown), up to 10 s. */
    private boolean shows(ViewPager2 pager, List<String> shown, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        return Main.idleUntil(() -> {
            layOut(root);
            // shown is cleared on each poll, so afterwards it holds only the texts from the last
            // pass.
            shown.clear();
            texts(pager, shown);
            return shown.contains(text);
        }, 10000);
    }
}
