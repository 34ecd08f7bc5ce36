package com.tormelin.reader;

import android.app.Application;

import com.tormelin.resource.dynamic.DynamicResourceInit;

/** Lets every dynamic resource provider set itself up once the application exists. */
public class ResourceInit {

    public static void init(Application application) {
        if (DynamicResourceInit.isInitialized()) {
            DynamicResourceInit.callTransformersInit();
        }
    }
}
