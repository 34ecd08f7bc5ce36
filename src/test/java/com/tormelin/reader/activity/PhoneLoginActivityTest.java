package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tormelin.net.utils.NetworkListener;
import com.tormelin.reader.ApplicationReader;
import org.robolectric.shadows.ShadowNetworkCapabilities;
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
        ApplicationReader.initProcess(true); // what the first activity does; it sets the net host
        shadowOf(Looper.getMainLooper()).idle();
        backend = new TestBackend();
        online();
        UserInfoData user = new UserInfoData();
        user.account = "acc1";
        user.userId = 7;
        UserLiveData.getInstance().setValue(user);
    }

    /** Robolectric's active network has no INTERNET capability; requests that check the network need it. */
    public static void online() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        NetworkListener.getInstance().register(app);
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
        assertEquals("acc1", r.getRequestUrl().queryParameter("account"));
        assertEquals("123456", r.getRequestUrl().queryParameter("smsCode"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void codeRequestErrorShowsTheBackendDescription() throws Exception {
        backend.answer(50013, "{\"StatusCode\":10001,\"Description\":\"too often\",\"ResponseObject\":[]}");
        Activity activity = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.account_et)).setText("13800000000");
        activity.findViewById(R.id.get_phone_code).performClick();
        assertTrue(Main.idleUntil(() -> "too often".equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("13800000000", backend.request(50013).getRequestUrl().queryParameter("Phone"));
    }
}
