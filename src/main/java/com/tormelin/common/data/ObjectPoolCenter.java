package com.tormelin.common.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared ObjectPool per class. A class without a registered factory gets a pool of 10 whose
 * objects are made with the class's no-argument constructor.
 */
public class ObjectPoolCenter {
    private static final int DEFAULT_SIZE = 10;
    private static final Map<Class<?>, ObjectPool<?>> POOLS = new HashMap<>();

    public static synchronized <T> void register(Class<T> clazz, ObjectFactory<T> factory, int maxSize) {
        POOLS.put(clazz, new ObjectPool<>(factory, maxSize));
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ObjectPool<T> getInstance(final Class<T> clazz) {
        ObjectPool<T> pool = (ObjectPool<T>) POOLS.get(clazz);
        if (pool == null) {
            pool = new ObjectPool<>(new ObjectFactory<T>() {
                @Override
                public T create() {
                    try {
                        return clazz.getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("no pool factory for " + clazz, e);
                    }
                }
            }, DEFAULT_SIZE);
            POOLS.put(clazz, pool);
        }
        return pool;
    }

    /** A pool of its own, not shared through the center. */
    public static <T> ObjectPool<T> create(ObjectFactory<T> factory, int maxSize) {
        return new ObjectPool<>(factory, maxSize);
    }

    /** Drops every kept object, for example when memory runs low. */
    public static synchronized void clearAll() {
        for (ObjectPool<?> pool : POOLS.values()) {
            pool.clear();
        }
    }
}
