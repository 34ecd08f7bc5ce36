/*
 * Builds the sign-in reward popup data from the full-sign reward info. It shares the reward list,
 * picks the button text from hasFinish and hasGet, formats the progress remark from currValue and
 * needValue, and enables the button only when finished but not yet claimed.
 */
package com.tormelin.welfare

import android.content.Context
import com.tormelin.welfare.data.WelfareFullSignRewardInfoVo
import com.tormelin.welfare.data.WelfareSignGetRewardDataVo

class WelfareSignHelper {

    companion object {
        fun buildSignRewardData(
            context: Context,
            fullData: WelfareFullSignRewardInfoVo
        ): WelfareSignGetRewardDataVo {
            val result = WelfareSignGetRewardDataVo()
            result.rewardList = fullData.rewardList

            // Finished and claimed gives wc_rewards_get_title; finished but unclaimed gives
            // wc_signed_pop_button_get; unfinished gives wc_signed_pop_button_no whatever hasGet
            // is.
            val title: String = if (fullData.hasFinish) {
                if (fullData.hasGet) {
                    context.getString(R.string.wc_rewards_get_title)
                } else {
                    context.getString(R.string.wc_signed_pop_button_get)
                }
            } else {
                context.getString(R.string.wc_signed_pop_button_no)
            }
            result.setBtnTitle( title)

            result.remark = context.getString(
                R.string.wc_signed_pop_schedule,
                fullData.currValue,
                fullData.needValue
            )
            result.setTitle(context.getString(R.string.wc_signed_pop_title))
            // Only hasFinish true with hasGet false enables the button; the other three
            // combinations disable it.
            result.setBtnEnable(fullData.hasFinish && !fullData.hasGet)
            result.stauts = 0
            return result
        }
    }
}
