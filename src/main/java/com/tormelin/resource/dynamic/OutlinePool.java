/*
 * Reuses android.graphics.Outline objects through two FIFO lists chosen by the calling thread.
 * obtainOutline takes from the front of the caller's list or creates a new one; recycleOutline
 * appends to the caller's list.
 */
package com.tormelin.resource.dynamic;

import android.graphics.Outline;

import java.util.LinkedList;
import java.util.List;

/**
 * Outline对象复用池
 *
 * 主线程使用不加锁的池，其他线程使用加锁的池。
 */
public class OutlinePool {
    public final static List<Outline> OBTAINED_POOL = new LinkedList<>();
    public final static List<Outline> UI_POOL = new LinkedList<>();

    /**
     * Pooled outlines are handed back exactly as recycled, not reset, so callers must set every
     * field they rely on.
     */
    public static Outline obtainOutline() {
        Outline application = null;

        if (ThreadUtils.isMainThread()) {
            if (!UI_POOL.isEmpty()) {
                application = UI_POOL.remove(0);
            }
        } else {
            synchronized (OBTAINED_POOL) {
                if (!OBTAINED_POOL.isEmpty()) {
                    application = OBTAINED_POOL.remove(0);
                }
            }
        }

        if (application == null) {
            application = new Outline();
        }

        return application;
    }

    public static void recycleOutline(Outline outline) {
        if (outline == null)
            return;

        // An outline goes to the pool of the thread recycling it, whichever thread obtained it.
        if (ThreadUtils.isMainThread()) {
            UI_POOL.add(outline);
        } else {
            synchronized (OBTAINED_POOL) {
                OBTAINED_POOL.add(outline);
            }
        }
    }
}
