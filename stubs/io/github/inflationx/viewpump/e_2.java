package io.github.inflationx.viewpump;

import android.view.View;

/**
 * Stand-in for the view-created callback of the ViewPump build the app used (its shrunk name e_2;
 * the served io.github.inflationx:viewpump 2.0.3 has no such callback): an interceptor that hands
 * each inflated view to a(view).
 */
public abstract class e_2 implements Interceptor {
    public abstract void a(View view);

    @Override
    public InflateResult intercept(Interceptor.Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        if (result.view() != null) {
            a(result.view());
        }
        return result;
    }
}
