/*
 * Opens ShelfFragment either alone in FragmentWrapperActivity or as the first tab of MainActivity,
 * with BOOKSHELF answered by books 11 and 12. One test opens a book that has a saved reading
 * record and checks the reader intent. Another removes a ticked book in edit mode, where a refusal
 * keeps it and a success drops it. A third removes a book through ShelfChangeActivity and feeds
 * the editor's result back to MainActivity so the shelf reloads without it. The last taps the add
 * cell after the books to switch to the store tab.
 */
package com.tormelin.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.reader.R;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.ShelfChangeActivity;
import com.tormelin.reader.adapter.BookShelfAdapter;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import request.RequestCodes;

/**
 * The bookshelf tab loads the shelf (BOOKSHELF), opens a book and removes one (REMOVE_FROM_SHELF),
 * also through the shelf editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfFragmentTest {
    private TestBackend backend;
    private FragmentWrapperActivity activity;
    /**
     * activity and shelf are set by showShelf(); the MainActivity tests do not use them.
     */
    private ShelfFragment shelf;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // The app's request and open throttles (ClickUtils, BitmapUtil) keep wall-clock times across tests.
        Thread.sleep(2100);
        backend = new TestBackend();
        backend.answer(RequestCodes.BOOKSHELF, "{\"StatusCode\":10000,\"ResponseObject\":[{\"Tops\":[],"
                + "\"BookSelves\":[{\"BookId\":\"11\",\"Name\":\"Sea Tale\",\"Index\":3},{\"BookId\":\"12\",\"Name\":\"Sky Tale\"}]}]}");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Starts the shelf through a throwaway caller and calls refresh() to load it. It then waits
     * for at least 3 adapter items: the two books plus a trailing cell, which the add-cell test
     * shows is the add cell.
     */
    private RecyclerView showShelf() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentWrapperActivity.start(caller, ShelfFragment.class, new Bundle());
        activity = Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        shelf = (ShelfFragment) activity.getCurrentFragment();
        shelf.refresh();
        RecyclerView list = shelfList(shelf);
        assertTrue(Main.idleUntil(() -> list.getAdapter().getItemCount() >= 3, 10000));
        lay(list);
        return list;
    }

    /**
     * A 4000 px height gives every cell a place, so findViewHolderForAdapterPosition finds a
     * holder for each book.
     */
    private static void lay(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * Walks the adapter's items, skips those without bookShelfData, and returns the view with the
     * given id in the matching cell, or null when no BookId matches; the list must be laid out
     * first or the holder lookup returns null.
     */
    private static View bookView(RecyclerView list, String bookId, int id) {
        BookShelfAdapter adapter = (BookShelfAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItems().size(); i++) {
            ShelfDataWrapper item = adapter.getItems().get(i);
            if (item.bookShelfData != null && bookId.equals(item.bookShelfData.BookId)) {
                return list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void shelfIsLoadedAndABookReadBeforeReopensAtItsRecord() throws Exception {
        // The record points at a real temp file, whose absolute path the reader intent must carry.
        File chapter = File.createTempFile("chapter", ".zip");
        BookRecord record = new BookRecord();
        record.bookId = "11";
        record.filePath = chapter.getAbsolutePath();
        record.chapterName = "Chapter 4";
        record.chapterId = "c4";
        record.chapterIndex = 3;
        record.offset = 250;
        // Saved before the shelf loads, so tapping book 11 finds this record: chapter index 3 at
        // offset 250.
        DbExecutor.getInstance().saveRecord(record);

        RecyclerView list = showShelf();
        RecordedRequest request = backend.request(RequestCodes.BOOKSHELF);
        assertNotNull(request);
        View book = bookView(list, "11", R.id.container);
        assertNotNull(book);
        // Without this, an open from an earlier test could still count and the tap would start no
        // reader.
        forgetEarlierReaderOpens();
        book.performClick();

        assertTrue(Main.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(chapter.getAbsolutePath(), reader.getStringExtra("absolutePath"));
        assertEquals("11", reader.getStringExtra("bookId"));
        assertEquals(250, reader.getIntExtra("sectOffset", 0));
        // history_key must be true when the book is opened from its saved record.
        assertTrue(reader.getBooleanExtra("history_key", false));
    }

    @Test
    public void tickedBookIsRemovedOnlyWhenTheServerAgrees() throws Exception {
        RecyclerView list = showShelf();
        BookShelfAdapter adapter = (BookShelfAdapter) list.getAdapter();
        // After edit mode is switched on, the list is laid out again so the cells rebind before a
        // hook is clicked.
        adapter.setEditMode(true);
        lay(list);

        // A refusal first, with Description Not now: that text must appear as a toast, and book 12
        // must stay.
        backend.answer(RequestCodes.REMOVE_FROM_SHELF, "{\"StatusCode\":10001,\"Description\":\"Not now\",\"ResponseObject\":[]}");
        bookView(list, "12", R.id.hook).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Main.idleUntil(() -> "Not now".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        RecordedRequest remove = backend.request(RequestCodes.REMOVE_FROM_SHELF);
        assertEquals("12", remove.getRequestUrl().queryParameter("bookIds"));
        // The removal request names the book in bookIds and sends type 3.
        assertEquals("3", remove.getRequestUrl().queryParameter("type"));
        lay(list);
        // Laid out again so a removed cell would no longer be found.
        assertNotNull(bookView(list, "12", R.id.hook));

        backend.answer(RequestCodes.REMOVE_FROM_SHELF, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        // With a 10000 answer the adapter must shrink by exactly one item.
        int before = adapter.getItemCount();
        bookView(list, "12", R.id.hook).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Main.idleUntil(() -> adapter.getItemCount() == before - 1, 10000));
    }

    @Test
    public void booksRemovedInTheShelfEditorAreGoneFromTheShelf() throws Exception {
        // Uses the full MainActivity so the shelf sits in its tab and a long click starts the
        // editor for a result.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ShelfFragment shelfTab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShelfFragment) shelfTab = (ShelfFragment) f;
        }
        RecyclerView list = shelfList(shelfTab);
        // laidOut lays the list out on each poll, since cells appear only after layout.
        assertTrue(Main.idleUntil(() -> bookView(laidOut(list), "12", R.id.container) != null, 10000));

        bookView(list, "12", R.id.container).performLongClick();
        ShadowActivity.IntentForResult editorIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ShelfChangeActivity.class.getName(), editorIntent.intent.getComponent().getClassName());
        // The editor is built from the captured intent; its content root is a LinearLayout whose
        // first child is the book list and whose second child is clicked to apply.
        ShelfChangeActivity editor = Robolectric.buildActivity(ShelfChangeActivity.class, editorIntent.intent).setup().get();
        LinearLayout content = (LinearLayout) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        ListView books = (ListView) content.getChildAt(0);
        // Position 1 is Sky Tale, book 12, which the item click selects.
        assertEquals("Sky Tale", books.getItemAtPosition(1));
        books.performItemClick(books.getAdapter().getView(1, null, books), 1, 1);

        backend.answer(RequestCodes.REMOVE_FROM_SHELF, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        // Success for the removal and a reload answer without book 12, so the shelf loses the book
        // through the reload.
        backend.answer(RequestCodes.BOOKSHELF, "{\"StatusCode\":10000,\"ResponseObject\":[{\"Tops\":[],"
                + "\"BookSelves\":[{\"BookId\":\"11\",\"Name\":\"Sea Tale\",\"Index\":3}]}]}");
        Thread.sleep(2100); // the shelf's reload throttle (ClickUtils) since the first load
        content.getChildAt(1).performClick();
        assertTrue(Main.idleUntil(editor::isFinishing, 10000));
        assertEquals("12", backend.request(RequestCodes.REMOVE_FROM_SHELF).getRequestUrl().queryParameter("bookIds"));
        // Robolectric does not deliver the result by itself; it is passed to MainActivity with the
        // editor's result code and data, after which book 12 must go and book 11 stay.
        shadowOf(main).receiveResult(editorIntent.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        assertTrue(Main.idleUntil(() -> bookView(laidOut(list), "12", R.id.container) == null, 10000));
        assertNotNull(bookView(list, "11", R.id.container));
    }

    @Test
    public void theAddCellAfterTheBooksOpensTheStoreTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Main.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("main_tab_0") != null, 5000);
        RecyclerView list = shelfList((ShelfFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_0"));
        BookShelfAdapter adapter = (BookShelfAdapter) list.getAdapter();
        // At least two books plus the trailing add cell, which must be last and flagged isAddType.
        assertTrue(Main.idleUntil(() -> adapter.getItemCount() >= 4, 10000));
        int last = adapter.getItemCount() - 1;
        assertTrue(adapter.getItems().get(last).bookShelfData.isAddType);
        lay(list);
        // Cleared so the check below sees only requests made after the tap.
        backend.requests.clear();
        list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.container).performClick();
        Main.idleUntil(() -> false, 500);
        // The tap must show main_tab_1 as a StoreFragmentV3 and hide the shelf tab, with no
        // request 1007 sent after it.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_tab_1") instanceof StoreFragmentV3);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_tab_0").isHidden());
        assertEquals(null, backend.request(1007));
    }

    /**
     * The shelf list is taken as the last child of the fragment's root view, so the layout's child
     * order matters.
     */
    private static RecyclerView shelfList(ShelfFragment shelf) {
        ViewGroup root = (ViewGroup) shelf.getView();
        return (RecyclerView) root.getChildAt(root.getChildCount() - 1);
    }

    /**
     * Lays the list out and returns it, so it can be used inline in idleUntil conditions.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        lay(list);
        return list;
    }

    /** The reader's open throttle (BitmapUtil, on SystemClock, which each test starts anew) keeps earlier tests' opens. */
    static void forgetEarlierReaderOpens() throws Exception {
        // Reaches the static lastClicks SparseArray by reflection and clears it; getDeclaredField
        // throws NoSuchFieldException if the field is renamed.
        java.lang.reflect.Field opens = com.tormelin.bookread.util.BitmapUtil.class.getDeclaredField("lastClicks");
        opens.setAccessible(true);
        ((android.util.SparseArray<?>) opens.get(null)).clear();
    }
}
