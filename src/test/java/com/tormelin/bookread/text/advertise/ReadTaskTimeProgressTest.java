/*
 * Robolectric tests for the reader's reading-time task view, which lays out one icon and point
 * label per stage inside a ConstraintLayout and claims a stage with request 3505 when its icon is
 * tapped. Setup puts an empty ConstraintLayout into a plain Activity, makes the active network
 * report internet over Wi-Fi, and starts the TestBackend. bind() feeds two stages, then waits out
 * the tap guard. One test answers 3505 and checks that the first icon claims task 11. The other
 * leaves 3505 unanswered and expects the no-network toast together with a request for task 12.
 */
package com.tormelin.bookread.text.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tormelin.beandata.response.Video3TaskDetail;
import com.tormelin.beandata.response.Video3TaskInfo;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The reading-time task stages in the reader, and claiming one (3505). */
@RunWith(RobolectricTestRunner.class)
public class ReadTaskTimeProgressTest {
    private TestBackend backend;
    /**
     * ReadTaskTimeProgress adds its views to this container. icons() and the points scan read its
     * children.
     */
    private ConstraintLayout container;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new ConstraintLayout(activity);
        activity.setContentView(container);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        NetworkListener.getInstance().register(app);
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * needValue holds the stage's minutes and getJiFen its points. hasFinished marks a stage as
     * already reached.
     */
    private static Video3TaskDetail stage(long id, int minutes, int points, boolean finished) {
        Video3TaskDetail d = new Video3TaskDetail();
        d.id = id;
        d.needValue = minutes;
        d.getJiFen = points;
        d.hasFinished = finished;
        return d;
    }

    private ReadTaskTimeProgress bind() throws InterruptedException {
        Video3TaskInfo info = new Video3TaskInfo();
        // A readMin of 25 lies between the two thresholds: the 20-minute stage is passed and
        // marked finished, and the 30-minute stage is not.
        info.readMin = 25;
        info.taskItemList = new ArrayList<>();
        info.taskItemList.add(stage(11, 20, 50, true));
        info.taskItemList.add(stage(12, 30, 80, false));
        ReadTaskTimeProgress progress = new ReadTaskTimeProgress(container);
        progress.bindTaskInfo(info);
        // Idles 200 ms so the binding can lay out its views before the taps.
        Main.idleUntil(() -> false, 200);
        Thread.sleep(1050); // taps on the stages within a second of the last one are dropped
        return progress;
    }

    /** The stage icons in the order they were laid out. */
    private ArrayList<ImageView> icons() {
        // The tests rely on the ImageView children being only the stage icons, in stage order.
        // Index 0 maps to task 11 and index 1 to task 12.
        ArrayList<ImageView> icons = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v instanceof ImageView) icons.add((ImageView) v);
        }
        return icons;
    }

    @Test
    public void stagesAreShownAndTappingOneClaimsItWith3505() throws Exception {
        backend.answer(3505, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{}]}");
        bind();
        ArrayList<ImageView> icons = icons();
        // There is one icon per stage, and two stages were bound.
        assertEquals(2, icons.size());
        boolean points = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            // "80" is the getJiFen of stage 12, so this finds that stage's point label.
            // contentEquals compares the CharSequence directly.
            if (v instanceof TextView && "80".contentEquals(((TextView) v).getText())) points = true;
        }
        assertTrue("stage points shown", points);
        icons.get(0).performClick();
        assertTrue(Main.idleUntil(() -> backend.request(3505) != null, 5000));
        assertEquals("11", backend.request(3505).getRequestUrl().queryParameter("taskId"));
    }

    @Test
    public void aClaimThatFailsShowsTheNoNetworkToast() throws Exception {
        bind();
        icons().get(1).performClick();
        // getTextOfLatestToast stays null until some toast is shown.
        assertTrue(Main.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(RuntimeEnvironment.getApplication().getString(com.tormelin.commonlib.R.string.no_net_toast),
                ShadowToast.getTextOfLatestToast());
        // The claim still reaches the backend and is recorded even though it fails, so its taskId
        // can be checked.
        assertEquals("12", backend.request(3505).getRequestUrl().queryParameter("taskId"));
    }
}
