/*
 * Data for one button. hashCode mixes all four fields, so objects whose fields are equal always
 * give equal hashes.
 */
package com.tormelin.welfare.data

import java.util.Objects

/** The button under the sign-in calendar. */
class WelfareCenterBtnInfoVo {
    var btnTitle: String? = null
    var btnType: Int = 0
    var btnEnable: Boolean = true
    var btnLink: String? = null

    override fun hashCode(): Int = Objects.hash(btnTitle, btnType, btnEnable, btnLink)
}
