/*
 * Tests ndaction:requestadvertise run through ActionRouter with a handler that is both an
 * ActionHandler and a reward-ad listener. No ad loads in this setup, so the handler should get a
 * single no-fill error naming the last unit tried, the wait dialog should go away, and no commit
 * request or reward message should follow. With AdvertiseFactory switched off, only the limit
 * toast appears. setUp clears ClickUtils' static LAST map so the action's repeat guard does not
 * block the next test.
 */
package com.tormelin.reader.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.advertise.RewardVediolAdvertiseListener;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.WaitDialogHelper;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** ndaction:requestadvertise run through the app's url executor; the ad stand-ins never load. */
@RunWith(RobolectricTestRunner.class)
public class RequestAdvertiseNdActionTest {
    /**
     * The advertise value lists two entries split by ';', each '|'-separated with the unit id
     * last; the test expects them to be tried in this order.
     */
    private static final String ACTION = "ndaction:requestadvertise(advertise=7|3|unit-a;7|3|unit-b"
            + "&adpositionid=12&admobConfigId=5&bookId=501&chapterId=9&afterViewObtainType=3"
            + "&jsfunctionname=onReward&jsfunctionparams=ok)";

    private TestBackend backend;
    private FragmentActivity host;
    /**
     * A new instance per test, since JUnit creates the class anew for each test method, so errors
     * and messages never carry over.
     */
    private final Handler handler = new Handler();

    /** A screen's handler that also listens to the reward ad, as PayInfoView.RewardHandle does. */
    static class Handler extends ActionHandler implements RewardVediolAdvertiseListener {
        final List<AdvertiseError> errors = new ArrayList<>();
        final List<Integer> messages = new ArrayList<>();

        @Override
        public void onAdError(AdvertiseError error) {
            errors.add(error);
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    }

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
        // The action's 1.5 s repeat guard keeps its last (test clock) time across tests.
        Field last = ClickUtils.class.getDeclaredField("LAST");
        last.setAccessible(true);
        ((Map<?, ?>) last.get(null)).clear();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        // Turns the static switch back on after the test that set it off, so later tests start
        // with ads enabled.
        AdvertiseFactory.setEnable(true);
        backend.close();
    }

    private void run() {
        ActionRouter.openUrlWithHandler(host, ACTION, handler);
        // Draining the main looper lets both load attempts and the error callback finish before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noAdLoadsSoTheHandlerGetsTheErrorAndNothingIsCommitted() throws Exception {
        run();
        assertEquals(1, handler.errors.size());
        // Both units were tried in order; the error names the last one.
        assertEquals("unit-b", handler.errors.get(0).adUnitId);
        assertEquals(AdvertiseError.ERROR_NO_FILL, handler.errors.get(0).errorCode);
        // The wait shown for the load is taken down again.
        assertFalse(WaitDialogHelper.isShowing(host));
        // No reward: no 1033 commit and no 9088 (reward committed) to the screen.
        Main.idleUntil(() -> false, 300);
        assertNull(backend.request(1033));
        assertFalse(handler.messages.contains(9088));
    }

    @Test
    public void adsSwitchedOffShowTheLimitToastAndLoadNothing() throws Exception {
        AdvertiseFactory.setEnable(false);
        run();
        assertEquals("Too many ads watched, try again later", ShadowToast.getTextOfLatestToast());
        // With ads off nothing is requested, so the listener gets no error at all.
        assertTrue(handler.errors.isEmpty());
    }
}
