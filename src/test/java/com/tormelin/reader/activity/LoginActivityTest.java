/*
 * Tests the sign-in screen. Widgets are found by the text or hint they show rather than by id, and
 * then phone-code sign-in, the Facebook button and the account form are driven. The shared
 * UserLiveData is set to null before and after each test. Teardown idles the looper after the
 * reset so the resulting work runs before the backend closes.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.commonlib.user.UserLiveData;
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
public class LoginActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        UserLiveData.getInstance().setValue(null);
    }

    @After
    public void tearDown() throws Exception {
        UserLiveData.getInstance().setValue(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.close();
    }

    /** The field or button that shows the text (or hint) of res. */
    private static TextView find(View view, int res) {
        String text = view.getContext().getString(res);
        // A view matches on its text or its hint, so an empty input field can be found by its
        // hint. String.valueOf turns a null hint into the text "null" rather than throwing.
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(((TextView) view).getHint())))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched depth first in order and the first match is returned. Two
            // views showing the same text therefore resolve to the earlier one.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), res);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView find(Activity activity, int res) {
        // The search starts at android.R.id.content, which is the activity's own layout. It fails
        // the test with the missing text when nothing matches.
        TextView view = find(activity.findViewById(android.R.id.content), res);
        assertNotNull("nothing shows " + activity.getString(res), view);
        return view;
    }

    @Test
    public void phoneCodeSignInSendsTheCodeThenSignsIn() throws Exception {
        // 50025 answers the send-code request and 50035 the phone sign-in, whose reply carries
        // user 42.
        backend.answer(50025, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        backend.answer(50035, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"userId\":42,\"nickName\":\"Ann\"}]}");
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        find(activity, R.string.login_phone_hint).setText("13800000000");
        find(activity, R.string.login_get_code).performClick();
        // The send_code_success toast shows that the 50025 reply was handled; only after that is
        // its Phone parameter checked.
        assertTrue(Main.idleUntil(() -> activity.getString(R.string.send_code_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("13800000000", backend.request(50025).getRequestUrl().queryParameter("Phone"));
        find(activity, R.string.login_code_hint).setText("123456");
        find(activity, R.string.login_by_phone).performClick();
        // A successful sign-in finishes the activity. isFinishing is polled because the reply is
        // handled asynchronously.
        assertTrue(Main.idleUntil(activity::isFinishing, 10000));
        RecordedRequest login = backend.request(50035);
        assertEquals("13800000000", login.getRequestUrl().queryParameter("Phone"));
        assertEquals("123456", login.getRequestUrl().queryParameter("SMSCode"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The userId 42 from the 50035 reply must reach the shared UserLiveData.
        assertEquals(42, UserLiveData.getInstance().getValue().userId);
    }

    @Test
    public void thirdPartySignInEndsCancelledThroughTheSignInStandIn() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        find(activity, R.string.login_by_facebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the Facebook button ends with the auth_cancel toast, leaves the screen open, and
        // sends no 603 request.
        assertEquals(activity.getString(R.string.auth_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(backend.request(603));
    }

    @Test
    public void emptyPasswordAsksForThePassword() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        find(activity, R.string.login_account_hint).setText("ann");
        // With an account but no password, the form stops before any request: the empty-password
        // toast shows and no 6010 request is recorded.
        find(activity, R.string.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
        assertNull(backend.request(6010));
    }
}
