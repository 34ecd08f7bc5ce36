package com.tormelin.welfare.data

import java.util.Objects

/** One reward (coins, gift money, a card) with its picture and text. */
class WelfareSignRewardInfoVo() {
    var img: String? = null
    var title: String? = null
    var numStr: String? = null
    var rType: Int = RewardType.NORMAL

    constructor(img: String?, title: String?) : this() {
        this.img = img
        this.title = title
    }

    object RewardType {
        const val NORMAL = 0
        const val BIG = 1
    }

    override fun hashCode(): Int = Objects.hash(img, title, numStr, rType)
}
