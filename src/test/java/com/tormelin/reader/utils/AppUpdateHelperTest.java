/*
 * Checks AppUpdateHelper: it asks request 1036 for update info at most once per day, and only a
 * successful check writes the day into CHECK_DAY_KEY. The install bar is added to the activity's
 * content view once however often showSnackbar is called, removeSnackbar takes it away again, and
 * the bar's texts are the downloaded title and the install message. setUp clears the stored day so
 * each test starts as if no check has run today.
 */
package com.tormelin.reader.utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import reader.changdu.com.reader.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateHelperTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        // Empties the stored day, so the first requestUpdateInfo always goes to the server.
        PreferenceHelper.getInstance().putString(AppUpdateHelper.CHECK_DAY_KEY, "");
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Counts recorded requests whose qt is 1036, that is, how many update checks were sent.
     */
    private int checks() {
        return (int) backend.requests.stream().filter(r -> "1036".equals(r.getRequestUrl().queryParameter("qt"))).count();
    }

    @Test
    public void updateIsCheckedAtMostOnceADay() throws Exception {
        backend.answer(1036, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"updateMethod\":1}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateHelper helper = new AppUpdateHelper(activity);
        helper.requestUpdateInfo();
        // The stored day uses the yyyy-MM-dd pattern, so today's date formatted the same way must
        // match it.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(Main.idleUntil(() -> today.equals(PreferenceHelper.getInstance().getString(AppUpdateHelper.CHECK_DAY_KEY, null)), 10000));
        // The stored day now equals today, so this second call must not send another check; 500 ms
        // of idling gives it time to show up if it did.
        helper.requestUpdateInfo();
        Main.idleUntil(() -> false, 500);
        assertEquals(1, checks());
    }

    @Test
    public void aFailedCheckIsRetriedTheSameDay() throws Exception {
        // A 10001 status is a failed check, which must not record the day.
        backend.answer(1036, "{\"StatusCode\":10001,\"Description\":\"\",\"ResponseObject\":[]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateHelper helper = new AppUpdateHelper(activity);
        helper.requestUpdateInfo();
        assertTrue(Main.idleUntil(() -> checks() == 1, 10000));
        // Idles another 300 ms so the failed answer is fully handled before trying again.
        Main.idleUntil(() -> false, 300);
        helper.requestUpdateInfo();
        // The day was never recorded, so a second check is sent the same day.
        assertTrue(Main.idleUntil(() -> checks() == 2, 10000));
    }

    @Test
    public void installBarIsAddedOnceToARootActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Calling it twice must still leave exactly one bar with SNACKBAR_VIEW_ID among the
        // content's children.
        AppUpdateHelper.showSnackbar(activity);
        AppUpdateHelper.showSnackbar(activity);
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        int bars = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getId() == AppUpdateHelper.SNACKBAR_VIEW_ID) bars++;
        }
        assertEquals(1, bars);
        AppUpdateHelper.removeSnackbar(activity);
        // After removal no view with that id is left under the content view.
        assertNull(content.findViewById(AppUpdateHelper.SNACKBAR_VIEW_ID));
    }

    @Test
    public void installBarSaysTheUpdateIsReadyAndOffersToInstall() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateHelper.showSnackbar(activity);
        android.view.View bar = activity.findViewById(AppUpdateHelper.SNACKBAR_VIEW_ID);
        // The title view shows the downloaded text and the message view shows the install text.
        assertEquals(activity.getString(R.string.app_update_downloaded), ((TextView) bar.findViewById(R.id.app_update_title)).getText().toString());
        assertEquals(activity.getString(R.string.app_update_install), ((TextView) bar.findViewById(R.id.app_update_message)).getText().toString());
    }
}
