/*
 * Drives the read-end title bar bound to an existing root view, switching between a shelf mode
 * (shelf and share buttons) and a title mode (book name and change button). state records the
 * current mode so repeated calls do nothing, and the constructor ends in shelf mode. Share
 * visibility follows showShare, which setShareData sets from whether a share link exists. The back
 * button finishes the hosting activity, change calls back through TitleViewCallBack, and the shelf
 * button sets the AppSettings flag and opens MainActivity.
 */
package com.tormelin.readEnd

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import com.tormelin.beandata.readend.Response145
import com.tormelin.common.ViewBuilder
import com.tormelin.commonlib.common.DrawableUtils
import com.tormelin.commonlib.utils.AppSettings
import com.tormelin.reader.activity.MainActivity
import com.tormelin.reader.share.native.NativeShare
import util.DensityUtil
import reader.changdu.com.reader.databinding.ReadEndTitleLayoutBinding

class ReadEndTitleView(
    activity: Activity,
    root: View,
    viewCallBack: TitleViewCallBack
) {
    val activity: Activity = activity
    val root: View = root
    val viewCallBack: TitleViewCallBack = viewCallBack
    private val binding: ReadEndTitleLayoutBinding = ReadEndTitleLayoutBinding.bind(root)
    /**
     * Starts true, so the share button shows in shelf mode until setShareData reports an empty
     * link.
     */
    private var showShare = true
    private var background: Drawable

    private var shareData: Response145? = null

    private var state = 0 // 0 初始值 1 书城模式 2 正常模式

    init {
        // Kept as a field so setBackgroundAlpha changes this same drawable.
        background = DrawableUtils.createRoundRect(activity, Color.WHITE, 0)
        showShare = true
        ViewBuilder.ViewBinder
            .of(activity)
            .statusBarView(binding.titleBarStatus.id)
            .build()

        binding.root.background = background
        binding.changeTv.background =
            DrawableUtils.createRoundRect(activity, Color.parseColor("#fff4f4"), DensityUtil.dp2px(12f))
        binding.backImg.setOnClickListener(this::onBackClick)
        binding.changeTv.setOnClickListener(this::onChangeClick)
        binding.toShelf.setOnClickListener(this::onShelfClick)
        binding.toShare.setOnClickListener(this::onShareClick)
        showShelfMode()
    }

    private fun onBackClick(view: View) {
        if (view.context is Activity) {
            (view.context as Activity).finish()
        }
    }

    private fun onChangeClick(view: View) {
        viewCallBack.onChange()
    }

    private fun onShelfClick(view: View) {
        AppSettings.getInstance().isShowShelf = true
        MainActivity.launch(activity)
    }

    /**
     * Shares shareLink as plain text; before setShareData the text is null.
     */
    private fun onShareClick(view: View) {
        NativeShare
            .from(activity)
            .setContentType("text/plain")
            .setText(shareData?.shareLink)
            .build()
            .share()
    }

    fun setBookInfo(dto: Response145.EndChapterBookInfoDto?) {
        // A null book hides the name; a non-null one only sets the text, leaving visibility to the
        // current mode.
        if (dto == null) {
            binding.bookName.visibility = View.GONE
            return
        }
        binding.bookName.setText(dto.title)
    }

    fun showShelfMode() {
        if (state == 1) return;
        state = 1

        binding.bookName.visibility = View.GONE
        binding.changeTv.visibility = View.GONE
        binding.toShelf.visibility = View.VISIBLE
        // This only turns the share button on; when showShare is false, the button stays as
        // showTitleMode or setShareData left it.
        if (showShare) {
            binding.toShare.visibility = View.VISIBLE
        }
    }

    fun showTitleMode() {
        if (state == 2) return;
        state = 2

        binding.bookName.visibility = View.VISIBLE
        binding.changeTv.visibility = View.VISIBLE
        binding.toShelf.visibility = View.GONE
        binding.toShare.visibility = View.GONE
    }

    fun setShareData(h: Response145?) {
        shareData = h
        showShare = false
        if (!TextUtils.isEmpty(h?.shareLink)) {
            showShare = true
        }
        // In title mode the button stays hidden, and the new showShare takes effect when
        // showShelfMode next runs.
        if (state == 1) {
            binding.toShare.visibility = if (showShare) View.VISIBLE else View.GONE
        }
    }

    fun setBackgroundAlpha(f: Float) {
        // Maps 0..1 to the drawable's 0..255 alpha by truncation, e.g. 0.5 gives 127.
        background.alpha = (f * 255).toInt()
    }
}
