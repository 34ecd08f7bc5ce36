/*
 * Checks the customer-service chat screen under Robolectric against a local fake backend. With a
 * signed-in user, the typed text goes out in a send request, and a fetch of new messages follows
 * it. Without a user, the screen finishes during setup. Each test starts with a fresh TestBackend.
 * tearDown signs the user out and drains the main looper before closing the backend, so no user or
 * pending callback carries into the next test.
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
import chat.ChatConstants;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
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
     * Builds a user with a fixed account, id 7 and nickname, with teenModeType passed through
     * unchanged. It stores the user in UserManager, then idles the main looper so that anything
     * setUser posted has run before the activity is built.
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
    public void typedTextIsSentToCustomerServiceThenNewMessagesAreFetched() throws Exception {
        signIn(0);
        // Both answers are queued before the activity is built, so whichever request comes first
        // already finds its body. The empty msgList means the later fetch is only checked for
        // having been sent, not for its content.
        backend.answer(41000, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"ts\":\"\"}]}");
        backend.answer(3011, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"msgList\":[]}]}");
        Activity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // the input box and the send button are on screen, and the chat list above them has room
        int width = activity.getWindow().getDecorView().getWidth();
        View edit = activity.findViewById(R.id.sms_edit);
        View send = activity.findViewById(R.id.btn_send);
        assertTrue(edit.getWidth() > 0 && edit.getLeft() < width);
        assertTrue(send.getWidth() > 0 && send.getRight() <= width);
        assertTrue(activity.findViewById(R.id.lv_more).getHeight() > 0);
        // the bar's title and its help button sit side by side
        View title = activity.findViewById(R.id.topBarTitle);
        View help = activity.findViewById(R.id.right_view);
        assertTrue(title.getWidth() > 0 && help.getWidth() > 0);
        assertTrue(title.getRight() <= help.getLeft());
        ((EditText) activity.findViewById(R.id.sms_edit)).setText("hello");
        activity.findViewById(R.id.btn_send).performClick();
        // Sending is asynchronous, so the test polls for up to 10 s for the request to reach the
        // backend before it reads the query parameters.
        assertTrue(Main.idleUntil(() -> backend.request(41000) != null, 10000));
        RecordedRequest sent = backend.request(41000);
        assertEquals("hello", sent.getRequestUrl().queryParameter("Message"));
        assertEquals(ChatConstants.SERVICE_UID, sent.getRequestUrl().queryParameter("ToUserId"));
        // A second request, 3011, must follow the send; its arrival is the only evidence checked
        // that new messages are fetched.
        assertTrue(Main.idleUntil(() -> backend.request(3011) != null, 10000));
    }

    @Test
    public void withoutASignedInUserTheChatCloses() throws Exception {
        // No signIn here: tearDown of any earlier test cleared the shared user, so the activity
        // sees no user and must already be finishing after setup.
        Activity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
