/*
 * Holds the offered payment methods and the selected one, or null.
 */
package com.tormelin.shop

import com.tormelin.beandata.response.ThirdPayInfo

data class PayWayWrapper(
    val payList: List<ThirdPayInfo>,
    val selWay: ThirdPayInfo? = null,
)
