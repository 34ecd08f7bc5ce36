/*
 * Wraps each inflation in ViewPump's chain. A RuntimeException from the later steps or the
 * inflater goes to AutoSizeManager's listener and is then rethrown unchanged.
 */
package com.tormelin.resource.dynamic.auto_size;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/** ViewPump step that reports inflation failures to the AutoSizeManager listener. */
public class AutoSizeInterceptor implements Interceptor {

    @Override
    public InflateResult intercept(Interceptor.Chain chain) {
        try {
            return chain.proceed(chain.request());
        } catch (RuntimeException e) {
            AutoSizeManager.getInstance().reportError(e);
            throw e;
        }
    }
}
