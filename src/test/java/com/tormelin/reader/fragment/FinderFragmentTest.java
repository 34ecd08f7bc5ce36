/*
 * Opens FinderFragment inside FragmentWrapperActivity through a throwaway caller activity and
 * waits for the STORE_INDEX request to reach the stub backend. It then checks the tab strip
 * against the finder_index_tab string array and checks that the pager's first page is a
 * StoreIndexFragment. Each test gets a fresh TestBackend, which is closed afterwards.
 */
package com.tormelin.reader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.testing.Main;
import com.tormelin.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import reader.changdu.com.reader.R;
import request.RequestCodes;

/** The discover page shows its tabs and the featured store index as the first page. */
@RunWith(RobolectricTestRunner.class)
public class FinderFragmentTest {
    /**
     * Created in setUp and closed in tearDown, so requests recorded by one test never carry over
     * into the next.
     */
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

    /**
     * Launches the page as the app would: start() runs on a throwaway activity, and the intent it
     * fires is captured and used to build the wrapper, so the fragment class and args travel
     * through the real intent extras.
     */
    private static FragmentWrapperActivity open(Class<? extends androidx.fragment.app.Fragment> page, Bundle args) {
        android.app.Activity caller = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FragmentWrapperActivity.start(caller, page, args);
        Intent intent = org.robolectric.Shadows.shadowOf(caller).getNextStartedActivity();
        return org.robolectric.Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
    }

    @Test
    public void tabsFromTheTitleArrayAndFirstPageIsTheStoreIndex() throws Exception {
        FragmentWrapperActivity activity = open(FinderFragment.class, new Bundle());
        // The wait's result is ignored here; the last assertion of the test fails if STORE_INDEX
        // was never requested.
        Main.idleUntil(() -> backend.request(RequestCodes.STORE_INDEX) != null, 5000);

        String[] titles = activity.getResources().getStringArray(R.array.finder_index_tab);
        TabLayout tabs = activity.findViewById(R.id.store_tab);
        assertEquals(titles.length, tabs.getTabCount());
        // Checks a label as well as the count; titles must hold at least two entries, or titles[1]
        // throws.
        assertEquals(titles[1], tabs.getTabAt(1).getText().toString());

        ViewPager pager = activity.findViewById(R.id.pager);
        // instantiateItem hands back the adapter's fragment for position 0 without swiping the
        // pager.
        Fragment first = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(first instanceof StoreIndexFragment);
        assertTrue(backend.request(RequestCodes.STORE_INDEX) != null);
    }
}
