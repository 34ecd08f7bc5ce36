/*
 * Robolectric tests for the teen mode screens. Each test sets a signed-in user on the UserManager
 * singleton, tells TestBackend how to answer request code 1010, then clicks a button. It then
 * checks the query that was sent, the stored user, the next started activity and the toast. signIn
 * must run before the activity is built, and tearDown signs the user out again, because the
 * singleton outlives each test.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.user.UserLiveData;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;
import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class TeenModeActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        // UserManager is shared across the whole process. Clearing the user and idling the main
        // looper keeps one test's sign-in from reaching the next test, and lets queued main-thread
        // work run before the backend closes.
        UserManager.getInstance().setUser(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.close();
    }

    /**
     * Builds a user with the given teen mode type and sets it as the current user. It then idles
     * the main looper so the change has been delivered before any activity is built.
     */
    private static UserInfoData signIn(int teenModeType) {
        UserInfoData user = new UserInfoData();
        user.account = "acc1";
        user.userId = 7;
        user.nickName = "Ann";
        user.setTeenModeType(teenModeType);
        UserManager.getInstance().setUser(user);
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }

    @Test
    public void turningTeenModeOnIsSentStoredAndRestartsMain() throws Exception {
        // For a user of type 3 the click sends EnableTeenMode=1. Status 10000 makes the screen
        // store the change, show the toast and start MainActivity.
        signIn(3);
        backend.answer(1010, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        Activity activity = Robolectric.buildActivity(TeenModeActivity.class).setup().get();
        activity.findViewById(R.id.open_btn).performClick();
        // The answer arrives asynchronously, so the test waits for a started activity to appear
        // rather than checking at once.
        assertTrue(Main.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
        assertEquals("1", backend.request(1010).getRequestUrl().queryParameter("EnableTeenMode"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserManager.getInstance().getUserInfo().isEnableTeenMode());
        assertEquals("Teen mode turned on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedToggleChangesNothing() throws Exception {
        // Type 2 leaves isEnableTeenMode true, so the click sends 0. Status 10001 is refused: its
        // Description "no" is toasted, and neither the stored user nor the screen changes.
        signIn(2);
        backend.answer(1010, "{\"StatusCode\":10001,\"Description\":\"no\",\"ResponseObject\":[]}");
        Activity activity = Robolectric.buildActivity(TeenModeActivity.class).setup().get();
        activity.findViewById(R.id.open_btn).performClick();
        assertTrue(Main.idleUntil(() -> "no".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("0", backend.request(1010).getRequestUrl().queryParameter("EnableTeenMode"));
        assertTrue(UserManager.getInstance().getUserInfo().isEnableTeenMode());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tipScreenReportsAndOpensTeenMode() throws Exception {
        backend.answer(1010, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        Activity activity = Robolectric.buildActivity(TeenModeTipActivity.class).setup().get();
        // No user is signed in here. TeenModeTipActivity sends 1010 with EnableTeenMode=0 by
        // itself during setup, before any click.
        assertTrue(Main.idleUntil(() -> backend.request(1010) != null, 10000));
        assertEquals("0", backend.request(1010).getRequestUrl().queryParameter("EnableTeenMode"));
        activity.findViewById(R.id.to_open).performClick();
        assertEquals(TeenModeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the teen mode screen also finishes the tip screen.
        assertTrue(activity.isFinishing());
    }
}
