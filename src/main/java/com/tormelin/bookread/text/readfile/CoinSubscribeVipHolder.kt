/*
 * A bundle list row that hosts an SvipChargeHolder for a membership offer. When the row's view
 * exists, it builds the inner holder from a stub and gives it the bonus style if asked. It also
 * hands it this row's countdown callback and forwards its clicks as clicks on this row. Exposure,
 * counts and skin refresh are delegated, and each bind picks the svip or vip offer by the data's
 * style.
 */
package com.tormelin.bookread.text.readfile

import android.view.View
import com.tormelin.analytics.TrackingCallback
import com.tormelin.beandata.response.StoreSvipDto
import com.tormelin.beandata.shop.RechargeMixingAreaVo
import com.tormelin.bookread.databinding.LayoutShopCoinSubscribeVipLayoutBinding
import com.tormelin.commonlib.view.CountdownView
import com.tormelin.commonlib.view.CustomCountDowView

class CoinSubscribeVipHolder(
    countdownCallback: CountdownView.CountdownCallback<CustomCountDowView>?,
    val isShowBonus: Boolean
) : PayCoinBundleAdapter.ItemHolder(countdownCallback), TrackingCallback {
    /**
     * Null before onViewCreated, so calls made earlier do nothing and getExposeCount returns 0.
     */
    private var vipHolder: SvipChargeHolder? = null

    private fun recycleVip() {
        vipHolder?.refreshSkin()
    }

    override fun onExpose() {
        super.onExpose()

        val goodData = getItemData()

        vipHolder?.onExpose()
    }

    override fun getExposeCount(): Int {
        return vipHolder?.getExposeCount() ?: 0
    }

    override fun onViewCreated(itemView: View) {
        super.onViewCreated(itemView)

        val vipBinding = LayoutShopCoinSubscribeVipLayoutBinding.bind(itemView)

        vipHolder = SvipChargeHolder(vipBinding.vipStub).apply {
            if (isShowBonus) {
                setStyle(SvipChargeHolder.STYLE_BONUS)
            }
            // Copied once at creation, so the inner holder does not see later changes to this
            // row's callback.
            countdownCallback = this@CoinSubscribeVipHolder.countdownCallback
            setListener(object : SvipHolder.Listener {
                override fun onExposed(holder: SvipHolder) {
                }

                // A click on the inner vip card counts as a click on this bundle item
                override fun onClicked(holder: SvipHolder) {
                    this@CoinSubscribeVipHolder.dispatchItemClick()
                }
            })
        }
    }

    override fun onSkinChanged() {
        super.onSkinChanged()
        recycleVip()
    }

    override fun onBindData(content: View, mixingAreaVo: RechargeMixingAreaVo) {
        // Style 3 shows the svip offer, style 4 the vip offer
        val member: StoreSvipDto? = when ((data as RechargeMixingAreaVo).style) {
            3 -> (data as RechargeMixingAreaVo).svip
            4 -> (data as RechargeMixingAreaVo).vip
            else -> null
        }
        vipHolder?.setData(member)
    }
}
