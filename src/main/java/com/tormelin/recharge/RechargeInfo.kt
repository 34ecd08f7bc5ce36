/*
 * Wraps one purchasable item, either a coin charge item, a card or a store SVIP entry, together
 * with dialog-level pay context: title, pay source, pay channel list and third-party flags. Every
 * derived getter checks the slots in the fixed order chargeItem, cardInfo, storeSvipDto, so when
 * several are set the first one wins. Companion factories fill one slot plus the shared fields
 * from alert data or a tag DTO. The copy constructor and copyWithPayInfo produce per-channel
 * variants.
 */
package com.tormelin.recharge

import com.tormelin.beandata.CardInfo
import com.tormelin.beandata.TagChargeInfoDto
import com.tormelin.beandata.response.ChargeItem_3707
import com.tormelin.beandata.response.StoreSvipDto
import com.tormelin.beandata.response.ThirdPayInfo
import com.tormelin.beandata.response.active.ActiveData
import com.tormelin.beandata.response.active.IActive2
import com.tormelin.beandata.response.charge.ChargeAlertBundleData
import com.tormelin.beandata.response.charge.ChargeAlertCoinData
import com.tormelin.beandata.response.charge.ChargeAlertData
import com.tormelin.beandata.response.charge.ChargeAlertVipData
import com.tormelin.bookread.text.readfile.RechargePayHelper

class RechargeInfo : IActive2 {
    /**
     * Set by the factories to 1 for a charge item, 2 for a card, and 3 (fromVipData) or 4
     * (fromTagInfo) for storeSvipDto. It is stored separately from the derived itemType.
     */
    var type: Int? = 0
    var chargeItem: ChargeItem_3707? = null
    var cardInfo: CardInfo? = null
    var storeSvipDto: StoreSvipDto? = null
    var payInfoList: ArrayList<ThirdPayInfo>? = null

    var thirdNewStyle: Boolean = false

    /**
     * Defaults to an empty string rather than null when no source supplies it.
     */
    var thirdSensorsData: String? = ""

    var title: String? = null
    var paySource: String? = null

    /**
     * Returns the first non-null slot in the order charge item, card, SVIP entry, or null when
     * none is set.
     */
    override fun getActiveData(): ActiveData? {
        return chargeItem ?: cardInfo ?: storeSvipDto ?: null
    }

    val cornerMark: String?
        get() = when {
            chargeItem != null -> chargeItem!!.cornerMark
            cardInfo != null -> cardInfo!!.cornerMark
            storeSvipDto != null -> storeSvipDto!!.cornerMark
            else -> null
        }

    val percent: String?
        get() = cardInfo?.percent

    /**
     * Derived only from which slot is filled, independent of type. For example, a fromTagInfo
     * result built from svipItem has type 4 but itemType 3.
     */
    val itemType: Int
        get() = when {
            chargeItem != null -> 1
            cardInfo != null -> 2
            storeSvipDto != null -> 3
            else -> 0
        }

    val sensorsData: String?
        get() = when {
            chargeItem != null -> chargeItem!!.sensorsData
            cardInfo != null -> cardInfo!!.sensorsData
            storeSvipDto != null -> storeSvipDto!!.sensorsData
            else -> null
        }

    val eleSensorsData: String?
        get() = when {
            chargeItem != null -> chargeItem!!.eleSensorsData
            cardInfo != null -> cardInfo!!.eleSensorsData
            storeSvipDto != null -> storeSvipDto!!.eleSensorsData
            else -> null
        }

    val rechargeSensorsData: String?
        get() = when {
            chargeItem != null -> chargeItem!!.rechargeSensorsData
            cardInfo != null -> cardInfo!!.rechargeSensorsData
            storeSvipDto != null -> storeSvipDto!!.rechargeSensorsData
            else -> null
        }

    /**
     * Asks the first non-null slot, in the usual priority order, and falls back to false when no
     * slot is set.
     */
    fun hasNewTipStyle(): Boolean = chargeItem?.isTipNewStyle()
        ?: cardInfo?.isTipNewStyle() ?: storeSvipDto?.isTipNewStyle() ?: false

    /**
     * JvmOverloads also emits a no-argument constructor for Java. A source copies every field by
     * reference, so the item objects and payInfoList are shared with it.
     */
    @JvmOverloads
    constructor(source: RechargeInfo? = null) {
        if (source != null) {
            payInfoList = source.payInfoList
            chargeItem = source.chargeItem
            cardInfo = source.cardInfo
            type = source.type
            storeSvipDto = source.storeSvipDto
            title = source.title
            paySource = source.paySource
            thirdNewStyle = source.thirdNewStyle
            thirdSensorsData = source.thirdSensorsData
        }
    }

    companion object {

        /**
         * Copies the source, then replaces each of the three item slots with RechargePayHelper's
         * result for the given channel, including slots that are null in the copy.
         */
        fun copyWithPayInfo(
            source: RechargeInfo?,
            info: ThirdPayInfo?
        ): RechargeInfo {
            return RechargeInfo(source).also { chargeInfo ->
                chargeInfo.storeSvipDto =
                    RechargePayHelper.applyPayChannelToSvipDto(info, chargeInfo.storeSvipDto)
                chargeInfo.cardInfo =
                    RechargePayHelper.applyPayChannelToCard(info, chargeInfo.cardInfo)
                chargeInfo.chargeItem =
                    RechargePayHelper.applyPayChannelToChargeItem(info, chargeInfo.chargeItem)
            }
        }

        /**
         * Shared fields come from fromAlertData. With null data the result has only the card slot
         * (null) and type 2 set.
         */
        fun fromBundleData(data: ChargeAlertBundleData?): RechargeInfo {
            return fromAlertData(data).also {
                it.cardInfo = data?.item
                it.type = 2
            }
        }

        fun fromCoinData(data: ChargeAlertCoinData?): RechargeInfo {
            return fromAlertData(data).also {
                it.chargeItem = data?.item
                it.type = 1
            }
        }

        fun fromVipData(data: ChargeAlertVipData?): RechargeInfo {
            return fromAlertData(data).also {
                it.storeSvipDto = data?.item
                it.type = 3
            }
        }

        /**
         * Fills only the fields common to all alert kinds. The caller sets the item slot and type,
         * and null data yields a default instance.
         */
        private fun fromAlertData(data: ChargeAlertData?): RechargeInfo {
            val chargeInfo = RechargeInfo()
            if (data == null)
                return chargeInfo
            chargeInfo.title = data.title
            chargeInfo.paySource = data.paySource
            chargeInfo.thirdNewStyle = data.thirdNewStyle
            chargeInfo.thirdSensorsData = data.thirdSensorsData
            chargeInfo.payInfoList = data.payInfoList
            return chargeInfo
        }

        /**
         * Returns null both for a null dto and for a dto with no item. For example, a dto holding
         * chargeItem and cardInfo yields only cardInfo with type 2.
         */
        fun fromTagInfo(dto: TagChargeInfoDto?): RechargeInfo? {
            if (dto == null)
                return null
            // Later entries replace earlier ones; the last non-null item wins
            var chargeInfo: RechargeInfo? = null
            dto.chargeItem?.let {
                chargeInfo = RechargeInfo()
                chargeInfo?.chargeItem = it
                chargeInfo?.type = 1
            }
            dto.cardInfo?.let {
                chargeInfo = RechargeInfo()
                chargeInfo?.cardInfo = it
                chargeInfo?.type = 2
            }
            dto.vipItem?.let {
                chargeInfo = RechargeInfo()
                chargeInfo?.storeSvipDto = it
                chargeInfo?.type = 4
            }
            dto.svipItem?.let {
                chargeInfo = RechargeInfo()
                chargeInfo?.storeSvipDto = it
                chargeInfo?.type = 4
            }
            // These safe calls do nothing when no item was found, so the shared fields are copied
            // only into a real result.
            chargeInfo?.title = dto.title
            chargeInfo?.paySource = dto.paySource
            chargeInfo?.thirdNewStyle = dto.thirdNewStyle
            chargeInfo?.thirdSensorsData = dto.thirdSensorsData
            chargeInfo?.payInfoList = dto.payInfoList
            return chargeInfo
        }
    }
}
