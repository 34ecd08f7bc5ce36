/*
 * A bundle list row that hosts a CardInfoHolder and hands its work to it. Once the row's view
 * exists, the inner card is built from a stub. It takes the row's countdown callback and, if
 * asked, the bonus style, and it turns its clicks into clicks on this row. Exposure, exposure
 * counts, skin refresh and data all go through the inner card.
 */
package com.tormelin.bookread.text.readfile

import android.view.View
import com.tormelin.analytics.TrackingCallback
import com.tormelin.beandata.CardInfo
import com.tormelin.beandata.shop.RechargeMixingAreaVo
import com.tormelin.bookread.databinding.LayoutShopCoinSubscribeCardLayoutBinding
import com.tormelin.commonlib.view.CountdownView
import com.tormelin.commonlib.view.CustomCountDowView
import com.tormelin.frame.inflate.AsyncItemHolder
import listener.ItemListener

class CoinSubscribeCardHolder(
    countdownCallback: CountdownView.CountdownCallback<CustomCountDowView>?,
    val isShowBonus: Boolean
) : PayCoinBundleAdapter.ItemHolder(countdownCallback), TrackingCallback {
    /**
     * Null until onViewCreated runs. Every use goes through ?., so earlier calls do nothing and
     * the expose count reads 0.
     */
    private var cardHolder: CardInfoHolder? = null

    private fun recycleCard() {
        cardHolder?.refreshSkin()
    }

    override fun onExpose() {
        super.onExpose()

        val goodData = getItemData()

        cardHolder?.onExpose()
    }

    override fun getExposeCount(): Int {
        return cardHolder?.getExposeCount() ?: 0
    }

    override fun onViewCreated(itemView: View) {
        super.onViewCreated(itemView)

        val cardInfoBinding = LayoutShopCoinSubscribeCardLayoutBinding.bind(itemView)
        cardHolder = CardInfoHolder(cardInfoBinding.cardInfoStub, countdownCallback).apply {
            if (isShowBonus) {
                setStyle(CardInfoHolder.STYLE_BONUS)
            }

            setItemListener(object : ItemListener<CardInfo, AsyncItemHolder<CardInfo>> {
                override fun onItemExposed(holder: AsyncItemHolder<CardInfo>) {
                }

                // A click on the inner card counts as a click on this bundle item
                override fun onItemClicked(holder: AsyncItemHolder<CardInfo>) {
                    this@CoinSubscribeCardHolder.dispatchItemClick()
                }
            })
        }
    }

    override fun onSkinChanged() {
        super.onSkinChanged()
        recycleCard()
    }

    override fun onBindData(content: View, mixingAreaVo: RechargeMixingAreaVo) {
        // The card data comes from the holder's own data, not from the mixingAreaVo argument. A
        // null data or newBonus is passed on as null.
        cardHolder?.setData(data?.newBonus)
    }
}
