/*
 * Shows a bottom-sheet-style pop that offers either a watch-ad action with a cooldown or, when
 * popType is 1, a browse-for-reward task, and lets callers show it or refresh it in place. The
 * view holder binds the pop data to views, opens the button's link on click, and tracks
 * pause/resume to learn when the user comes back. In ad mode, an AdvertiseManager listener
 * registered on pause triggers a countdown that paints a grey cooldown overlay on the button and
 * blocks clicks while it runs. In reward mode, returning after at least browsingSeconds sends
 * request 1037, and its reply either replaces the pop data or dismisses the dialog.
 */
package com.tormelin.bookread.text

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tormelin.advertise.AdvertiseConfig
import com.tormelin.advertise.app.AdvertiseManager
import com.tormelin.advertise.app.AdvertiseTimer
import com.tormelin.analytics.AdAnalytics
import com.tormelin.analytics.AnalyticsSource
import com.tormelin.analytics.ElementAnalytics
import com.tormelin.welfare.data.BaseData
import com.tormelin.bookread.R
import com.tormelin.bookread.databinding.PopWatchAdUnloadBinding
import com.tormelin.common.AppConfigHolder
import com.tormelin.commonlib.common.ToastUtil
import com.tormelin.commonlib.common.ActionRouter
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.commonlib.common.ResourceUtil
import com.tormelin.commonlib.taghandler.ImageTagSpan
import com.tormelin.content.response.HalfScreenExtraAdPopVo
import com.tormelin.content.response.Response_1037
import com.tormelin.extend.HttpCallback
import com.tormelin.extend.HttpHelper
import com.tormelin.frame.DeviceUtils
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder
import com.tormelin.frame.dialogfragment.DialogFragmentHelper
import com.tormelin.frame.inflate.DialogViewHolder
import viewutils.ViewVisibilityUtils
import request.RequestBuilder
import java.lang.ref.WeakReference

/**
 * Fragment shell only; all binding, click handling and timing live in the nested view holder that
 * the companion's builder creates.
 */
class WatchADUnlockReadDialog : BaseDialogFragmentWithViewHolder<HalfScreenExtraAdPopVo, WatchADUnlockReadDialog.WatchADUnlockReadDialogViewHolder>() {

    /**
     * bookId and chapterId are held only to be sent with the browse-complete request.
     */
    class WatchADUnlockReadDialogViewHolder(
        activity: Activity,
        val bookId: String?,
        val chapterId: String?
    ) : DialogViewHolder<HalfScreenExtraAdPopVo>(activity, R.layout.pop_watch_ad_unload),
        View.OnClickListener {
        var binding: PopWatchAdUnloadBinding? = null
        /**
         * Grey overlay clipped from the right, layered over the red gradient; level 0 hides it and
         * PROGRESS_MAX shows it in full, so a non-zero level means the cooldown is running.
         */
        private var progressDrawable: ClipDrawable? = null
        /**
         * Set on every button click that reaches the link; cleared on a later resume, but only for
         * the reward pop.
         */
        var awaitingAd: Boolean = false
        /**
         * Wall-clock time of the last onPause, 0 until the first pause.
         */
        private var pageShownTime: Long = 0L
        var countdownAnimator: ValueAnimator? = null

        private val PROGRESS_MAX = 10000
        /**
         * Read once when the holder is built, so later config changes do not affect an open
         * dialog; a config value of 30 gives 30000 ms.
         */
        private var freezeTime = AppConfigHolder.getInstance().config.watchAdFreezeTime * 1000

        /**
         * Registered in onPause and removed in onResume or onDestroy, so ad updates start the
         * cooldown only while the page is in the background.
         */
        private val countdownCallback = object : AdvertiseManager.AdListener {
            override fun onAdUpdate() {
                startCountdown()
            }
        }

        val isRewardPop: Boolean
            get() = data?.popType == 1

        override fun bindView(view: View?, vo: HalfScreenExtraAdPopVo?) {
            if (vo == null) {
                return
            }
            // binding is assigned at the end of initView, so data bound before initView has run is
            // dropped.
            val binding = binding?: return
            binding.title.text = vo.title
            binding.subTitle.text = vo.subTitle
            binding.contentTv.text = vo.content
            val btnText = vo.btnText

            // The icon depends on the mode, and its bounds are set here because the image span
            // draws it at the given size; alpha 224 dims it when isReading is false.
            val btnIcon = if (isRewardPop){
                ResourceUtil.getDrawable(R.drawable.browse_third_page_icon).mutate().apply {
                    if (!isReading) this.alpha = 224
                    setBounds(0, 0, DeviceUtils.dpToPx(15f),  DeviceUtils.dpToPx(15f))
                }
            }else {
                ResourceUtil.getDrawable(R.drawable.watch_ad_btn_icon).mutate().apply {
                    if (!isReading) this.alpha = 224
                    setBounds(0, 0, DeviceUtils.dpToPx(18f), DeviceUtils.dpToPx(13f))
                }
            }
            bindButtonText(btnText, btnIcon, vo.tip)

            // A reward pop never shows the cooldown, so any leftover overlay from earlier data is
            // cleared.
            if (isRewardPop){
                progressDrawable?.level = 0
            }

        }

        /**
         * @param btnText   内容
         * @param btnDrawable  图标
         * @param tip tip
         */
        private fun bindButtonText(btnText: String, btnDrawable: Drawable, tip: String?) {
            // The placeholder is exactly 10 characters, so the image span over 0..10 replaces it
            // whole, and the two trailing spaces separate the icon from btnText.
            val imageHolderLeft = "<left_img>"
            val where = SpannableString("$imageHolderLeft  ")
            val span1 = ImageTagSpan(btnDrawable)
            span1.setMargin(DeviceUtils.dpToPx(1.0f))
            where.setSpan(span1, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val span = SpannableStringBuilder()
            span.append(where)
            span.append(btnText)

            // An empty or null tip hides the bottom tip and lets the button text grow from 15 to
            // 16.
            val isHideTip = tip.isNullOrEmpty()
            binding?.bottomTip?.run {
                ViewVisibilityUtils.setVisible(this, !isHideTip)
            }

            val textSize = if (isHideTip) R.dimen.text_size_16 else R.dimen.text_size_15
            binding?.btnView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimension(textSize).toFloat())

            if (!isHideTip) {
                binding?.bottomTip?.text = tip
            }

            binding?.btnView?.text = span
        }

        /**
         * Colours switch on isReading (light when true, dark when false); the click listeners are
         * attached here, so clicks work only after this has run.
         */
        override fun initView(view: View) {
            val binding = PopWatchAdUnloadBinding.bind(view)

            val bgDrawable = DrawableUtils.createRoundDrawable(getContext(), if (isReading) Color.WHITE else Color.parseColor("#252525"), DeviceUtils.dpToPx(20f))
            binding.bgView.background = bgDrawable

            val progressBgColor = DrawableUtils.createCornerGradient(getContext(), (if (isReading) intArrayOf(Color.parseColor("#d8d8d8")) else intArrayOf(Color.parseColor("#787878"))), GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, DeviceUtils.dpToPx(37f))
            progressDrawable = ClipDrawable(progressBgColor, Gravity.RIGHT, ClipDrawable.HORIZONTAL).apply {
                level = 0
            }

            val arr = if (isReading)
                intArrayOf(Color.parseColor("#f52e69"), Color.parseColor("#ff2120"))
            else
                intArrayOf(Color.parseColor("#931c3f"), Color.parseColor("#991413"))

            val oval = DrawableUtils.createGradientDrawable(getContext(), arr, GradientDrawable.Orientation.TL_BR).apply {
                cornerRadius = DeviceUtils.dpToPx(37f).toFloat()
            }

            // Layer order matters: the gradient is drawn first and the clip overlay on top of it,
            // so the overlay greys out part of the button.
            val layerDrawable = LayerDrawable(arrayOf<Drawable>(oval, progressDrawable!!))
            binding.bgBtn.background = layerDrawable

            binding.btnView.setOnClickListener(this)
            binding.close.setOnClickListener(this)

            val closeIcon = ResourceUtil.getTintedDrawable(Color.parseColor(if (isReading) "#cccccc" else "#505050"), R.drawable.close_icon_square)
            binding.close.setImageDrawable(closeIcon)

            binding.subTitle.setTextColor(Color.parseColor(if (isReading) "#999999" else "#61ffffff"))
            binding.btnView.setTextColor(if (isReading) Color.WHITE else Color.parseColor("#deffffff"))
            binding.title.setTextColor(if (isReading) Color.parseColor("#333333") else Color.parseColor("#deffffff"))
            binding.bottomTip.setTextColor(Color.parseColor(if (isReading) "#ccffffff" else "#7affffff"))

            this.binding = binding
        }

        /**
         * Removes the listener and stops any running animator, so no callback or animation frame
         * reaches the holder after it is destroyed.
         */
        override fun onDestroy() {
            super.onDestroy()
            AdvertiseManager.unregisterListener(countdownCallback)
            onCountdownTick()
            cancelAnimation()
        }

        /**
         * Leaving the page, for example to watch the ad or open the browse link, starts listening
         * for ad updates and stamps the time.
         */
        override fun onPause() {
            super.onPause()
            AdvertiseManager.registerListener(countdownCallback)
            pageShownTime = System.currentTimeMillis()
        }

        /**
         * Resuming less than 1 s after the pause is treated as a brief interruption: the listener
         * stays registered and awaitingAd is kept.
         */
        override fun onResume() {
            super.onResume()
            val elapsedTime = System.currentTimeMillis() - pageShownTime
            if (elapsedTime < 1000L) return

            AdvertiseManager.unregisterListener(countdownCallback)

            // pageShownTime > 0 rules out a resume with no earlier pause; with browsingSeconds 15,
            // the page must have been away more than 15000 ms.
            if (isRewardPop && awaitingAd) {
                awaitingAd = false
                // browsingSeconds 以秒为单位
                if (pageShownTime > 0L && elapsedTime > (data?.browsingSeconds ?: 0) * 1000L) {
                    reportBrowseTaskComplete()
                }
            }
        }

        /**
         * Reward pops report a sensors exposure event; ad pops report ad exposure tied to the root
         * view and the button action.
         */
        override fun onExposure() {
            if (data?.popType == 1){
                reportSensorsEvent(true)
            }else{
                AdAnalytics.reportAdExposureFromView(binding?.root, data?.btnNdaction)
            }

        }

        /**
         * The link comes from btnNdaction, and a click without it does nothing.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.btn_view -> {
                    val link = data?.btnNdaction?: return

                    if (!isRewardPop){
                        // In ad mode, any non-zero overlay level means the cooldown is still
                        // running, so a toast is shown instead of opening the link.
                        if ((progressDrawable?.level?: 0) > 0) {
                            ToastUtil.show(ResourceUtil.getString(R.string.watch_freezing_toast))
                            return
                        }
                    }else{
                        reportSensorsEvent(false)
                    }
                    // awaitingAd is set before navigating, so the resume that follows the opened
                    // page can check it.
                    awaitingAd = true
                    AdvertiseConfig.cacheEnabled = true
                    ActionRouter.openUrlFromView(v, link)
                }

                R.id.close -> {
                    dismiss()
                }
                else -> {}
            }
        }

        fun setProgress(level: Int) {
            if (progressDrawable != null) {
                progressDrawable!!.level = level
            }
        }

        /**
         * 广告回调后开始冷却倒计时
         */
        fun startCountdown() {
            if (getCurrentData() == null) return
            if (isRewardPop) return
            // The cooldown is measured from AdvertiseTimer.startElapsedTime on the elapsedRealtime
            // clock; with a freeze of 30000 ms and 10000 ms passed, the remaining time is 20000
            // ms.
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val timePassed = elapsedRealtime - AdvertiseTimer.startElapsedTime
            if (timePassed < freezeTime) {
                val remaining = (freezeTime - timePassed).toInt()
                // Any earlier animator is cancelled first, so two animators never write the level
                // at once.
                countdownAnimator?.cancel()
                // The animator counts the remaining milliseconds down to 0 in real time; each
                // frame converts the value to an overlay level.
                val renewAnimator = ValueAnimator.ofInt(remaining, 0).apply {
                    addUpdateListener { updateCountdown((it.animatedValue as Int).toLong()) }
                    duration = remaining.toLong()
                }
                renewAnimator.start()
                countdownAnimator = renewAnimator
            }
        }

        /**
         * Holds the holder weakly, so a reply that arrives after the holder has been collected is
         * dropped.
         */
        private class BrowseTaskCallback(private val reference: WeakReference<WatchADUnlockReadDialogViewHolder>) : HttpCallback<BaseData<Response_1037>>() {
            override fun onPulled(baseData: BaseData<Response_1037>) {
                // A reply without a body is ignored; otherwise its Description is shown as a
                // toast.
                val data = baseData.get() ?: return
                ToastUtil.showMessage(baseData.Description)
                if (baseData.isSuccess && data.rewardType == 1) {
                    data.rewardChapterIds?.let { rewardedChapters ->
                        val chapterArr = rewardedChapters.split(",".toRegex()).toTypedArray()
                    }
                }
                // When the server sends no follow-up pop, the dialog is dismissed; otherwise the
                // new pop data is bound into the same dialog.
                val popData = data.extraAdPop
                if (popData == null) {
                    reference.get()?.dismiss()
                } else {
                    reference.get()?.updateData(data.extraAdPop)
                }
            }

            override fun onError(errorCode: Int, e: Throwable?) {}
        }

        /**
         *
         * @param timePassed 剩余冷却时间（毫秒）
         */
        private fun updateCountdown(timePassed: Long) {
            // Does nothing if the holder has no view.
            if (rootView == null) return
            if (timePassed <= 0L) {
                progressDrawable!!.level = 0
                onCountdownFinished()
            } else {
                // Level is proportional to the time left: 20000 ms of a 30000 ms freeze gives
                // 20000 * 10000 / 30000 = 6666, and 0 clears the overlay.
                val progress = (timePassed * PROGRESS_MAX / freezeTime).toInt()
                progressDrawable!!.level = progress
                onCountdownTick()
            }
        }

        private fun onCountdownTick() {}
        private fun onCountdownFinished() {}
        /**
         * Nulls the field after cancelling, so a later startCountdown begins from a clean state.
         */
        private fun cancelAnimation() {
            countdownAnimator?.cancel()
            countdownAnimator = null
        }


        /**
         * Sends the book, chapter and the pop's extraParam as request 1037; the reply is handled
         * by BrowseTaskCallback.
         */
        private fun reportBrowseTaskComplete() {
            val requestBuilder = RequestBuilder()
            requestBuilder.put("bookId", bookId)
            requestBuilder.put("chapterId", chapterId)
            requestBuilder.put("extraParam", data?.extraParam)
            val url = requestBuilder.build(1037)
            val reference = WeakReference<WatchADUnlockReadDialogViewHolder>(this)
            HttpHelper.client.newBuilder().requestType(Response_1037::class.java).setId(1037).setUrl(url).setEnabled(true)
                .setCallback(BrowseTaskCallback(reference)).execute()
        }

        /**
         * The isExposure flag separates the exposure event (true) from the click event (false)
         * under the same source.
         */
        private fun reportSensorsEvent(isExposure: Boolean) {
            ElementAnalytics.trackElementEvent(getContext(), AnalyticsSource.WATCH_AD_UNLOCK.value, data?.sensorsData, null, null, isExposure)
        }
    }

    companion object {
        private const val TAG_WATCH_AD = "watch_ad_to_unlock_tag"

        /**
         * Called with null vo to close an open pop, or with data to open it or refresh it in
         * place.
         */
        @JvmStatic
        fun showOrRefresh(activity: FragmentActivity?, vo: HalfScreenExtraAdPopVo?, bookId: String?, chapterId: String?){
            if (DeviceUtils.isActivityDestroyed(activity)) return
            //判断弹框是否显示
            val dialog = activity?.supportFragmentManager?.findFragmentByTag(TAG_WATCH_AD)
            // An existing dialog is found by its tag and reused; a null vo dismisses it, allowing
            // state loss, so this also works after state has been saved.
            if (dialog is WatchADUnlockReadDialog){
                if (vo == null) {
                    dialog.dismissAllowingStateLoss()
                    return
                }
                dialog.getViewHolder()?.updateData(vo)
                dialog.getViewHolder()?.refresh()
            } else {
                // With no dialog showing, a null vo shows nothing; otherwise a new dialog is
                // created under the tag that later calls look up.
                vo?: return
                DialogFragmentHelper.showPos(
                    activity,
                    object : DialogFragmentHelper.Builder<HalfScreenExtraAdPopVo, WatchADUnlockReadDialogViewHolder>() {
                        override fun createDialog() = WatchADUnlockReadDialog()
                        override fun createViewHolder(activity: Activity) =
                            WatchADUnlockReadDialogViewHolder(activity, bookId, chapterId)
                        override fun getData() = vo
                    },
                    TAG_WATCH_AD
                )
            }
        }
    }
}
