package dev.b3nedikt.reword.transformer;

import android.view.View;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Reword's view transformer (dev.b3nedikt.reword:reword, not served): b() is the view
 * type it handles, c() the layout attributes it reads, and a(view, attrs) sets the view's texts
 * again from those attributes' string resource ids.
 */
public abstract class AbstractViewTransformer<T extends View> {
    public abstract Class<T> b();

    public abstract Set<String> c();

    public abstract void a(T view, Map<String, Integer> attrs);
}
