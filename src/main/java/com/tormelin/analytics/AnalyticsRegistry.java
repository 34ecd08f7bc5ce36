/*
 * Keeps a process-wide list of AnalyticsListeners and sends error text to each of them.
 * Registering a listener also installs an ErrorListener in AnalyticsHooks. That ErrorListener
 * turns exceptions and error codes into stack-trace text and passes it to dispatchError. The
 * copy-on-write list lets dispatch iterate over a snapshot while listeners are added or removed.
 */
package com.tormelin.analytics;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners for the errors of the analytics layer. Once one is registered, the errors reported
 * through {@link AnalyticsHooks} reach it as text.
 */
public class AnalyticsRegistry {
    private static final AnalyticsRegistry INSTANCE = new AnalyticsRegistry();
    private final List<AnalyticsListener> listeners = new CopyOnWriteArrayList<>();

    public static AnalyticsRegistry getInstance() {
        return INSTANCE;
    }

    public void register(AnalyticsListener listener) {
        // A null or already registered listener changes nothing, not even the hook.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // Installed again on each new registration; unregistering does not remove it, and with no
        // listeners left dispatchError reaches no one.
        AnalyticsHooks.setErrorHandler(new ErrorListener() {
            @Override
            public void onException(Throwable throwable) {
                dispatchError(Log.getStackTraceString(throwable));
            }

            @Override
            public void onErrorCode(Throwable t, int errorCode, String cls) {
                // For example, class name Foo with code 3 gives "Foo 3: " followed by the stack
                // trace.
                dispatchError(cls + " " + errorCode + ": " + Log.getStackTraceString(t));
            }
        });
    }

    public void unregister(AnalyticsListener listener) {
        listeners.remove(listener);
    }

    public void dispatchError(String msg) {
        for (AnalyticsListener listener : listeners) {
            listener.onError(msg);
        }
    }
}
