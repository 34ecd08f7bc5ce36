/*
 * Registers an interceptor built from block via d.a and returns the same builder for chaining.
 */
package io.github.inflationx.viewpump

fun ViewPump.Builder.a(block: (chain: d.a_2) -> InflateResult): ViewPump.Builder {
    addInterceptor(d.a(block))
    return this
}
