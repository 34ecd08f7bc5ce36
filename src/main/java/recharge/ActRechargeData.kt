package recharge

import com.tormelin.beandata.response.active.ActiveData
import com.tormelin.beandata.shop.RechargeGroupVo

/** A recharge campaign block: its group of offers and the campaign's countdown. */
class ActRechargeData(private val group: RechargeGroupVo, private val countdown: ActiveData?) {
    fun getGroup(): RechargeGroupVo = group

    fun getTitle(): String? = group.title

    fun getCountdown(): ActiveData? = countdown
}
