/*
 * Opens BookDetail2Activity for book "801" against TestBackend answers for BOOK_DETAIL and checks
 * the texts shown, the request parameters, some view widths and what clicks do. The contents row
 * asks for chapters (1007), a similar book opens its own detail page, and the comment list handles
 * deleting one's own comment and liking another. setUp runs in a fixed order: a first activity
 * starts the app, the clock is advanced and the looper idled, then the backend is created, and
 * finally the network gains internet capability before the listener is registered. openLaidOut
 * measures and lays out the page at 1080 x 1920 so that widths can be compared with 1080.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.tormelin.net.utils.NetworkListener;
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

import java.time.Duration;

import reader.changdu.com.reader.R;
import request.RequestCodes;

/** The book detail page: the book asked for (1016) is shown. */
@RunWith(RobolectricTestRunner.class)
public class BookDetail2ActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // The first activity starts the app's process init (it sets the net host); its delayed
        // start work runs too, before the backend takes the host.
        Robolectric.buildActivity(FragmentActivity.class).setup();
        // advanceBy only moves the clock; the idle on the next line runs the delayed tasks that
        // became due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
        backend = new TestBackend();
        // Robolectric's network has no internet capability: the app's listener would keep it offline.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Registering after the capability change lets the listener see the network as online, as
        // in NetworkListenerTest.
        NetworkListener.getInstance().register(app);
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void showsTheBookOfTheExtra() throws Exception {
        // One book, 801, with a name, author, introduction and score, and no comments.
        backend.answer(RequestCodes.BOOK_DETAIL, "{\"StatusCode\":10000,\"ResponseObject\":[{\"commentCount\":0,"
                + "\"book\":{\"bookId\":801,\"name\":\"Sea Story\",\"author\":\"Ann\",\"introduce\":\"About the sea.\",\"score\":\"4.5\"}}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetail2Activity.class)
                .putExtra(BookDetail2Activity.EXTRA_BOOK_ID, "801");
        BookDetail2Activity activity = Robolectric.buildActivity(BookDetail2Activity.class, intent).setup().get();

        TextView name = activity.findViewById(R.id.book_name);
        // The detail loads asynchronously, so the test waits up to 8 seconds for the name to
        // appear.
        assertTrue(Main.idleUntil(() -> "Sea Story".contentEquals(name.getText()), 8000));
        // The BookId sent to the backend comes from the string extra.
        assertEquals("801", backend.request(RequestCodes.BOOK_DETAIL).getRequestUrl().queryParameter("BookId"));
        TextView introduce = activity.findViewById(R.id.introduce);
        assertEquals("About the sea.", introduce.getText().toString());
        // the top bar spans the screen
        assertEquals(activity.getWindow().getDecorView().getWidth(), activity.findViewById(R.id.navigationBar).getWidth());

        // the contents row opens the chapter list beside the page, which asks for the book's chapters
        activity.findViewById(R.id.content).performClick();
        // No answer is registered for 1007; only the request and its BookId are checked.
        assertTrue(Main.idleUntil(() -> backend.request(1007) != null, 5000));
        assertEquals("801", backend.request(1007).getRequestUrl().queryParameter("BookId"));
    }

    @Test
    public void commentsAndSimilarBooksSpanThePageAndASimilarBookOpensItsDetail() throws Exception {
        // Adds one comment, an empty fansBar and a hobitList with a single similar book, 802.
        backend.answer(RequestCodes.BOOK_DETAIL, "{\"StatusCode\":10000,\"ResponseObject\":[{\"commentCount\":1,"
                + "\"commentList\":[{\"CommentId\":5,\"Content\":\"Great read\"}],\"fansBar\":{},"
                + "\"book\":{\"bookId\":801,\"name\":\"Sea Story\",\"introduce\":\"About the sea.\","
                + "\"hobitList\":{\"title\":\"Similar\",\"data\":[{\"bookId\":802,\"name\":\"Lake Story\"}]}}}]}");
        BookDetail2Activity activity = openLaidOut(R.id.similar_group);
        // 1080 is the exact width given in openLaidOut, so these views must fill the whole page
        // width.
        assertEquals(1080, activity.findViewById(R.id.similar_group).getWidth());
        assertEquals(1080, activity.findViewById(R.id.comment_content_list).getWidth());
        assertTrue(activity.findViewById(R.id.read_now_tv).getWidth() > 0);

        // similar1 is the slot for the first similar book; clicking it should start a new detail
        // page for 802.
        activity.findViewById(R.id.similar1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetail2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("802", next.getStringExtra(BookDetail2Activity.EXTRA_BOOK_ID));
    }

    @Test
    public void afterDeletingTheirOwnFirstCommentAUserLikesTheNextOneAndSeesItsLikesGoUp() throws Exception {
        // Three comments: 1 is the user's own, 2 is Ann's with 3 likes and 3 is Bob's with 7.
        backend.answer(RequestCodes.BOOK_DETAIL, "{\"StatusCode\":10000,\"ResponseObject\":[{\"commentCount\":3,\"commentList\":["
                + "{\"CommentId\":1,\"NickName\":\"Me\",\"Content\":\"My note\",\"IsMine\":true},"
                + "{\"CommentId\":2,\"NickName\":\"Ann\",\"Content\":\"Lovely\",\"SupportNum\":3},"
                + "{\"CommentId\":3,\"NickName\":\"Bob\",\"Content\":\"Too long\",\"SupportNum\":7}],"
                + "\"book\":{\"bookId\":801,\"name\":\"Sea Story\"}}]}");
        // Both the delete and the like calls answer with success, so the page can update its list
        // and its count.
        backend.answer(RequestCodes.COMMENT_DELETE, "{\"StatusCode\":10000,\"ResponseObject\":[]}");
        backend.answer(RequestCodes.COMMENT_SUPPORT, "{\"StatusCode\":10000,\"ResponseObject\":[]}");
        BookDetail2Activity activity = openLaidOut(R.id.comment_content_list);
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.comment_content_list);
        // Cards are found by the nickname in their first child. Both card references are taken
        // before the delete.
        android.view.ViewGroup mine = commentCard(list, "Me");
        android.view.ViewGroup ann = commentCard(list, "Ann");

        ((android.view.ViewGroup) mine.getChildAt(2)).getChildAt(2).performClick(); // delete
        // A successful delete shrinks the adapter from 3 items to 2.
        assertTrue(Main.idleUntil(() -> list.getAdapter().getItemCount() == 2, 5000));
        assertEquals("1", backend.request(RequestCodes.COMMENT_DELETE).getRequestUrl().queryParameter("CommentId"));

        // In Ann's card, child 0 of the action row is the like count, shown as "3" before the
        // click.
        TextView likes = (TextView) ((android.view.ViewGroup) ann.getChildAt(2)).getChildAt(0);
        likes.performClick();
        assertTrue(Main.idleUntil(() -> backend.request(RequestCodes.COMMENT_SUPPORT) != null, 5000));
        assertEquals("2", backend.request(RequestCodes.COMMENT_SUPPORT).getRequestUrl().queryParameter("CommentId"));
        // Waits until the count changes from "3"; after one like it must read "4" (3 + 1).
        assertTrue(Main.idleUntil(() -> !"3".contentEquals(likes.getText()), 5000));
        // The ann view was found before the delete; it must still show Ann's nickname and text
        // after the list shrank.
        assertEquals("Ann", ((TextView) ann.getChildAt(0)).getText().toString());
        assertEquals("Lovely", ((TextView) ann.getChildAt(1)).getText().toString());
        assertEquals("4", likes.getText().toString());
    }

    /** Book 801's detail, laid out on a 1080 x 1920 screen once the view of the given id is there. */
    private static BookDetail2Activity openLaidOut(int viewId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetail2Activity.class)
                .putExtra(BookDetail2Activity.EXTRA_BOOK_ID, "801");
        BookDetail2Activity activity = Robolectric.buildActivity(BookDetail2Activity.class, intent).setup().get();
        // Waits up to 8 seconds for the given view to exist, because the page fills in after the
        // detail answer arrives.
        assertTrue(Main.idleUntil(() -> activity.findViewById(viewId) != null, 8000));
        android.view.View root = activity.getWindow().getDecorView();
        // Measures the decor view at exactly 1080 x 1920 and then lays it out, so callers can
        // compare child widths with 1080.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return activity;
    }

    private static android.view.ViewGroup commentCard(android.view.ViewGroup list, String nick) {
        // Only attached children of the list are searched, meaning cards currently laid out; if no
        // nickname matches, an AssertionError is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.ViewGroup card = (android.view.ViewGroup) list.getChildAt(i);
            if (nick.contentEquals(((TextView) card.getChildAt(0)).getText())) return card;
        }
        throw new AssertionError("no comment of " + nick + " on screen");
    }
}
