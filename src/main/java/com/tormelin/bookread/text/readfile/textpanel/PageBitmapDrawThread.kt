/*
 * Renders one text page into a shared bitmap canvas in two phases and keeps that work restartable.
 * setPage or the posted refreshTask calls requestDraw, which takes this instance off the
 * DrawExecutor and queues it again. execute then runs on a worker thread, drawing background,
 * text, overlay and the chapter preview shade into the executor's canvas. postDraw then moves to
 * the activity's thread, where drawPage copies the result into the BitmapCanvas and invalidates
 * the current page. The volatile cancelled flag is set by cancelDraw, cleared by requestDraw and
 * checked between stages on both threads, and the landscape flag lives in the companion object,
 * shared by all instances.
 */
package com.tormelin.bookread.text.readfile.textpanel

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.tormelin.analytics.AnalyticsReporter
import com.tormelin.bookread.common.BitmapUtils
import com.tormelin.bookread.common.PageTurnHelper
import com.tormelin.bookread.text.PageBackground
import com.tormelin.bookread.text.readfile.ContentBox
import com.tormelin.bookread.text.textpanel.LayoutElement
import com.tormelin.bookread.text.textpanel.TextPage
import com.tormelin.bookread.text.warehouse.BitmapPool
import com.tormelin.bookread.text.warehouse.DrawExecutor
import com.tormelin.bookread.text.warehouse.TextPaintStyle
import com.tormelin.changdulib.LogHelper
import com.tormelin.common.data.Cancellable
import com.tormelin.frame.ThreadHelper
import com.tormelin.frame.activity.ActivityTimerTask
import java.lang.ref.WeakReference
import kotlin.math.max

class PageBitmapDrawThread(
    val activity: Activity,
    private val bitmapHolder: BitmapPool,
    private var canvas: BitmapCanvas?,
    private val drawExecutor: DrawExecutor
) : DrawExecutor.DrawTask,
    Cancellable {
    var page: TextPage? = null
        private set
    /**
     * Written on the activity thread by cancelDraw and requestDraw and read on the worker thread
     * during execute, so it is volatile.
     */
    @Volatile
    private var cancelled = false
    /**
     * Reused by drawPreview for the shaded rectangle, so no new Rect is made on each draw.
     */
    private val drawRect = Rect()

    /**
     * Posted by setPage and restartRefresh; each run queues this task again through requestDraw.
     */
    private val refreshTask = object : ActivityTimerTask() {
        override fun onExecute() {
            requestDraw()
        }
    }


    private val paintWrapper = TextPaintStyle()

    @WorkerThread
    private fun drawContent(
        aPageBitmap: TextPage?,
        aCanvas: Canvas,
        cancellable: Cancellable?,
        paint: Paint
    ) {
        if (DEBUG) {
            StringBuilder().append("drawContent=========== aPageBitmap")
                .append(aPageBitmap)
                .append(",holder:").append(bitmapHolder)
        }
        if (aPageBitmap == null) return
        val layout = aPageBitmap.renderer ?: return

        // 横屏
        if (isLandscape) {
            // Moving the origin to the bottom-left and rotating by -90 degrees lets the layout
            // draw in portrait coordinates, with its x axis running up the bitmap.
            aCanvas.translate(0f, aCanvas.height.toFloat())
            aCanvas.rotate(-90f)
        }

        // Cancellation is checked between each stage, so a request that has been replaced stops at
        // the next boundary instead of finishing the page.
        if (cancellable?.isCancelled == true) return
        layout.drawBackground(aCanvas)
        if (cancellable?.isCancelled == true) return
        layout.drawText(
            aCanvas,
            paint,
            cancellable
        )
        if (cancellable?.isCancelled == true) return

        layout.drawOverlay(aPageBitmap, aCanvas)

        if (cancellable?.isCancelled == true) return

        drawPreview(aPageBitmap, aCanvas, paint)
    }


    /**
     * Runs on the activity thread through postDraw. It drops a result whose pageId no longer
     * matches the current page, and stops once release has cleared the canvas. The target is
     * cleared first. If the executor's bitmap is not available, the content is drawn straight into
     * the BitmapCanvas; otherwise the worker's bitmap is copied at the origin.
     */
    private fun drawPage(aPageBitmap: TextPage?) {
        if (aPageBitmap == null) return

        val bookPage = page ?: return

        if (aPageBitmap.pageId != bookPage.pageId) return

        val bitmapCanvas = this.canvas ?: return

        bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR)

        val bitmap = drawExecutor.bitmap
        if (!BitmapUtils.isAvailable(bitmap)) {
            val margin = paintWrapper.paint
            val saveCount = bitmapCanvas.save()
            try {
                drawContent(aPageBitmap, bitmapCanvas, this, margin)
            } finally {
                bitmapCanvas.restoreToCount(saveCount)
            }
        } else {
            bitmapCanvas.drawBitmap(bitmap, 0f, 0f, paintWrapper.paint)
        }

        // Marks the pool as holding new content before the current page's invalidate handle is
        // asked to redraw.
        bitmapHolder.dirty = true

        val firstPage = bitmapHolder.currentPage()
        firstPage?.invalidate?.run {
            if (DEBUG) {
                StringBuilder().append("onPageInvalidate=========== aPageBitmap")
                    .append(firstPage).append(",holder:").append(bitmapHolder)
            }
            this.invalidatePage()
        }
    }

    /**
     * Shades the bottom band of a page that has at least three paragraphs when the chapter has a
     * preview. The band ends at contentBottom, the larger of the last paragraph's contentHeight
     * and the penultimate one's contentHeight plus spacingAfter. It starts baseHeight above that,
     * but never above the first paragraph's contentHeight: with top 40, contentBottom 900 and
     * baseHeight 200, it spans y 700 to 900.
     */
    @WorkerThread
    private fun drawPreview(aPageBitmap: TextPage?, aCanvas: Canvas, paint: Paint) {
        if (aPageBitmap == null) return
        val paragraphs = aPageBitmap.paragraphs ?: return

        if (paragraphs.size < 3) return

        val chapterInfo = aPageBitmap.chapterInfo ?: return
        if (!chapterInfo.hasPreview()) return

        val firstPara = paragraphs.first()
        val lastPara = paragraphs.last()
        if (firstPara === lastPara) return

        val top = firstPara.contentHeight.toInt()
        val penultimatePara = paragraphs[paragraphs.size - 2]
        val contentBottom = max(
            lastPara.contentHeight.toDouble(),
            (penultimatePara?.let { it.contentHeight + it.spacingAfter } ?: 0f).toDouble()
        ).toInt()

        val startY = max(
            (contentBottom - PageBackground.baseHeight).toDouble(),
            top.toDouble()
        ).toInt()

        val headerMargin = PageTurnHelper.getContentRect().left
        // Indexed assignment calls Rect.set(left, top, right, bottom). The rectangle is shifted
        // right by the content rect's left margin and the canvas is translated back by the same
        // amount, so the shade covers x 0 to bitmapWidth.
        drawRect[headerMargin, startY, aPageBitmap.bitmapWidth + headerMargin] = contentBottom

        aCanvas.save()
        aCanvas.translate(-headerMargin.toFloat(), 0f)
        try {
            PageBackground.getInstance().drawShaded(aCanvas, paint, drawRect)
        } catch (e: Throwable) {
            LogHelper.logException(e)
            AnalyticsReporter.reportTypesetException(e)
        } finally {
            aCanvas.restore()
        }
    }

    /**
     * Redraws each ContentBox that has a view straight onto the given canvas, each one inside its
     * own save and restore. With clip set, drawing is limited to the box's band, from its top down
     * by the view's height and across the page width, and the layout background is repainted there
     * first to cover the old pixels. An error in one box is swallowed and the loop goes on.
     * Afterwards the page's attachView, if there is one, is drawn on top.
     */
    @MainThread
    private fun drawViews(
        layoutPage: LayoutElement?,
        bitmapCanvas: BitmapCanvas?,
        clip: Boolean
    ) {
        if (layoutPage == null) return
        if (bitmapCanvas == null) return

        try {
            layoutPage.paragraphs?.takeIf { it.isNotEmpty() }?.forEach { paragraph ->
                val highlight = paragraph as? ContentBox ?: return@forEach
                val view = highlight.view ?: return@forEach
                bitmapCanvas.save()
                try {
                    if (clip) {
                        val offsetY = highlight.top
                        bitmapCanvas.clipRect(
                            Rect(
                                0,
                                offsetY.toInt(),
                                page!!.bitmapWidth,
                                (offsetY + view.height).toInt()
                            )
                        )
                        layoutPage.drawBackground(bitmapCanvas)
                    }
                    highlight.draw(bitmapCanvas, paintWrapper.paint)
                } catch (ignored: Throwable) {
                } finally {
                    bitmapCanvas.restore()
                }
            }
        } catch (e: Throwable) {
            LogHelper.logException(e)
        }

        // 绘制自定义View
        page!!.attachView?.run {
            draw(bitmapCanvas)
        }
    }

    /**
     * Guards drawViews with the pool's lock. tryLock does not wait, so if the lock is held this
     * call draws nothing and leaves pending alone. When it does run, the lock is released and
     * pending is set even if drawing threw.
     */
    fun drawViewsSafely(
        layoutPage: LayoutElement?,
        bitmapCanvas: BitmapCanvas?,
        clip: Boolean
    ) {
        if (layoutPage == null) return
        if (bitmapCanvas == null) return

        if (!bitmapHolder.lock.tryLock()) return

        try {
            drawViews(layoutPage, bitmapCanvas, clip)
        } catch (ignored: Throwable) {
        } finally {
            bitmapHolder.lock.unlock()
            bitmapHolder.pending = true
        }
    }

    /**
     * Moves the second phase to the activity thread. A cancel that arrives in between skips
     * drawPage, but onTaskFinished is still called on both paths, so the executor learns that this
     * run ended.
     */
    private fun postDraw(aPageBitmap: TextPage?) {
        ThreadHelper.postOnActivity(activity) {
            if (cancelled) {
                drawExecutor.onTaskFinished(this@PageBitmapDrawThread)
                return@postOnActivity
            }

            try {
                drawPage(aPageBitmap)
            } catch (e: Throwable) {
                LogHelper.logException(e)
                AnalyticsReporter.reportException(e)
            } finally {
                drawExecutor.onTaskFinished(this@PageBitmapDrawThread)
            }
        }
    }

    /**
     * Marks the current run as cancelled and takes this instance out of the executor's queue.
     */
    private fun cancelDraw() {
        cancelled = true
        drawExecutor.removeTask(this)
    }

    fun setPageAndDraw(aPage: TextPage?) {
        setPage(aPage, true)
    }

    /**
     * Replaces the page and sets the shared landscape flag when the page is wider than its usable
     * height, for example width 1920 against usableHeight 1080. refreshTask is posted at the front
     * of the activity queue in every case, and justError also queues a draw at once.
     */
    fun setPage(aPage: TextPage?, justError: Boolean = true) {
        // reset state.
        this.page = aPage

        isLandscape = aPage != null && aPage.bitmapWidth > aPage.usableHeight

        ThreadHelper.postAtFrontOnActivity(activity, refreshTask)
        if (justError) {
            requestDraw()
        }
    }

    override fun isCancelled(): Boolean {
        return cancelled
    }


    /**
     * First phase, on the worker thread. With no executor canvas it goes straight to postDraw, so
     * drawPage renders on the activity thread. Otherwise it renders into the executor canvas,
     * restoring its save count even if drawing throws, and ends the task without posting if it was
     * cancelled in the meantime.
     */
    @WorkerThread
    override fun execute() {
        val cacheBitmap = this.drawExecutor.canvas
        // requestDraw cancels, clears the flag and then re-adds the same instance.
        val aPage = page

        // Applies the shared paint style again before each render.
        resetPaint(paintWrapper)


        val currentThreadRef = WeakReference(
            this
        )

        if (cacheBitmap == null) {
            postDraw(aPage)
        } else {
            val margin = paintWrapper.paint
            val saveCount = cacheBitmap.save()
            try {
                drawContent(aPage, cacheBitmap, this, margin)
            } finally {
                cacheBitmap.restoreToCount(saveCount)
            }
            val drawingThread = currentThreadRef.get()
            if (this.cancelled) {
                drawExecutor.onTaskFinished(currentThreadRef.get())
                return
            }
            drawingThread ?: return
            postDraw(aPage)
        }
    }

    /**
     * Clearing the canvas makes any drawPage still posted return early, and cancelDraw stops
     * queued work.
     */
    fun release() {
        this.canvas = null
        cancelDraw()
    }

    /**
     * Changes the page without updating the landscape flag or scheduling a draw.
     */
    fun setPageSilently(aPage: TextPage?) {
        page = aPage
    }

    /**
     * Clears the pool's dirty mark, cancels current work and schedules refreshTask twice: once at
     * the front of the activity queue and again after REFRESH_DELAY, 50 ms.
     */
    fun restartRefresh() {
        bitmapHolder.dirty = false
        cancelDraw()
        ThreadHelper.postAtFrontOnActivity(activity, refreshTask)
        ThreadHelper.postDelayedOnActivity(activity, refreshTask, REFRESH_DELAY.toLong())
    }

    /**
     * Cancelling first removes any queued entry of this instance. The flag is then cleared before
     * it is added back, so the new run is not taken as cancelled.
     */
    private fun requestDraw() {
        cancelDraw()
        cancelled = false
        drawExecutor.addTask(this)
    }

    class BitmapCanvas : Canvas()


    companion object {
        private const val TAG = "PageBitmapDrawThread"
        private val DEBUG = false
        const val REFRESH_DELAY = 50
        /**
         * Shared by every instance; the last call to setPage or setLandscape decides its value.
         */
        private var isLandscape = false

        fun isLandscape() = isLandscape

        fun setLandscape(landscape: Boolean) {
            isLandscape = landscape
        }

        /**
         * Does nothing when the style is null.
         */
        @WorkerThread
        fun resetPaint(paintWrapper: TextPaintStyle?) {
            paintWrapper ?: return
            paintWrapper.apply()
        }
    }
}
