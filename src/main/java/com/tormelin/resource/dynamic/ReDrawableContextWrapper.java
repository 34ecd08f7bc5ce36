/*
 * Wraps a context so that anything reading resources through it, such as inflation, gets a
 * DynamicResourcesWrapper over the base resources.
 */
package com.tormelin.resource.dynamic;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

/** A context whose resources take drawables from the repository first. */
public class ReDrawableContextWrapper extends ContextWrapper {
    private final DrawableRepository drawableRepository;
    private Resources resources;

    public ReDrawableContextWrapper(Context base, DrawableRepository drawableRepository) {
        super(base);
        this.drawableRepository = drawableRepository;
    }

    @Override
    public Resources getResources() {
        // Built on the first call and then cached, so every caller of this context shares one
        // wrapper.
        if (resources == null) {
            resources = new DynamicResourcesWrapper(super.getResources(), drawableRepository);
        }
        return resources;
    }
}
