/*
 * Tests the email binding sheet in three flows. A send-code request under 50057 is followed by a
 * verify request under 50058, which finishes the screen with RESULT_OK. Address suggestions follow
 * typing, and no code is sent until the agree box is ticked. tearDown signs out and idles the main
 * looper before closing the backend.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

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
public class SwiperBindEmailActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        UserManager.getInstance().setUser(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.close();
    }

    /**
     * Sets the user, then idles the main looper so the change is applied before any activity is
     * built.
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
    public void codeThenVerifyBindsTheEmailAndCloses() throws Exception {
        signIn(0);
        backend.answer(50057, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        backend.answer(50058, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"canGetRewards\":false}]}");
        Activity activity = Robolectric.buildActivity(SwiperBindEmailActivity.class).setup().get();
        // the sheet spans the screen: the code field and the agreement text have room
        assertEquals(activity.getWindow().getDecorView().getWidth(), activity.findViewById(R.id.swipe).getWidth());
        // Non-zero widths show that the code field and the agreement text were laid out rather
        // than squeezed to nothing.
        assertTrue(activity.findViewById(R.id.codeEd).getWidth() > 0);
        assertTrue(activity.findViewById(R.id.privacy).getWidth() > 0);
        ((EditText) activity.findViewById(R.id.mailEd)).setText("a@b.com");
        // The agree box is ticked before send code, because sendCodeNeedsTheAgreeBox shows the
        // request is refused without it.
        activity.findViewById(R.id.agree).performClick();
        activity.findViewById(R.id.sendCode).performClick();
        // The send-code button turning GONE marks the 50057 answer as handled, and that request
        // carried the typed address as Email.
        assertTrue(Main.idleUntil(() -> activity.findViewById(R.id.sendCode).getVisibility() == View.GONE, 10000));
        assertEquals("a@b.com", backend.request(50057).getRequestUrl().queryParameter("Email"));
        ((EditText) activity.findViewById(R.id.codeEd)).setText("4711");
        activity.findViewById(R.id.toBind).performClick();
        // The screen finishes after the verify answer. The verify request carries both the address
        // and the typed code, and the result is RESULT_OK.
        assertTrue(Main.idleUntil(activity::isFinishing, 10000));
        RecordedRequest verify = backend.request(50058);
        assertEquals("a@b.com", verify.getRequestUrl().queryParameter("Email"));
        assertEquals("4711", verify.getRequestUrl().queryParameter("VerifyCode"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void typingAnAddressListsItsMailDomains() throws Exception {
        Activity activity = Robolectric.buildActivity(SwiperBindEmailActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mailEd)).setText("ann");
        // the list follows the typing after a pause of 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The idleFor above moves the looper clock past the 500 ms pause. The first suggestion row
        // is the typed name with a mail domain appended.
        RecyclerView tips = activity.findViewById(R.id.email_tip);
        assertTrue(Main.idleUntil(() -> tips.getChildCount() > 0, 5000));
        assertEquals("ann@gmail.com", ((TextView) tips.getChildAt(0)).getText().toString());
    }

    @Test
    public void sendCodeNeedsTheAgreeBox() throws Exception {
        Activity activity = Robolectric.buildActivity(SwiperBindEmailActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mailEd)).setText("a@b.com");
        activity.findViewById(R.id.sendCode).performClick();
        // With the agree box left unticked, 300 ms pass with no 50057 request, and a toast asks
        // for agreement instead.
        Main.idleUntil(() -> false, 300);
        assertNull(backend.request(50057));
        assertEquals(activity.getString(R.string.user_need_agree_privacy_statement_tip), ShadowToast.getTextOfLatestToast());
    }
}
