package io.github.inflationx.viewpump;

import android.view.View;

/**
 * Stand-in for the view-created callback of the ViewPump build the app used (the served
 * io.github.inflationx:viewpump 2.0.3 has no such callback): an interceptor that hands each
 * inflated view to onViewCreated(view).
 */
public abstract class ViewCreatedInterceptor implements Interceptor {
    public abstract void onViewCreated(View view);

    @Override
    public InflateResult intercept(Interceptor.Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        if (result.view() != null) {
            onViewCreated(result.view());
        }
        return result;
    }
}
