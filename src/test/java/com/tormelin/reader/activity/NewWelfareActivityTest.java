/*
 * Checks that the welfare screen requests the novice steps with the signed-in user's id and shows
 * the second step's title from the answer. setUp installs a user with only userId 21 set, and
 * tearDown clears it so that later tests do not inherit it.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tormelin.beandata.user.UserInfoData;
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
public class NewWelfareActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        UserInfoData user = new UserInfoData();
        user.userId = 21;
        UserManager.getInstance().setUser(user);
    }

    @After
    public void tearDown() throws Exception {
        UserManager.getInstance().setUser(null);
        backend.close();
    }

    @Test
    public void noviceStepsFrom3901AreShownForTheUser() throws Exception {
        // The title sits under noviceSecondInfo in the answer; only the title is asserted, and
        // subTitle is just part of the fixture.
        backend.answer(3901, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"noviceSecondInfo\":"
                + "{\"title\":\"Read 7 days\",\"subTitle\":\"get gifts\"}}]}");
        NewWelfareActivity activity = Robolectric.buildActivity(NewWelfareActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.step2_title);
        // The text is filled in asynchronously, so the test polls until it matches; contentEquals
        // compares the CharSequence without calling toString.
        assertTrue(Main.idleUntil(() -> "Read 7 days".contentEquals(title.getText()), 10000));
        // "21" is the userId from setUp, sent as the userid query parameter.
        assertEquals("21", backend.request(3901).getRequestUrl().queryParameter("userid"));
    }
}
