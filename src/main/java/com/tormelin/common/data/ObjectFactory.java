package com.tormelin.common.data;

import android.content.Context;

/**
 * Makes and cleans the objects of an ObjectPool. By default create(Context) ignores the context
 * and release clears Recyclable objects.
 */
public interface ObjectFactory<T> {

    T create();

    default T create(Context context) {
        return create();
    }

    default void release(T entity) {
        ObjectFactoryDefaults.release(this, entity);
    }
}
