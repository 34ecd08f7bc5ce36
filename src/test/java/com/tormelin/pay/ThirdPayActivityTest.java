/*
 * Starts ThirdPayActivity with an H5 URL and pay_web_type 0, runs the main looper, and checks that
 * the activity opens that exact URL with ACTION_VIEW. It also checks that the backend saw no
 * request for code 40081.
 */
package com.tormelin.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThirdPayActivityTest {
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

    @Test
    public void anH5PayLinkOpensInTheBrowserWithoutAnOrder() throws Exception {
        // These two extras pick the H5 path; the URL must come back unchanged as the data of the
        // started intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdPayActivity.class)
                .putExtra("jumpH5Url", "https://pay.example/h5?o=1").putExtra("pay_web_type", 0);
        ThirdPayActivity activity = Robolectric.buildActivity(ThirdPayActivity.class, intent).setup().get();
        // Idling runs any work the activity posted, so the ACTION_VIEW start is recorded before
        // getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://pay.example/h5?o=1", opened.getDataString());
        // A null request means no call with code 40081 reached the backend at any point during the
        // flow.
        assertTrue(backend.request(40081) == null);
    }
}
