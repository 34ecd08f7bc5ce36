package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.LinearLayout;

import reader.changdu.com.reader.R;

@RunWith(RobolectricTestRunner.class)
public class VipTaskActivityTest {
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
    public void booksAndRulesFrom33002AreShown() throws Exception {
        backend.answer(33002, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"cfgId\":5,"
                + "\"rule\":\"first rule\\nsecond rule\",\"books\":[{\"bookId\":11,\"canReceive\":1,"
                + "\"bookName\":\"Moon Book\",\"btnTitle\":\"Get\"}]}]}");
        VipTaskActivity activity = Robolectric.buildActivity(VipTaskActivity.class).setup().get();
        LinearLayout rules = activity.findViewById(R.id.rules);
        boolean ok = Main.idleUntil(() -> rules.getChildCount() == 2, 10000);
        System.out.println("REQS " + backend.requests + " children " + rules.getChildCount());
        assertTrue(ok);
        assertNotNull(backend.request(33002));
        assertEquals("second rule", ((TextView) rules.getChildAt(1)).getText().toString());
        assertEquals(1, ((android.widget.AdapterView<?>) activity.findViewById(R.id.book_list)).getAdapter().getCount());
    }
}
