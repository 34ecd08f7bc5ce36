package com.tormelin.welfare.data

import java.util.Objects

/** One reward (coins, gift money, a card) with its picture and text. */
class WelfareSignRewardInfoVo() {
    var img: String? = null
    var title: String? = null
    var numStr: String? = null
    var rType: Int = RewardType.NORMAL

    object RewardType {
        const val NORMAL = 0
        const val BIG = 1
    }

    // Not a second constructor: fastjson builds a Kotlin class only through its one constructor.
    companion object {
        operator fun invoke(img: String?, title: String?) = WelfareSignRewardInfoVo().also {
            it.img = img
            it.title = title
        }
    }

    override fun hashCode(): Int = Objects.hash(img, title, numStr, rType)
}
