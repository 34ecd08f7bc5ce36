/*
 * Drives AppScoreHelper against TestBackend. The config request (protocol 10008) decides whether
 * the rating dialog is shown; the dialog is found by SCORE_TAG in the activity's fragment manager.
 * The dialog's send button posts the rating (10009). showScoreIfNeeded is gated by the
 * SHOULD_EVALUATE_KEY flag in PreferenceHelper. requestScore and requestScoreWithType are called
 * without setting the flag. Each test builds a fresh FragmentActivity and backend and closes the
 * backend afterwards.
 */
package com.tormelin.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.bookread.R;

import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app rating prompt, asked for once the flag is set, and the rating it sends (10009). */
@RunWith(RobolectricTestRunner.class)
public class AppScoreHelperTest {
    private TestBackend backend;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show the dialog.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void flagSetAsksForTheConfigClearsTheFlagAndShowsTheDialog() throws Exception {
        // StatusCode 10000 together with isShow true is the answer under which the dialog appears.
        // The last test shows that 10001 keeps it hidden.
        backend.answer(10008, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"isShow\":true}]}");
        PreferenceHelper.getInstance().putBoolean(AppScoreHelper.SHOULD_EVALUATE_KEY, true);
        AppScoreHelper.showScoreIfNeeded();
        assertTrue(Main.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(AppScoreHelper.SCORE_TAG) != null, 5000));
        // The flag path asks with type 0, while requestScoreWithType(activity, 2) in the last test
        // sends type 2.
        assertEquals("0", backend.request(10008).getRequestUrl().queryParameter("type"));
        // The read defaults to true, so false here can only come from the flag having been written
        // false.
        assertFalse(PreferenceHelper.getInstance().getBoolean(AppScoreHelper.SHOULD_EVALUATE_KEY, true));
    }

    @Test
    public void aLowRatingWithATagTappedSendsTheTagWithTheRating() throws Exception {
        // Two tags come with the config; the first, id 3, is the one tapped below.
        backend.answer(10008, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"isShow\":true,"
                + "\"tagList\":[{\"id\":3,\"name\":\"Too many ads\"},{\"id\":7,\"name\":\"Slow\"}]}]}");
        backend.answer(10009, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        AppScoreHelper.requestScore(activity);
        assertTrue(Main.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(AppScoreHelper.SCORE_TAG) != null, 5000));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AppScoreHelper.SCORE_TAG);
        View root = dialog.getDialog().getWindow().getDecorView();

        RecyclerView stars = root.findViewById(R.id.stars);
        lay(stars);
        // Position 1 is the second star, so the score sent is 2, as checked below. After this
        // rating the tag list is shown.
        stars.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A condition that never holds makes idleUntil a plain 200 ms run of the main looper,
        // letting the click's posted work finish.
        Main.idleUntil(() -> false, 200);
        RecyclerView tags = root.findViewById(R.id.tags);
        assertTrue(tags.isShown());
        // The tag list is laid out by hand before its view holders are looked up. Without layout,
        // findViewHolderForAdapterPosition finds no holder for a position.
        lay(tags);
        TextView tag = tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tag_name);
        assertEquals("Too many ads", tag.getText().toString());
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        Main.idleUntil(() -> false, 200);

        root.findViewById(R.id.send).performClick();
        assertTrue(Main.idleUntil(() -> backend.request(10009) != null, 5000));
        // tagIds carries the id of the tapped tag, 3, not its name.
        assertEquals("2", backend.request(10009).getRequestUrl().queryParameter("score"));
        assertEquals("3", backend.request(10009).getRequestUrl().queryParameter("tagIds"));
    }

    /**
     * Measures and lays out a list at exactly 1080 x 400 px, so that its first rows get view
     * holders that can be found and clicked.
     */
    private static void lay(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
    }

    @Test
    public void noFlagAsksNothingAndANotShowAnswerOrBadStatusShowsNoDialog() throws Exception {
        PreferenceHelper.getInstance().putBoolean(AppScoreHelper.SHOULD_EVALUATE_KEY, false);
        AppScoreHelper.showScoreIfNeeded();
        // Waits 300 ms, so that any request made would have reached the backend before the null
        // check.
        Main.idleUntil(() -> false, 300);
        assertNull(backend.request(10008));

        // StatusCode 10001 comes with isShow true here, so no dialog shows although isShow is
        // true.
        backend.answer(10008, "{\"StatusCode\":10001,\"Description\":\"\",\"ResponseObject\":[{\"isShow\":true}]}");
        AppScoreHelper.requestScoreWithType(activity, 2);
        assertTrue(Main.idleUntil(() -> backend.request(10008) != null, 5000));
        // An extra 500 ms after the request arrives gives the answer time to be handled before
        // checking that no dialog was added.
        Main.idleUntil(() -> false, 500);
        assertEquals("2", backend.request(10008).getRequestUrl().queryParameter("type"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(AppScoreHelper.SCORE_TAG));
    }
}
