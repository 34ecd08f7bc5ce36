/*
 * Shows a read-end card for a book's team add-chapter reward: up to three participant avatars, a
 * countdown, a tip title and the author. initView styles the views and wires listeners, and
 * bindData fills them from the data's teamAddMores. That value is replaced from two sources: the
 * activity-scoped BookDetailViewModel LiveData, and a fresh 90022 request sent when the countdown
 * ends. Each replacement is followed by refresh().
 */
package com.tormelin.readEnd

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewStub
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tormelin.welfare.data.BaseData
import com.tormelin.beandata.book.TeamAddMore
import com.tormelin.beandata.book.TeamAddMoreWap
import com.tormelin.beandata.readend.Response145
import com.tormelin.common.ViewStubHolder
import com.tormelin.commonlib.common.BaseActivity
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.commonlib.common.ResourceUtil
import com.tormelin.commonlib.common.ToastUtil
import com.tormelin.commonlib.utils.LogUtils
import com.tormelin.commonlib.view.UserHeadView
import com.tormelin.extend.HttpCallback
import com.tormelin.extend.HttpHelper
import com.tormelin.reader.activity.RewardChapterActivity
import com.tormelin.reader.viewmodel.BookDetailViewModel
import dimen.DimenUtil
import reader.changdu.com.reader.R
import reader.changdu.com.reader.databinding.ReadEndAddChapterGroupLayoutBinding
import request.RequestBuilder
import java.lang.ref.WeakReference

/**
 * bookId is sent with every reward request and passed to RewardChapterActivity when the card is
 * tapped.
 */
class AddChapterRewardViewHolder(private val stub: ViewStub,private val bookId: String) :
    ViewStubHolder<Response145>(stub) {

    private lateinit var binding: ReadEndAddChapterGroupLayoutBinding
    private lateinit var activity: BaseActivity

    /**
     * Avatar slots in display order, where slot i shows headImgList[i]. It is assigned in
     * initView, so calling bindData before initView throws UninitializedPropertyAccessException.
     */
    private lateinit var headers: Array<UserHeadView>
    /**
     * Defaults to the shared client. requestTeamAddMore reads it when each request is built, so a
     * replacement takes effect on the next countdown end.
     */
    var httpHelper: HttpHelper = HttpHelper.client

    private fun requestTeamAddMore() {
        val b = RequestBuilder()
        b.add("BookId", bookId)
        // Source is sent only when teamAddMores exists. It is 0 when the avatar list is present
        // but empty, and 1 when the list has entries or is null.
        data?.teamAddMores?.let {
            b.add("Source", if (it.headImgList?.isEmpty() == true) 0 else 1)
        }
        val protocol: String = b.buildUrl(90022)
        // The callback holds this holder only weakly, so a pending response does not keep a
        // discarded card alive, and a response that arrives after collection is ignored.
        val weakReference = WeakReference<AddChapterRewardViewHolder>(this)

        httpHelper.newBuilder().setTargetClass(TeamAddMoreWap::class.java).setUrl(protocol)
            .setRequestCode(90022).setForceRefresh(true)
            .setCallback(TeamAddMoreCallback(weakReference)).request()
    }

    override fun bindData(dataView: View?, data: Response145?) {
        // Nothing is bound when teamAddMores is null, which matches the shouldShow check. A
        // remainingTime of 90 starts a 90000 ms countdown.
        data?.teamAddMores?.let { result ->
            for (i in headers.indices) {
                val userHeadView = headers[i]
                // Slots past the end of the list are hidden. With two avatars, slots 0 and 1 show
                // and slot 2 is gone; a null list hides all three.
                if ((result.headImgList?.size ?: 0) <= i) {
                    userHeadView.visibility = View.GONE
                } else {
                    userHeadView.visibility = View.VISIBLE
                    userHeadView.setHeadUrl(result.headImgList!![i]?.headImgUrl)
                    userHeadView.showHeadFrame(true, result.headImgList!![i]?.headFrameImg)
                }
            }
            // remainingTime is in seconds
            binding.rewardRemainTime.start(result.remainingTime * 1000L)
            binding.addChapterTitle.text = result.teamAddMoreTip
            binding.authorTv.text = result.author

        }
    }

    override fun shouldShow(data: Response145?): Boolean {
        return data?.teamAddMores != null
    }

    override fun initView(mainView: View?) {
        if (mainView == null)
            return
        // The inflated view's context must be a BaseActivity, or this cast throws
        // ClassCastException. The activity is then the ViewModel owner, the LiveData lifecycle
        // owner and the launcher for RewardChapterActivity.
        activity = mainView.context as BaseActivity
        binding = ReadEndAddChapterGroupLayoutBinding.bind(mainView!!)

        // Backgrounds are built in code: stroked rounded outlines for the author label and button,
        // a horizontal two-colour gradient behind the reward area, and a white rounded card.
        binding.authorLabel.background =
            DrawableUtils.createStrokeDrawable(
                binding.authorLabel.context, 0,
                Color.parseColor("#999999"),
                DimenUtil.dpToPx(1f),
                DimenUtil.dpToPx(3f)
            )

        binding.addChapterBtn.background =
            DrawableUtils.createStrokeDrawable(
                binding.addChapterBtn.context, 0,
                Color.parseColor("#E5E5E5"),
                DimenUtil.dpToPx(1f),
                DimenUtil.dpToPx(11f)
            )

        binding.rewardBgView.background =
            DrawableUtils.createGradientDrawable(
                binding.rewardBgView.context, intArrayOf(
                    Color.parseColor("#FFFDF5"),
                    Color.parseColor("#FFFAFA")
                ),
                GradientDrawable.Orientation.RIGHT_LEFT,
                0,
                0,
                DimenUtil.dpToPx(6f)
            )

        binding.root.background = DrawableUtils.createRoundDrawable(binding.root.context, Color.WHITE, DimenUtil.dpToPx(17f))

        headers = arrayOf(binding.header1, binding.header2, binding.header3)

        // When the countdown reaches zero, the reward state is fetched again. A handled response
        // stores the new teamAddMores and calls refresh.
        binding.rewardRemainTime.setOnCountdownEndListener {
            requestTeamAddMore()
        }

        binding.root.setOnClickListener {
            RewardChapterActivity.startForResult(activity, bookId, "readBookReward")
        }

        // Because the ViewModel is scoped to the activity, team data posted elsewhere in the same
        // activity reaches this card. Observation stops when the activity is destroyed.
        val liveData = ViewModelProvider(activity).get(BookDetailViewModel::class.java).getTeamAddMoreLiveData()
        liveData.observe(activity,object :Observer<TeamAddMore>{
            override fun onChanged(value: TeamAddMore) {
                // If no data is held yet, the safe call skips the assignment, but refresh still
                // runs.
                this@AddChapterRewardViewHolder.data?.teamAddMores = value
                this@AddChapterRewardViewHolder.refresh()
            }

        })
    }

    /**
     * A nested, non-inner class, so it reaches the holder only through the WeakReference.
     */
    class TeamAddMoreCallback(private val reference: WeakReference<AddChapterRewardViewHolder>) :
        HttpCallback<BaseData<TeamAddMoreWap>>() {
        override fun onPulled(ndData: BaseData<TeamAddMoreWap>) {
            // Only StatusCode 10000 is processed; responses with any other code are dropped
            // silently.
            if (ndData.StatusCode == 10000) {
                try {
                    // A null body, or a holder with null data, throws inside the try and is logged
                    // rather than crashing.
                    val result = ndData.get()!!.teamAddMores
                    val holder = reference.get()
                    if (result != null && holder != null) {
                        holder.data!!.teamAddMores = result
                        holder.refresh()
                    }
                } catch (e: Exception) {
                    LogUtils.logException(e)
                }
            }
        }

        /**
         * A failure only shows a toast. Nothing here retries, so the card keeps its old data until
         * the LiveData or a later request updates it.
         */
        override fun onError(errorCode: Int, t: Throwable?) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.network_error))
        }
    }
}
