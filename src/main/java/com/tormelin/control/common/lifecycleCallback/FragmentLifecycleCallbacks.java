/*
 * Receives FragmentManager lifecycle events and forwards two of them, detach and resume, to every
 * listener in the static FragmentListenerRegistry.listeners collection. The other overridden
 * callbacks only delegate to the superclass and do nothing more. Resume additionally writes a
 * debug log line naming the fragment's class before the listeners are called.
 */
package com.tormelin.control.common.lifecycleCallback;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tormelin.control.util.DebugLog;

public class FragmentLifecycleCallbacks extends FragmentManager.FragmentLifecycleCallbacks {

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
		// Each registered listener receives the detached fragment in the registry's iteration
		// order.
		for (FragmentListenerRegistry.FragmentListener listener : FragmentListenerRegistry.listeners) {
			listener.onDetached(f);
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

	@Override
	public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
		super.onFragmentResumed(fm, f);
		// Logs at error level with the fragment's simple class name, then notifies listeners in
		// registry order.
		DebugLog.e("LifecycleCallbacks","Fragment : "+f.getClass().getSimpleName()+" : onFragmentResumed");
		for (FragmentListenerRegistry.FragmentListener listener : FragmentListenerRegistry.listeners){
			listener.onResumed(f);
		}
	}
}
