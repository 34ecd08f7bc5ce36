/*
 * Tests the recharge dialogs BundleDialog2 and ChargeRewardDialog, shown as fragments over a
 * BaseActivity. The VIP alert reads its JSON config and shows the item title. A click starts the
 * Google Play billing screen with the itemId. The alert removes itself once
 * GoogleRechargeObservable reports success, and the handler receives one message with what 0.
 * Without an item the alert closes at once; the card reward dialog shows the card total and starts
 * nothing.
 */
package com.tormelin.bookread.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.google.billing.GooglePlayBillingPayActivity;
import com.tormelin.beandata.CardInfo;
import com.tormelin.bookread.R;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The recharge offer dialogs (VIP pay alert, card rewards) shown over a screen. */
@RunWith(RobolectricTestRunner.class)
public class BundleDialog2Test {
    private TestBackend backend;
    private BaseActivity host;
    /**
     * The what codes the handler in the first test receives, in order.
     */
    private final List<Integer> messages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void vipAlertPaysItsItemAndClosesWhenThePaymentLands() throws Exception {
        ActionHandler handler = new ActionHandler() {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        // The item supplies title, itemId, shopItem and price; "tp1" and the handler are passed
        // alongside the JSON.
        BundleDialog2.show(host, "{\"paySource\":\"alert\",\"item\":{\"title\":\"SVIP 30 days\",\"itemId\":\"svip_30\","
                + "\"shopItem\":\"sh30\",\"price\":9}}", "tp1", handler);
        // Found by the tag "bundle_dialog"; the later checks treat null as dismissed.
        Fragment dialog = host.getSupportFragmentManager().findFragmentByTag("bundle_dialog");
        assertNotNull(dialog);
        TextView offer = dialog.getView().findViewById(R.id.vip_offer);
        assertEquals("SVIP 30 days", offer.getText().toString());

        offer.performClick();
        // The click must start the billing activity with the item's itemId as an extra.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GooglePlayBillingPayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("svip_30", started.getStringExtra("itemId"));

        // Success is announced through the shared observable, not to the dialog directly, and the
        // dialog reacts by removing itself.
        GoogleRechargeObservable.getInstance().notifyGoogleRechargeSuccess();
        assertTrue(Main.idleUntil(() -> host.getSupportFragmentManager().findFragmentByTag("bundle_dialog") == null, 3000));
        assertEquals(List.of(0), messages);
    }

    @Test
    public void vipAlertWithoutAnItemClosesAtOnce() throws Exception {
        // The config has only paySource, with an empty second string and a null handler.
        BundleDialog2.show(host, "{\"paySource\":\"alert\"}", "", null);
        assertTrue(Main.idleUntil(() -> host.getSupportFragmentManager().findFragmentByTag("bundle_dialog") == null, 3000));
    }

    @Test
    public void cardRewardDialogShowsTheCardTotal() {
        CardInfo card = new CardInfo();
        card.total = 500;
        card.remark = "daily gifts";
        ChargeRewardDialog.show(host, card);
        Fragment dialog = host.getSupportFragmentManager().findFragmentByTag("reward_dialog");
        assertNotNull(dialog);
        TextView title = dialog.getView().findViewById(R.id.title);
        // The title starts with the total 500 followed by a space.
        assertTrue(title.getText().toString().startsWith("500 "));
        // The reward dialog starts no activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
