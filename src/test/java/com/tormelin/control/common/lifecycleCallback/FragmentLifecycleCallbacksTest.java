/*
 * A listener added to FragmentListenerRegistry's static list records fragment resume and detach
 * events. The test registers FragmentLifecycleCallbacks on an activity's fragment manager, adds
 * and then removes a fragment, and expects exactly those two events in that order. Because the
 * list is static, setUp adds the listener and tearDown removes it, so it does not outlive the
 * test.
 */
package com.tormelin.control.common.lifecycleCallback;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tormelin.testing.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentLifecycleCallbacksTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Records each event as its kind followed by the fragment's tag, so the expected list can be
     * compared as plain strings.
     */
    private final FragmentListenerRegistry.FragmentListener listener = new FragmentListenerRegistry.FragmentListener() {
        @Override
        public void onResumed(Fragment fragment) {
            events.add("resumed " + fragment.getTag());
        }

        @Override
        public void onDetached(Fragment fragment) {
            events.add("detached " + fragment.getTag());
        }
    };

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        FragmentListenerRegistry.listeners.add(listener);
    }

    @After
    public void tearDown() {
        FragmentListenerRegistry.listeners.remove(listener);
    }

    @Test
    public void resumeAndDetachOfAPageReachTheListeners() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Registration must come before the transactions, or the add and remove are not seen; true
        // also covers child fragment managers.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentLifecycleCallbacks(), true);
        Fragment page = new Fragment();
        // commitNow runs the transaction synchronously, and the host activity is already resumed,
        // so the fragment reaches onResumed within this call.
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        // An exact list comparison, so any extra forwarded event, or the wrong order, fails the
        // test.
        assertEquals(List.of("resumed page", "detached page"), events);
    }
}
