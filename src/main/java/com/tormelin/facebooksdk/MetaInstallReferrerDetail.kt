package com.tormelin.facebooksdk

/** The install referrer a Meta app (Facebook, Instagram) recorded for this install. */
data class MetaInstallReferrerDetail(
    val rawReferrerString: String?,
    val installTimestamp: Long,
    val clickedConversionTracking: Int
)
