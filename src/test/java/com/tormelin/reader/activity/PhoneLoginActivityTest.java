/*
 * Checks phone binding. With a user set directly on UserLiveData, confirming sends the account and
 * the typed code in request 50014, then finishes with RESULT_OK. A refused code request shows the
 * backend's Description in a toast and still records the typed number. tearDown resets the user to
 * null.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.widget.EditText;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.user.UserLiveData;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;
import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        // The user goes straight into UserLiveData, bypassing UserManager; its account "acc1" is
        // what the bind request must carry.
        UserInfoData user = new UserInfoData();
        user.account = "acc1";
        user.userId = 7;
        // LiveData.setValue must run on the main thread, which is the thread Robolectric runs this
        // test on.
        UserLiveData.getInstance().setValue(user);
    }

    @After
    public void tearDown() throws Exception {
        UserLiveData.getInstance().setValue(null);
        backend.close();
    }

    @Test
    public void bindSendsPhoneAndCodeThenFinishesWithOk() throws Exception {
        backend.answer(50014, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[]}");
        Activity activity = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.account_et)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.new_pwd_et)).setText("123456");
        activity.findViewById(R.id.confirm_tv).performClick();
        assertTrue(Main.idleUntil(activity::isFinishing, 10000));
        RecordedRequest r = backend.request(50014);
        // The bind sends the user's account rather than the typed phone number, together with the
        // code as smsCode.
        assertEquals("acc1", r.getRequestUrl().queryParameter("account"));
        assertEquals("123456", r.getRequestUrl().queryParameter("smsCode"));
        // getResultCode reads what the activity passed to setResult before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void codeRequestErrorShowsTheBackendDescription() throws Exception {
        // A StatusCode other than 10000 makes the code request fail; only the toast and the sent
        // Phone parameter are checked.
        backend.answer(50013, "{\"StatusCode\":10001,\"Description\":\"too often\",\"ResponseObject\":[]}");
        Activity activity = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.account_et)).setText("13800000000");
        activity.findViewById(R.id.get_phone_code).performClick();
        assertTrue(Main.idleUntil(() -> "too often".equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("13800000000", backend.request(50013).getRequestUrl().queryParameter("Phone"));
    }
}
