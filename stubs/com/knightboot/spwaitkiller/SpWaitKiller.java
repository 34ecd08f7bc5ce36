package com.knightboot.spwaitkiller;

import android.app.Application;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * Stand-in for SpWaitKiller (github knightboot/SpWaitKiller, not served). SharedPreferences.apply()
 * queues a finisher that QueuedWork.waitToFinish() blocks on when an activity or service stops,
 * which can cause ANRs. work() swaps QueuedWork's finisher list for one that hands out no
 * finisher, so those waits end at once while the writes still run in the background. Where the
 * platform's field cannot be replaced (as on the JVM), nothing is changed.
 */
public class SpWaitKiller {
    private SpWaitKiller() {
    }

    public static Builder builder(Application application) {
        return new Builder();
    }

    public void work() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            Class<?> queuedWork = Class.forName("android.app.QueuedWork");
            Field finishers = queuedWork.getDeclaredField("sFinishers");
            finishers.setAccessible(true);
            @SuppressWarnings("unchecked")
            LinkedList<Runnable> current = (LinkedList<Runnable>) finishers.get(null);
            finishers.set(null, new NoWaitFinishers(current));
        } catch (ReflectiveOperationException | RuntimeException e) {
            // This platform keeps its own waiting.
        }
    }

    /** A finisher list that keeps what is added but gives nothing to wait on. */
    private static class NoWaitFinishers extends LinkedList<Runnable> {
        NoWaitFinishers(LinkedList<Runnable> current) {
            if (current != null) {
                addAll(current);
            }
        }

        @Override
        public Runnable poll() {
            return null;
        }
    }

    public static class Builder {
        public SpWaitKiller build() {
            return new SpWaitKiller();
        }
    }
}
