package sign

import com.tormelin.welfare.data.WelfareCenterSignInfoVo
import com.tormelin.welfare.data.WelfareSignRewardInfoVo

/**
 * The check-in card of the welfare screen: the server's sign-in info, the action of its
 * watch-video button and the rewards of the last check-in.
 */
class SignDto(var signInfo: WelfareCenterSignInfoVo) {
    var watchVideoAction: String? = null
    var checkInRewardList: ArrayList<WelfareSignRewardInfoVo>? = null

    fun info(): WelfareCenterSignInfoVo = signInfo

    /** The line shown under the card's title. */
    fun tipText(): String? = signInfo.subTitle
}
