package com.tormelin.common.data;

/** What a factory does with a released object unless it says otherwise. */
public class ObjectFactoryDefaults {

    public static void release(ObjectFactory<?> factory, Object entity) {
        if (entity instanceof Recyclable) {
            ((Recyclable) entity).onRelease();
        }
    }
}
