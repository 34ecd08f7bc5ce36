/*
 * Each test starts MainActivity through start(), which stores the controller that teardown
 * destroys. Every test gets a fresh backend and an emptied ClickUtils LAST map. idleUntil with a
 * condition that is never true simply runs the looper for the given time. One test checks that the
 * changdu_uri extra leads to a start of the SearchFragment host. Another checks that a signed-in
 * start sends exactly one USER_CONFIG request, leaves the looper idle and shows all four tab
 * titles. The last checks that switching tabs shows one page and hides the others.
 */
package com.tormelin.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.reader.fragment.MyFragment;
import com.tormelin.reader.fragment.SearchFragment;
import com.tormelin.reader.fragment.ShelfFragment;
import com.tormelin.reader.fragment.StoreFragmentV3;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;
import reader.changdu.com.reader.R;
import request.RequestCodes;

/** The main tab host runs the link it is started with and shows the page of the tab chosen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        // The user refresh's throttle (ClickUtils) keeps wall-clock times across tests.
        Field last = ClickUtils.class.getDeclaredField("LAST");
        // setAccessible lets reflection reach LAST whatever its visibility, and the map is emptied
        // without knowing its types.
        last.setAccessible(true);
        ((Map<?, ?>) last.get(null)).clear();
        backend = new TestBackend();
    }

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        // controller is set only by start, so a test that never calls start would throw a
        // NullPointerException here.
        controller.destroy();
        backend.close();
    }

    private MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void changduUriIsRunAfterTheStart() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("changdu_uri", "ndaction:tosearch()");
        MainActivity main = start(intent);
        // The link runs after the start, so 2500 ms of looper time is advanced, and then 500 ms
        // more are idled through idleUntil.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Main.idleUntil(() -> false, 500);
        boolean searched = false;
        // Every started intent is drained because the search start may follow others. It is
        // recognised by its fragment_class extra naming SearchFragment.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            searched |= SearchFragment.class.getName().equals(next.getStringExtra("fragment_class"));
        }
        assertTrue(searched);
    }

    @Test
    public void signedInUserShowsTheTabsAndTheLooperGoesIdle() throws Exception {
        backend.answer(RequestCodes.USER_INFO, "{\"StatusCode\":10000,\"ResponseObject\":[{\"userId\":42,\"nickName\":\"Ann\"}]}");
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The user is filled in from the USER_INFO reply, user 42.
        assertTrue(Main.idleUntil(() -> UserManager.getInstance().getUser() != null, 5000));
        Main.idleUntil(() -> false, 1500);
        // After 1500 ms more, the main looper must have nothing left to run, so no task keeps
        // reposting itself.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        int configs = 0;
        for (RecordedRequest r : backend.requests) {
            if (String.valueOf(RequestCodes.USER_CONFIG).equals(r.getRequestUrl().queryParameter("qt"))) configs++;
        }
        // USER_CONFIG requests are counted across all recorded requests by their qt query
        // parameter, and exactly one must be sent.
        assertEquals(1, configs);
        for (int tab : new int[]{R.id.shelf_tab, R.id.store_tab, R.id.welfare_tab, R.id.user_tab}) {
            TextView title = main.findViewById(tab).findViewById(R.id.tab_title);
            // isShown holds only when the title and all its parents are visible.
            assertTrue(title.isShown());
            assertFalse(title.getText().toString().isEmpty());
        }
    }

    @Test
    public void tabTapShowsThatTabsPageAndHidesTheOthers() throws Exception {
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // 300 ms of idling lets startup work finish before the tab tap.
        Main.idleUntil(() -> false, 300);
        main.findViewById(R.id.user_tab).performClick();
        Fragment me = main.tabController.getCurrentFragment();
        assertTrue(me instanceof MyFragment);
        assertTrue(me.isVisible());
        assertTrue(main.findViewById(R.id.user_tab).isSelected());

        // showStoreTab switches tabs in code. The user page is hidden rather than removed, so me
        // is still attached and reports isHidden.
        main.showStoreTab();
        Fragment store = main.tabController.getCurrentFragment();
        assertTrue(store instanceof StoreFragmentV3);
        assertTrue(store.isVisible());
        assertTrue(me.isHidden());
        assertFalse(main.findViewById(R.id.user_tab).isSelected());
        // The store page is added under the tag main_tab_1.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("main_tab_1"));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Any ShelfFragment that was added stays hidden while the store is shown.
            if (f instanceof ShelfFragment) assertTrue(f.isHidden());
        }
    }
}
