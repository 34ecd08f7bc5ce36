/*
 * Relays fragment lifecycle events from a FragmentManager to the static listeners held in
 * FragmentMonitorRegistry. Only detach and resume are forwarded. Resume is also logged with the
 * fragment's simple class name. The other overrides just call the superclass.
 */
package com.tormelin.monitor_line.common.lifecycleCallback;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tormelin.monitor_line.util.ApmLog;

public class ApmFragmentLifecycleCallbacks extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        super.onFragmentAttached(fm, f, context);
    }

    @Override
    public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        super.onFragmentCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentDetached(fm, f);
        // The listener collection is read each time an event fires, so a listener added to the
        // registry later still gets every event after that point.
        for (FragmentMonitorRegistry.FragmentMonitorListener listener:FragmentMonitorRegistry.listeners){
            listener.onFragmentDetached(f);
        }
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentResumed(fm, f);
        // The log shows only the simple class name, so fragments of the same class in different
        // containers look the same in the log.
        ApmLog.log("LifecycleCallbacks", "Fragment : " + f.getClass().getSimpleName() + " : onFragmentResumed");
        // The log line is written before any listener runs, so it appears even if a listener
        // throws and stops the loop.
        for (FragmentMonitorRegistry.FragmentMonitorListener listener:FragmentMonitorRegistry.listeners){
            listener.onFragmentResumed(f);
        }
    }

    @Override
    public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentDestroyed(fm, f);
    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentPaused(fm, f);
    }

}
