/*
 * Keeps, for each context, its own set of pools keyed by class. register wraps the given factory
 * so that new pool objects are made with that context, and getPool looks a pool up. onDestroy
 * removes the context's whole map and empties each of its pools. All three methods lock the class,
 * so calls from several threads share one consistent map.
 */
package com.tormelin.common.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Pools that belong to one context (an activity): their objects are made with that context and
 * dropped in onDestroy.
 */
public class ContextObjectPoolCenter {
    private static final Map<Context, Map<Class<?>, ObjectPool<?>>> POOLS = new HashMap<>();

    public static synchronized <T> void register(Context context, Class<T> clazz, ObjectFactory<T> factory, int maxSize) {
        Map<Class<?>, ObjectPool<?>> pools = POOLS.get(context);
        if (pools == null) {
            pools = new HashMap<>();
            POOLS.put(context, pools);
        }
        // Registering a class again for the same context replaces its pool, and the objects the
        // old pool kept are dropped.
        pools.put(clazz, new ObjectPool<>(new ObjectFactory<T>() {
            @Override
            public T create() {
                return factory.create(context);
            }

            @Override
            public void release(T entity) {
                factory.release(entity);
            }
        }, maxSize));
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ObjectPool<T> getPool(Context context, Class<T> clazz) {
        Map<Class<?>, ObjectPool<?>> pools = POOLS.get(context);
        // Returns null when the context or the class was never registered.
        return pools == null ? null : (ObjectPool<T>) pools.get(clazz);
    }

    public static synchronized void onDestroy(Context context) {
        Map<Class<?>, ObjectPool<?>> pools = POOLS.remove(context);
        if (pools != null) {
            for (ObjectPool<?> pool : pools.values()) {
                pool.clear();
            }
        }
    }
}
