package com.tormelin.bookread;

import android.app.Activity;

import java.util.WeakHashMap;

/**
 * The listening session of one reader screen. The screen binds its session when listening is set
 * up and releases it when it is destroyed; the player reports the end of a timed session through
 * the callback.
 */
public class ReadingSession {

    public interface Callback {
        /** The timer ran out and the user chose to keep listening. */
        void onContinue();

        /** The timed session ended. */
        void onComplete();

        /** The session panel was closed. */
        void onClose();
    }

    private static final WeakHashMap<Activity, ReadingSession> sessions = new WeakHashMap<>();

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Makes the session the one of the activity; a previous session of it is closed. */
    public static void bind(Activity activity, ReadingSession session, Callback callback) {
        if (activity == null || session == null) {
            return;
        }
        session.setCallback(callback);
        ReadingSession old = sessions.put(activity, session);
        if (old != null && old != session) {
            old.close();
        }
    }

    /** Ends the activity's session, telling its callback that it closed. */
    public static void release(Activity activity, ReadingSession session) {
        if (activity == null) {
            return;
        }
        ReadingSession bound = sessions.remove(activity);
        if (bound != null) {
            bound.close();
        }
        if (session != null && session != bound) {
            session.close();
        }
    }

    private void close() {
        Callback c = callback;
        callback = null;
        if (c != null) {
            c.onClose();
        }
    }
}
