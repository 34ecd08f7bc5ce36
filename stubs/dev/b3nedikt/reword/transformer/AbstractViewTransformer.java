package dev.b3nedikt.reword.transformer;

import android.view.View;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Reword's view transformer (dev.b3nedikt.reword:reword, not served): getViewType() is
 * the view type it handles, getSupportedAttributes() the layout attributes it reads, and
 * transform(view, attrs) sets the view's texts again from those attributes' string resource ids.
 */
public abstract class AbstractViewTransformer<T extends View> {
    public abstract Class<T> getViewType();

    public abstract Set<String> getSupportedAttributes();

    public abstract void transform(T view, Map<String, Integer> attrs);
}
