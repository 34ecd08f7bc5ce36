package com.tormelin.reader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;
import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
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
    public void coinItemsOfTheBookAreLoadedAndShown() throws Exception {
        backend.answer(40080, "{\"StatusCode\":10000,\"ResponseObject\":[{\"Channels\":[{\"PayCode\":12,\"PayType\":1}]}]}");
        backend.answer(3703, "{\"StatusCode\":10000,\"ResponseObject\":[{\"paySource\":\"ps\",\"remainingTime\":0,"
                + "\"items\":[{\"id\":5,\"itemId\":\"coin_a\",\"price\":\"1\"},{\"id\":6,\"itemId\":\"coin_b\",\"price\":\"5\",\"isDfault\":true}]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)
                .putExtra("bookid", "77").putExtra("paysource", "reader");
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recharge_list);
        assertTrue(Main.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000));
        HttpUrl url = backend.request(3703).getRequestUrl();
        assertEquals("77", url.queryParameter("bookId"));
        assertEquals("reader", url.queryParameter("pageSource"));
        PayParameterData params = activity.getFragment(activity.getString(R.string.pay_title_coin)).getPayParameter(false);
        assertEquals("coin_b", params.itemId);
        assertEquals("ps", params.paySource);
    }
}
