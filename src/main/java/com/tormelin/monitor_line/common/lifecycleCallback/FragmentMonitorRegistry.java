package com.tormelin.monitor_line.common.lifecycleCallback;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners of the performance monitor told when fragments are resumed or detached. */
public final class FragmentMonitorRegistry {
    private FragmentMonitorRegistry() {
    }

    public interface FragmentMonitorListener {
        void onFragmentResumed(Fragment fragment);

        void onFragmentDetached(Fragment fragment);
    }

    public static final List<FragmentMonitorListener> listeners = new CopyOnWriteArrayList<>();
}
