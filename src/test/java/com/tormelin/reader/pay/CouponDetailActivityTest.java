package com.tormelin.reader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
public class CouponDetailActivityTest {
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

    private CouponDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class);
        return Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
    }

    @Test
    public void firstPageOfUsableCouponsIsRequestedAndShown() throws Exception {
        backend.answer(500372, "{\"StatusCode\":10000,\"ResponseObject\":[{\"couponItems\":["
                + "{\"id\":1,\"name\":\"-1$\",\"expireDate\":\"2030-01-01\"},{\"id\":2,\"name\":\"-2$\",\"expireDate\":\"2030-01-01\"}]}]}");
        CouponDetailActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.list);
        assertTrue(Main.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000));
        HttpUrl url = backend.request(500372).getRequestUrl();
        assertEquals("1", url.queryParameter("pi"));
        assertEquals("10", url.queryParameter("ps"));
        assertEquals("0", url.queryParameter("type"));
        assertEquals(0, activity.getCurrentTab());
        assertEquals(View.GONE, activity.findViewById(R.id.has_no_coupon).getVisibility());
    }

    @Test
    public void aFailedStatusShowsTheEmptyState() throws Exception {
        backend.answer(500372, "{\"StatusCode\":10001,\"Description\":\"x\",\"ResponseObject\":[]}");
        CouponDetailActivity activity = open();
        View empty = activity.findViewById(R.id.has_no_coupon);
        assertTrue(Main.idleUntil(() -> backend.request(500372) != null && empty.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, activity.findViewById(R.id.refresh_group).getVisibility());
    }
}
