package com.tormelin.resource.dynamic;

import android.view.View;

import androidx.annotation.NonNull;

import dev.b3nedikt.reword.transformer.AbstractViewTransformer;

import java.util.Map;
import java.util.Set;

/**
 * Adapts a ViewTransformer to AbstractViewTransformer. a, b and c forward to transform,
 * getViewClass and getAttributeNames.
 */
public class DynamicViewTransformer<T extends View> extends AbstractViewTransformer<T> {
    private ViewTransformer delegate;

    public DynamicViewTransformer(ViewTransformer delegate) {
        this.delegate = delegate;
    }

    @Override
    public void a(@NonNull T view, @NonNull Map<String, Integer> map) {
        delegate.transform(view, map);
    }

    @NonNull
    @Override
    public Class<T> b() {
        return delegate.getViewClass();
    }

    @NonNull
    @Override
    public Set<String> c() {
        return delegate.getAttributeNames();
    }
}
