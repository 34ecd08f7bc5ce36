package dev.b3nedikt.reword;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dev.b3nedikt.reword.transformer.AbstractViewTransformer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Reword (dev.b3nedikt.reword:reword, not served): sets the texts of inflated views
 * again from the string resources their layouts named, so a language change shows at once.
 * addViewTransformer adds a transformer and reword rewords a view tree. TextView's android:text
 * and android:hint are handled from the start.
 */
public final class Reword {
    static final List<AbstractViewTransformer<?>> TRANSFORMERS = new CopyOnWriteArrayList<>();
    /** Each inflated view's string attributes, by attribute name. */
    static final Map<View, Map<String, Integer>> ATTRIBUTES = new WeakHashMap<>();

    static {
        TRANSFORMERS.add(new AbstractViewTransformer<TextView>() {
            @Override
            public Class<TextView> getViewType() {
                return TextView.class;
            }

            @Override
            public Set<String> getSupportedAttributes() {
                return new HashSet<>(Arrays.asList("text", "android:text", "hint", "android:hint"));
            }

            @Override
            public void transform(TextView view, Map<String, Integer> attrs) {
                for (Map.Entry<String, Integer> e : attrs.entrySet()) {
                    if (e.getKey().endsWith("text")) {
                        view.setText(view.getResources().getText(e.getValue()));
                    } else {
                        view.setHint(view.getResources().getText(e.getValue()));
                    }
                }
            }
        });
    }

    private Reword() {
    }

    public static void addViewTransformer(AbstractViewTransformer<?> transformer) {
        TRANSFORMERS.add(transformer);
    }

    public static void reword(View view) {
        if (view == null) {
            return;
        }
        Map<String, Integer> attrs;
        synchronized (ATTRIBUTES) {
            attrs = ATTRIBUTES.get(view);
        }
        if (attrs != null) {
            apply(view, attrs);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                reword(group.getChildAt(i));
            }
        }
    }

    /** Hands each transformer for this view's type the attributes it reads. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void apply(View view, Map<String, Integer> attrs) {
        for (AbstractViewTransformer transformer : TRANSFORMERS) {
            if (!transformer.getViewType().isInstance(view)) {
                continue;
            }
            Map<String, Integer> own = new java.util.HashMap<>();
            for (Map.Entry<String, Integer> e : attrs.entrySet()) {
                if (transformer.getSupportedAttributes().contains(e.getKey())) {
                    own.put(e.getKey(), e.getValue());
                }
            }
            if (!own.isEmpty()) {
                transformer.transform(view, own);
            }
        }
    }
}
