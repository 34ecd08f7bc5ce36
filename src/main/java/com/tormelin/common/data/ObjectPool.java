package com.tormelin.common.data;

import java.util.ArrayDeque;

/**
 * Keeps up to maxSize released objects for reuse. create hands out a kept object or a new one
 * from the factory; release cleans the object through the factory and keeps it while there is
 * room. Null is ignored.
 */
public class ObjectPool<T> {
    private final ObjectFactory<T> factory;
    private final int maxSize;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    public ObjectPool(ObjectFactory<T> factory, int maxSize) {
        this.factory = factory;
        this.maxSize = maxSize;
    }

    public synchronized T create() {
        T entity = free.poll();
        return entity != null ? entity : factory.create();
    }

    public void release(T entity) {
        if (entity == null) {
            return;
        }
        factory.release(entity);
        synchronized (this) {
            if (free.size() < maxSize && !free.contains(entity)) {
                free.push(entity);
            }
        }
    }

    /** Releases every object of the list. */
    public void release(java.util.List<T> entities) {
        if (entities == null) {
            return;
        }
        for (T entity : entities) {
            release(entity);
        }
    }

    public synchronized void clear() {
        free.clear();
    }
}
