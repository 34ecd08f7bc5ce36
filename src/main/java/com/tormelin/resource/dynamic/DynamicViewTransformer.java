/*
 * Lets a ViewTransformer be registered where the reword library expects an
 * AbstractViewTransformer; all behavior comes from the wrapped instance.
 */
package com.tormelin.resource.dynamic;

import android.view.View;

import androidx.annotation.NonNull;

import dev.b3nedikt.reword.transformer.AbstractViewTransformer;

import java.util.Map;
import java.util.Set;

/**
 * Adapts a ViewTransformer to AbstractViewTransformer. transform, getViewType and
 * getSupportedAttributes forward to transform, getViewClass and getAttributeNames.
 */
public class DynamicViewTransformer<T extends View> extends AbstractViewTransformer<T> {
    /**
     * Set once in the constructor and called by every override, so it must be non-null.
     */
    private ViewTransformer delegate;

    public DynamicViewTransformer(ViewTransformer delegate) {
        this.delegate = delegate;
    }

    @Override
    public void transform(@NonNull T view, @NonNull Map<String, Integer> map) {
        delegate.transform(view, map);
    }

    @NonNull
    @Override
    public Class<T> getViewType() {
        return delegate.getViewClass();
    }

    @NonNull
    @Override
    public Set<String> getSupportedAttributes() {
        return delegate.getAttributeNames();
    }
}
