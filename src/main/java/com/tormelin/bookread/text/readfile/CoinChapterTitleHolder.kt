/*
 * A title row in the coin bundle list: it binds the title layout when its view is created and, on
 * each bind, shows the title of the bundle group it is given. It does not respond to clicks.
 */
package com.tormelin.bookread.text.readfile

import android.view.View
import com.tormelin.analytics.TrackingCallback
import com.tormelin.beandata.shop.RechargeMixingAreaVo
import com.tormelin.bookread.databinding.LayoutChapterTitleLayoutBinding
import com.tormelin.pay.shop.PayCoinBundleData

class CoinChapterTitleHolder : PayCoinBundleAdapter.ItemHolder(null), TrackingCallback {
    private var titleBinding: LayoutChapterTitleLayoutBinding? = null

    private fun refreshTitle() {
    }

    override fun onViewCreated(itemView: View) {
        super.onViewCreated(itemView)

        titleBinding = LayoutChapterTitleLayoutBinding.bind(itemView)

        refreshTitle()
    }

    override fun onSkinChanged() {
        super.onSkinChanged()
        refreshTitle()
    }

    override fun onBindData(content: View, mixingAreaVo: RechargeMixingAreaVo) {
        titleBinding?.let {
            // Data that is not a PayCoinBundleData ends the bind here, and the title text stays as
            // it was.
            val bundleData = mixingAreaVo as? PayCoinBundleData ?: return

            it.titleTv.text = bundleData.groupData?.title
        }
    }

    override fun isItemClickable(): Boolean {
        return false
    }
}
