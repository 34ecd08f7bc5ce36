package com.tormelin.resource.dynamic;

import android.content.Context;
import android.content.res.Resources;

/**
 * reset discards cached state so that later lookups read again.
 */
public interface DynamicResourceWrapper {
    Context wrapContext(Context context);

    Resources wrapResources(Resources res);

    void reset();

    /**
     * Called once by DynamicResourceInit.callTransformersInit after all wrappers are added;
     * wrappers that need no start-up work keep this empty default.
     */
    default void init() {
    }
}
