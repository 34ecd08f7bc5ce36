package com.tormelin.welfare.data

/** The welfare page header (5305): balances and their links. */
class WelfarePageHeaderVo {
    var backgroundImage: String? = null
    var subjectColor: Int = 0
    var coin: String? = null
    var gift: String? = null
    var point: String? = null
    var coinNdAction: String? = null
    var giftNdAction: String? = null
    var pointNdAction: String? = null
    /** The rules of the page, shown by the question mark. */
    var content: String? = null
    /** When the points countdown of the header ends (ms). */
    var countDownEndTime: Long = 0
}
