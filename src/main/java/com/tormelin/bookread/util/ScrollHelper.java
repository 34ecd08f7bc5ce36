package com.tormelin.bookread.util;

/** Scroll state of the reader; the reader keeps one per screen. */
public class ScrollHelper {

    private final java.util.LinkedList<android.os.Message> pending = new java.util.LinkedList<>();

    /** Queues a message that the reader handles in place of the next one it gets. */
    public synchronized void postMessage(android.os.Message msg) {
        pending.add(msg);
    }

    public synchronized android.os.Message pollMessage() {
        return pending.poll();
    }
}
