package com.tormelin.extend.data

/**
 * Holds the app's request policy, if it set one: URL mapping, retry hosts, cache age and error
 * reporting. Without one, requests go to their own URL once.
 */
object RequestPolicyHolder {
    interface Policy {
        /** The URL to send a request for url to, or null to keep it. */
        fun mapUrl(url: String): String?

        fun canRetry(): Boolean

        /** URL to try after url failed, or null. */
        fun getRetryUrl(url: String): String?

        /** Whether retries go to another host with the old host sent along. */
        fun isHostReplaceEnabled(): Boolean

        /** Cache files written before this time (ms) are out of date. */
        fun getCacheTime(): Long

        fun reportError(url: String, throwable: Throwable)
    }

    @Volatile
    private var policy: Policy? = null

    @JvmStatic
    fun get(): Policy? = policy

    @JvmStatic
    fun set(policy: Policy?) {
        this.policy = policy
    }
}
