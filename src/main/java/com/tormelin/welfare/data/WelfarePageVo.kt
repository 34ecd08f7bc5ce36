package com.tormelin.welfare.data

/** The welfare page (5300). */
class WelfarePageVo {
    var header: WelfarePageHeaderVo? = null
    var modules: ArrayList<WelfareModuleVo>? = null
    var watchVideoTaskNdaction: String? = null
    var suspensionTask: SuspensionTaskVo? = null
    /** The task whose reward waits to be claimed. */
    var waitClaimTask: SuspensionTaskVo? = null
    var navigators: ArrayList<NavigatorVo>? = null
}
