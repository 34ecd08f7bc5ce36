/*
 * Drives the settings screen with a canned backend: the account cancellation dialog, the
 * notification row and the contact rows. Tests that need a user call signIn first. tearDown signs
 * out and runs the main looper so the next test starts with no user, and only then closes the
 * backend.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        // Signing out and then idling the main looper lets the work posted by the user change run
        // inside this test rather than leak into the next one.
        UserManager.getInstance().setUser(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.close();
    }

    /**
     * Sets a signed-in user and idles the main looper so the change reaches its listeners before
     * any activity is built. This file only passes teen mode type 0.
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
    public void accountCancellationAsksTheServerThenClosesSettings() throws Exception {
        signIn(0);
        backend.answer(1101, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        FragmentActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.account_cancellation).performClick();
        // The cancellation dialog is found by its fragment tag once the click has added it. The
        // extra idle lets its view be created before it is searched.
        assertTrue(Main.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("calcellation") != null, 10000));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("calcellation");
        // The fragment may show as a dialog window or as an inline view, so the search root is
        // taken from whichever one it has.
        View root = dialog.getDialog() != null ? dialog.getDialog().getWindow().getDecorView() : dialog.getView();
        root.findViewById(R.id.confirm).performClick();
        // main_view2 becoming visible marks the 1101 answer as handled. By then the activity
        // result code must be CANCEL_REQUEST_CODE, and only the return link finishes the screen.
        assertTrue(Main.idleUntil(() -> root.findViewById(R.id.main_view2).getVisibility() == View.VISIBLE, 10000));
        assertNotNull(backend.request(1101));
        assertEquals(SettingActivity.CANCEL_REQUEST_CODE, shadowOf(activity).getResultCode());
        root.findViewById(R.id.return_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationRowOpensNotificationSettings() throws Exception {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.notification).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void contactRowsDialThePhoneAndCopyTheAccounts() throws Exception {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The call row starts a dial intent with the tel: scheme and the phone string, rather than
        // placing a call.
        activity.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.contact_us_phone), dial.getDataString());
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // Each copy row replaces the primary clip with its own string. Only the toast from the
        // last copy is checked, and it is formatted with the copied value.
        activity.findViewById(R.id.tv_wechat).performClick();
        assertEquals(activity.getString(R.string.gzh_value), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.tv_contact_qq).performClick();
        assertEquals(activity.getString(R.string.contact_qq), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.finish_copy, activity.getString(R.string.contact_qq)), ShadowToast.getTextOfLatestToast());
    }
}
