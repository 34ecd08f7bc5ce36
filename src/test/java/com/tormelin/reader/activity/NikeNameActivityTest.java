/*
 * Checks the nickname editor. It opens prefilled with the user's nickname, and a successful save
 * sends the trimmed name and updates the shared user. A refused save leaves the screen open, shows
 * the server's Description in a toast and keeps the old nickname. signIn and tearDown bracket each
 * test with setting and clearing the user, idling the main looper after each change.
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
public class NikeNameActivityTest {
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
     * Sets a user whose nickname "Ann" is what the editor must show first and what must survive a
     * refused save; the looper is idled so observers see the user before the activity is built.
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
    public void savedNicknameIsSentAndKeptForTheUser() throws Exception {
        signIn(0);
        backend.answer(604, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{}]}");
        Activity activity = Robolectric.buildActivity(NikeNameActivity.class).setup().get();
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.nike_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.nike_name)).setText("  Bob ");
        // the save button at the bar's right shows its text
        TextView save = activity.findViewById(R.id.right_view);
        // The bar's right view acts as the save button: its text must be the comfirm string, and
        // it must be laid out on screen before it is clicked.
        assertEquals(activity.getString(R.string.comfirm), save.getText().toString());
        assertTrue(save.isShown() && save.getWidth() > 0);
        save.performClick();
        // Finishing is the success signal; the poll allows up to 10 s for the save round trip.
        assertTrue(Main.idleUntil(activity::isFinishing, 10000));
        // The field held "  Bob " with surrounding spaces, yet both the request and the stored
        // user carry "Bob", so the name is trimmed before it is sent.
        assertEquals("Bob", backend.request(604).getRequestUrl().queryParameter("nkname"));
        assertEquals("Bob", UserLiveData.getInstance().getValue().nickName);
    }

    @Test
    public void refusedSaveKeepsTheScreenOpenWithTheServerMessage() throws Exception {
        signIn(0);
        // StatusCode 10002 with an empty ResponseObject is a refusal; its Description is the text
        // the toast must show.
        backend.answer(604, "{\"StatusCode\":10002,\"Description\":\"name taken\",\"ResponseObject\":[]}");
        Activity activity = Robolectric.buildActivity(NikeNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nike_name)).setText("Bob");
        activity.findViewById(R.id.right_view).performClick();
        assertTrue(Main.idleUntil(() -> "name taken".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The screen stays open and UserLiveData still holds "Ann" from signIn, so nothing is
        // stored when the save is refused.
        assertFalse(activity.isFinishing());
        assertEquals("Ann", UserLiveData.getInstance().getValue().nickName);
    }
}
