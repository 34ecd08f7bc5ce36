/*
 * Builds one disk-backed DrawableRepository from a resource directory and gives the same instance
 * to the Context and Resources wrappers it creates, so a single reset reaches both.
 */
package com.tormelin.resource.dynamic;

import android.content.Context;
import android.content.res.Resources;

public class DynamicResourceProvider implements DynamicResourceWrapper {
    DrawableRepository drawableRepository;

    /**
     * Constructing the repository also starts its file-name scan.
     */
    public DynamicResourceProvider(Resources resources, String resDir) {
        drawableRepository = new DrawableRepositoryImpl(resources, resDir);
    }

    @Override
    public void reset() {
        drawableRepository.reset();
    }

    @Override
    public Context wrapContext(Context context) {
        return new ReDrawableContextWrapper(context, drawableRepository);
    }

    @Override
    public Resources wrapResources(Resources resources) {
        return new DynamicResourcesWrapper(resources, drawableRepository);
    }
}
