package com.tormelin.reader.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class CreditCenterFragmentTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        UserInfoData user = new UserInfoData();
        user.userId = 3;
        UserManager.getInstance().setUser(user);
    }

    @After
    public void tearDown() throws Exception {
        UserManager.getInstance().setUser(null);
        backend.close();
    }

    @Test
    public void pointsFrom3503AreShown() throws Exception {
        backend.answer(3503, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"myJiFen\":345,\"nick\":\"Ann\",\"signDays\":2,"
                + "\"taskItems\":[{\"id\":1,\"title\":\"Share\"}],\"baseTaskItems\":[{\"id\":3,\"title\":\"Bind email\"}]}]}");
        FragmentActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CreditCenterFragment()).commitNowAllowingStateLoss();
        TextView credit = activity.findViewById(R.id.txt_credit);
        assertTrue(Main.idleUntil(() -> "345".contentEquals(credit.getText()), 10000));
        assertNotNull(backend.request(3503));
        // Each task list has its heading.
        assertTrue(((TextView) activity.findViewById(R.id.title_daily_task)).getText().length() > 0);
        assertTrue(((TextView) activity.findViewById(R.id.title_base_task)).getText().length() > 0);
    }
}
