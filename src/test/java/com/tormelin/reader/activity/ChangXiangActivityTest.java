/*
 * Drives the VIP screen under Robolectric against a test backend that returns fixed JSON for each
 * request code. The 33001 reply sets the title and visibility of the bottom open button. The 10301
 * reply fills the pay popup that a tap on that button opens. Each test builds the activity from a
 * fresh intent, idles the main looper until the button shows its title, and then taps into the
 * popup. The backend is created before each test and closed after it, so replies never carry over
 * from one test to the next.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenberen.pay.google.billing.GooglePlayBillingPayActivity;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class ChangXiangActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void vipStateIsShownAndOpenShowsThePayOffer() throws Exception {
        // With showVipView 0 and isShowVipBtn true, the button is expected to show vipUInfo's
        // btnTitle, Open VIP, and not uInfo's title x.
        backend.answer(33001, "{\"StatusCode\":10000,\"ResponseObject\":[{\"showVipView\":0,"
                + "\"vipUInfo\":{\"btnTitle\":\"Open VIP\",\"isShowVipBtn\":true},\"uInfo\":{\"btnTitle\":\"x\"}}]}");
        // Both buy flags are true, so the single VIP item can be bought. Its itemId VIP_M reaches
        // the pay intent in lower case as vip_m.
        backend.answer(10301, "{\"StatusCode\":10000,\"ResponseObject\":[{\"paySource\":\"vip_src\",\"vipTitle\":\"VIP\",\"svipTitle\":\"SVIP\","
                + "\"vipItems\":[{\"shopItem\":\"S1\",\"itemId\":\"VIP_M\",\"needMoney\":5}],\"svipItems\":[],"
                + "\"vipBtnInfo\":{\"vipIsBuy\":true,\"svipIsBuy\":true}}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangXiangActivity.class);
        ChangXiangActivity activity = Robolectric.buildActivity(ChangXiangActivity.class, intent).setup().get();
        TextView open = activity.findViewById(R.id.bottomOpen);
        // idleUntil returns a boolean, so each wait is wrapped in assertTrue to fail the test when
        // the condition never holds within the 10000 ms limit.
        assertTrue(Main.idleUntil(() -> "Open VIP".contentEquals(open.getText()), 10000));
        assertEquals(View.VISIBLE, open.getVisibility());

        open.performClick();
        // payPopup can still be null just after the click, so the null check has to come first in
        // the polled condition.
        assertTrue(Main.idleUntil(() -> activity.payPopup != null && activity.payPopup.isShowing(), 10000));
        // Confirms that a 10301 request reached the backend before the popup showed.
        assertNotNull(backend.request(10301));

        // with in-app pay the offer is bought through Google Play
        activity.payPopup.getContentView().findViewById(R.id.do_open).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so a second read
        // would not see this start again.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GooglePlayBillingPayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("vip_m", started.getStringExtra("itemId"));
    }

    @Test
    public void svipTabWithoutButtonInfoShowsTheOpenButtonDisabled() throws Exception {
        // This is the same user reply as in the first test, so the open button again shows Open
        // VIP.
        backend.answer(33001, "{\"StatusCode\":10000,\"ResponseObject\":[{\"showVipView\":0,"
                + "\"vipUInfo\":{\"btnTitle\":\"Open VIP\",\"isShowVipBtn\":true},\"uInfo\":{\"btnTitle\":\"x\"}}]}");
        // This offer has no vipBtnInfo, so neither buy flag is set, while each tab still has one
        // item.
        backend.answer(10301, "{\"StatusCode\":10000,\"ResponseObject\":[{\"paySource\":\"vip_src\",\"vipTitle\":\"VIP\",\"svipTitle\":\"SVIP\","
                + "\"vipItems\":[{\"shopItem\":\"S1\",\"itemId\":\"VIP_M\",\"needMoney\":5}],"
                + "\"svipItems\":[{\"shopItem\":\"S2\",\"itemId\":\"SVIP_M\",\"needMoney\":9}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangXiangActivity.class);
        ChangXiangActivity activity = Robolectric.buildActivity(ChangXiangActivity.class, intent).setup().get();
        TextView open = activity.findViewById(R.id.bottomOpen);
        assertTrue(Main.idleUntil(() -> "Open VIP".contentEquals(open.getText()), 10000));
        open.performClick();
        assertTrue(Main.idleUntil(() -> activity.payPopup != null && activity.payPopup.isShowing(), 10000));

        View popup = activity.payPopup.getContentView();
        popup.findViewById(R.id.tab_svip).performClick();
        assertTrue(popup.findViewById(R.id.tab_svip).isSelected());
        // Without buy flags the SVIP open button stays disabled even though SVIP_M exists. The
        // popup stays open after the tab switch.
        assertFalse(popup.findViewById(R.id.do_open).isEnabled());
        assertTrue(activity.payPopup.isShowing());
    }
}
