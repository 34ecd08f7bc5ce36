package com.tormelin.welfare.data

/** One module of the welfare page: the sign-in block, a task list or banners. */
class WelfareModuleVo {
    var moduleType: Int = 0
    var title: String? = null
    /** How many tasks show before "more". */
    var num: Int = 0
    var signInfo: WelfareCenterSignInfoVo? = null
    var tasks: ArrayList<TaskVo>? = null
    var banners: ArrayList<BannerDto>? = null
    var sensorsData: String? = null
}
