/*
 * Wraps each observer so that it fires only while a pending flag, raised by setValue, is still
 * set. The first wrapper to see a value clears the flag, so other observers and redeliveries on
 * resubscription skip that value.
 */
package com.tormelin.commonlib.viewmodel;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData for one-time events: each value set is delivered once, to one observer, and not again
 * after a configuration change.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // compareAndSet lets only one wrapper consume each value; with two observers, the
                // second one sees false and stays silent.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T value) {
        // The flag is raised before dispatch, so wrappers called from super.setValue find it set.
        pending.set(true);
        super.setValue(value);
    }
}
