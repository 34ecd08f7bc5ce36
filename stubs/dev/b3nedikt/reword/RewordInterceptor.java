package dev.b3nedikt.reword;

import android.util.AttributeSet;
import android.view.View;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Reword's RewordInterceptor (dev.b3nedikt.reword:reword, not served), used through its
 * INSTANCE: on each inflation it records which string resources the view's attributes named, so
 * Reword.reword can set them again later, and applies them now.
 */
public final class RewordInterceptor implements Interceptor {
    public static final RewordInterceptor INSTANCE = new RewordInterceptor();

    private RewordInterceptor() {
    }

    @Override
    public InflateResult intercept(Interceptor.Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        View view = result.view();
        AttributeSet attrs = result.attrs();
        if (view == null || attrs == null) {
            return result;
        }
        Map<String, Integer> ids = new HashMap<>();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            int id = attrs.getAttributeResourceValue(i, 0);
            if (id != 0) {
                ids.put(attrs.getAttributeName(i), id);
            }
        }
        if (!ids.isEmpty()) {
            synchronized (Reword.ATTRIBUTES) {
                Reword.ATTRIBUTES.put(view, ids);
            }
            Reword.apply(view, ids);
        }
        return result;
    }
}
