/*
 * Robolectric tests for the reader's unlock-by-watching popup, driven through the static
 * WatchADUnlockReadDialog.showOrRefresh against a local TestBackend. Setup builds a
 * FragmentActivity, makes the active network report internet over Wi-Fi and registers
 * NetworkListener, then starts the backend, which teardown closes. The tests find the popup by its
 * fragment tag. One test checks that a second call shows the new title and that a null pop removes
 * the popup. The other answers 1037, taps the button, leaves and returns to the activity, and then
 * checks the reported query and that the popup closes.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.tormelin.content.response.HalfScreenExtraAdPopVo;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import okhttp3.HttpUrl;
import reader.changdu.com.reader.R;

/** The unlock-by-watching popup in the reader and its browse task (1037). */
@RunWith(RobolectricTestRunner.class)
public class WatchADUnlockReadDialogTest {
    /**
     * dialog() looks the popup up by this tag, so it must match the tag the popup is added under;
     * otherwise every lookup returns null and each wait times out.
     */
    private static final String TAG = "watch_ad_to_unlock_tag";
    private TestBackend backend;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        Context app = RuntimeEnvironment.getApplication();
        // The shadow ConnectivityManager is given capabilities with internet and Wi-Fi transport
        // for the active network, so the code under test sees a connected device.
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
     * popType is 0 for the plain popup and 1 for the browse task. extraParam "ep1" is what the
     * 1037 report is expected to echo back. The ndaction does nothing, so the tap only starts the
     * browse.
     */
    private static HalfScreenExtraAdPopVo pop(String title, int popType) {
        HalfScreenExtraAdPopVo vo = new HalfScreenExtraAdPopVo();
        vo.title = title;
        vo.btnText = "Go";
        vo.popType = popType;
        vo.btnNdaction = "ndaction:none()";
        vo.extraParam = "ep1";
        return vo;
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    /**
     * Throws if the popup or its view is absent, so callers first wait for getView() to be
     * non-null.
     */
    private String title() {
        return ((TextView) dialog().getView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void popupIsShownRefreshedInPlaceAndClosedByNoData() throws Exception {
        WatchADUnlockReadDialog.showOrRefresh(activity, pop("Watch one ad", 0), "b1", "c1");
        // idleUntil runs the looper until the condition holds or 3000 ms pass, and reports which
        // happened.
        assertTrue(Main.idleUntil(() -> dialog() != null && dialog().getView() != null, 3000));
        assertEquals("Watch one ad", title());

        WatchADUnlockReadDialog.showOrRefresh(activity, pop("Watch one more", 0), "b1", "c1");
        // The condition is never true, so this only idles for 200 ms to let the refresh apply. Its
        // result is ignored.
        Main.idleUntil(() -> false, 200);
        assertEquals("Watch one more", title());

        // A null pop means there is no data, and the popup is expected to be removed.
        WatchADUnlockReadDialog.showOrRefresh(activity, null, "b1", "c1");
        assertTrue(Main.idleUntil(() -> dialog() == null, 3000));
    }

    @Test
    public void aBrowseLongEnoughIsReportedWith1037AndNoFollowUpClosesThePopup() throws Exception {
        // Canned 1037 reply with success status 10000 and a reward for chapters c1,c2. It carries
        // no further pop, so the popup should close.
        backend.answer(1037, "{\"StatusCode\":10000,\"Description\":\"done\",\"ResponseObject\":[{\"rewardType\":1,"
                + "\"rewardChapterIds\":\"c1,c2\"}]}");
        WatchADUnlockReadDialog.showOrRefresh(activity, pop("Browse a page", 1), "b1", "c1");
        assertTrue(Main.idleUntil(() -> dialog() != null && dialog().getView() != null, 3000));
        dialog().getView().findViewById(R.id.btn_view).performClick();
        // Pausing and then resuming the activity stands in for leaving the reader to browse and
        // coming back.
        controller.pause();
        Thread.sleep(1100); // the holder ignores a return within a second
        controller.resume();
        // The report is sent only after the return, so request(1037) stays null until it arrives.
        assertTrue(Main.idleUntil(() -> backend.request(1037) != null, 5000));
        HttpUrl url = backend.request(1037).getRequestUrl();
        // bookId and chapterId are the "b1" and "c1" that were given to showOrRefresh.
        assertEquals("b1", url.queryParameter("bookId"));
        assertEquals("c1", url.queryParameter("chapterId"));
        assertEquals("ep1", url.queryParameter("extraParam"));
        assertTrue(Main.idleUntil(() -> dialog() == null, 3000));
    }
}
