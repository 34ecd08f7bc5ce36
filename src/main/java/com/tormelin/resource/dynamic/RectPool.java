/*
 * Reuses Rect objects the way OutlinePool reuses outlines: one list per thread kind, with FIFO
 * removal and creation when empty. The lock-free UI_POOL is picked whenever ThreadUtils reports
 * the main thread.
 */
package com.tormelin.resource.dynamic;

import android.graphics.Rect;

import java.util.LinkedList;
import java.util.List;

/**
 * Rect 缓存池
 *
 * 主线程使用不加锁的池，其他线程使用加锁的池。
 */
public class RectPool {
    public final static List<Rect> POOL = new LinkedList<>();
    public final static List<Rect> UI_POOL = new LinkedList<>();

    /**
     * A reused Rect keeps its old coordinates; callers must set it before use.
     */
    public static Rect obtainRect() {
        Rect application = null;

        if (ThreadUtils.isMainThread()) {
            if (!UI_POOL.isEmpty()) {
                application = UI_POOL.remove(0);
            }
        } else {
            synchronized (POOL) {
                if (!POOL.isEmpty()) {
                    application = POOL.remove(0);
                }
            }
        }

        if (application == null) {
            application = new Rect();
        }

        return application;
    }

    /**
     * Null is ignored. Otherwise the rect joins the recycling thread's pool, and nothing limits
     * the pool's size.
     */
    public static void recycleRect(Rect rect) {
        if (rect == null)
            return;

        if (ThreadUtils.isMainThread()) {
            UI_POOL.add(rect);
        } else {
            synchronized (POOL) {
                POOL.add(rect);
            }
        }
    }
}
