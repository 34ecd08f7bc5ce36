package com.fenberen.pay.base

import com.tormelin.beandata.CardInfo
import com.tormelin.beandata.response.ChargeItem_3707
import com.tormelin.beandata.response.StoreSvipDto

/** Finds the Google Play item id (pay code 12) among the pay items of a charge offer. */
object LocalPriceDataCheckHelper {

    fun getGoogleItemId(item: ChargeItem_3707?): String =
        item?.allItemIdList?.firstOrNull { it.code == PayConstants.PAY_CODE_GOOGLE }?.itemId ?: ""

    fun getGoogleItemId(item: CardInfo?): String =
        item?.allItemIdList?.firstOrNull { it.code == PayConstants.PAY_CODE_GOOGLE }?.itemId ?: ""

    fun getGoogleItemId(item: StoreSvipDto?): String =
        item?.allItemIdList?.firstOrNull { it.code == PayConstants.PAY_CODE_GOOGLE }?.itemId ?: ""
}
