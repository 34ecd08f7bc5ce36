/*
 * Tests that ChangduActivityTab fetches request 160 and hands the parsed TabRecommendResponse to
 * its listener. It also checks that a second check soon after the first sends nothing. setUp sets
 * user 5 and a lifecycle owner that is already RESUMED. It also passes a listener that adds to a
 * list and registers a canned 160 answer. tearDown clears the user and closes the backend, so the
 * user set here does not reach other tests.
 */
package com.tormelin.changdutab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.content.response.TabRecommendResponse;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChangduActivityTabTest {
    private TestBackend backend;
    /**
     * A copy-on-write list lets the listener add entries while the wait condition reads the list.
     */
    private final List<TabRecommendResponse> loaded = new CopyOnWriteArrayList<>();
    private ChangduActivityTab tab;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        backend = new TestBackend();
        UserInfoData user = new UserInfoData();
        user.userId = 5;
        UserManager.getInstance().setUser(user);
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            { registry.setCurrentState(Lifecycle.State.RESUMED); }

            @NonNull
            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        tab = new ChangduActivityTab(owner, loaded::add);
        // The utcDateTimeStamp of 1000 is the value the first test reads back from the listener's
        // response.
        backend.answer(160, "{\"StatusCode\":10000,\"Description\":\"\",\"ResponseObject\":[{\"tabInfo\":{\"utcDateTimeStamp\":1000}}]}");
    }

    @After
    public void tearDown() throws Exception {
        UserManager.getInstance().setUser(null);
        backend.close();
    }

    @Test
    public void tabInfoFrom160ReachesTheListener() throws Exception {
        tab.checkData();
        assertTrue(Main.idleUntil(() -> !loaded.isEmpty(), 10000));
        assertNotNull(backend.request(160));
        assertEquals(1000, loaded.get(0).tabInfo.utcDateTimeStamp);
    }

    @Test
    public void secondCheckWithinTenSecondsSendsNothing() throws Exception {
        tab.checkData();
        assertTrue(Main.idleUntil(() -> !loaded.isEmpty(), 10000));
        // The second check comes right after the first answer arrives, well inside ten seconds.
        tab.checkData();
        Main.idleUntil(() -> false, 500);
        // The backend has logged one request in total, so the second check sent nothing.
        assertEquals(1, backend.requests.size());
    }
}
