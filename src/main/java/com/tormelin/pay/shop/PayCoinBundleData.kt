/*
 * Holds one entry of the recharge shop list: it is a RechargeMixingAreaVo, and when an areaData is
 * supplied it copies that entry's display fields into itself. The secondary constructors choose
 * the itemType, so callers never pass it directly.
 */
package com.tormelin.pay.shop

import extra.ExtraData
import com.tormelin.beandata.shop.RechargeGroupVo
import com.tormelin.beandata.shop.RechargeMixingAreaVo

class PayCoinBundleData(
    var coins: Int, //金币数量
    val itemType: ItemType,  //条目类型，为多块区域时使用MULT
    val groupData: RechargeGroupVo? = null, // 首冲卡片的数据
    val areaData: RechargeMixingAreaVo? = null // 充值组合中单个子条目
) : RechargeMixingAreaVo() {

    /**
     * Builds a multi-area entry: coins is set to -1 because the entry has no single coin amount.
     */
    constructor(groupData: RechargeGroupVo, areaData: RechargeMixingAreaVo? = null) : this(
        coins = -1,
        itemType = ItemType.MULT,
        groupData = groupData,
        areaData = areaData
    )

    constructor(
        coins: Int,
        groupData: RechargeGroupVo,
        areaData: RechargeMixingAreaVo? = null
    ) : this(
        coins = coins,
        itemType = ItemType.NORMAL,
        groupData = groupData,
        areaData = areaData
    )

    constructor() : this(
        coins = 0,
        itemType = ItemType.NORMAL,
        groupData = null,
        areaData = null
    )

    var extraData: ExtraData? = null

    var mixingAreas: List<RechargeMixingAreaVo>? = null

    /**
     * This block runs for every constructor, since each one delegates to the primary one. If
     * areaData is null, the inherited fields keep their superclass defaults.
     */
    init {
        areaData?.let {
            vip = it.vip
            svip = it.svip
            newBonus = it.newBonus
            style = it.style
            chargeItem = it.chargeItem
        }
    }


    enum class ItemType {
        // 普通档位条目
        NORMAL,
        // 多块区域条目
        MULT,
    }
}
