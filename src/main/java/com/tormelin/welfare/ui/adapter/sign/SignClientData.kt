/*
 * Describes one reward in a sign-in cell: a remote image and label, or local fallback icon and
 * title.
 */
package com.tormelin.welfare.ui.adapter.sign

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.welfare.WelfareManager
import com.tormelin.welfare.R

data class SignClientData(
    val giftUrl: String? = "",
    val name: String? = "",
    @DrawableRes
    val localRes: Int = WelfareManager.config.defaultGiftIcon(),
    @StringRes
    val localTitle: Int = R.string.wc_checkin_gift_button,
) {
    /**
     * Matched by data-class equality, so any equal instance counts as this placeholder.
     */
    companion object {
        /**
         * 展示全部的占位数据，使用本地图标和标题
         */
        val empty = SignClientData("", "")
    }
}
