/*
 * Declares d, which turns an a_2 into an InflateResult; a_2 supplies an InflateRequest through
 * request().
 */
package io.github.inflationx.viewpump

interface d {
    fun a(chain: a_2): InflateResult

    interface a_2 {
        fun a(request: InflateRequest): InflateResult

        fun request(): InflateRequest
    }

    companion object b_2 {
        /**
         * Wraps a lambda as a d whose a forwards the chain to it.
         */
        @JvmName("-deprecated_Interceptor")
        inline fun a(crossinline block: (chain: a_2) -> InflateResult): d =
            object : d {
                override fun a(chain: a_2): InflateResult = block(chain)
            }
    }
}
