/*
 * Holds one static list of fragment listeners; the CopyOnWriteArrayList lets listeners be added or
 * removed while another thread iterates over it.
 */
package com.tormelin.control.common.lifecycleCallback;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners told when fragments are resumed or detached. */
public final class FragmentListenerRegistry {
    private FragmentListenerRegistry() {
    }

    public interface FragmentListener {
        void onResumed(Fragment fragment);

        void onDetached(Fragment fragment);
    }

    public static final List<FragmentListener> listeners = new CopyOnWriteArrayList<>();
}
