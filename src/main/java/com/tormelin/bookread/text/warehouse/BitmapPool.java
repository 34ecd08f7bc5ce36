package com.tormelin.bookread.text.warehouse;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.tormelin.bookread.lib.util.BitmapCounter;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.LayoutElement;
import com.tormelin.bookread.text.textpanel.TextPage;

/**
 * One page slot of the page view. It is bound to a laid-out page and draws that page's recorded
 * content onto the view's canvas; each draw counts as a bitmap operation.
 */
public class BitmapPool {

    private final Activity activity;

    private final DrawExecutor executor;

    private TextPage page;

    public BitmapPool(Activity activity, DrawExecutor executor) {
        this.activity = activity;
        this.executor = executor;
    }

    /** A screen-sized bitmap in the format of the page turn mode (RGB_565 for mode 1). */
    public static Bitmap obtainBitmap() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        Bitmap.Config config = ReadSettings.getInstance().getPageTurnMode() == 1 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        return Bitmap.createBitmap(Math.max(1, dm.widthPixels), Math.max(1, dm.heightPixels), config);
    }

    public TextPage getPage() {
        return page;
    }

    public void bindPage(TextPage page) {
        this.page = page;
    }

    public void bind(TextPage page) {
        bindPage(page);
    }

    public void attachPage(TextPage page) {
        bindPage(page);
    }

    public void setPage(TextPage page) {
        bindPage(page);
    }

    /** True while the bound page is still being laid out. */
    public boolean isBusy() {
        return page != null && page.isRendererBusy();
    }

    /** Asks the bound page to refresh its content before the next draw when it holds text. */
    public void refresh(boolean hasText) {
        if (page != null && hasText) {
            page.markPendingRefresh();
        }
    }

    /** Draws the page with its top left corner at (left, top). */
    public void draw(Canvas canvas, int left, int top, Paint paint) {
        drawAt(canvas, left, top, paint);
    }

    public void drawTo(Canvas canvas, float left, float top, Paint paint) {
        drawAt(canvas, left, top, paint);
    }

    /** Draws the page moved down by offset (the scroll mode). */
    public void drawTo(Canvas canvas, float offset) {
        drawAt(canvas, 0, offset, new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    private void drawAt(Canvas canvas, float left, float top, Paint paint) {
        TextPage p = page;
        if (p == null) {
            return;
        }
        p.flushPendingRefresh();
        LayoutElement renderer = p.getRenderer();
        canvas.save();
        canvas.translate(left, top);
        renderer.draw(canvas, paint);
        canvas.restore();
        BitmapCounter.getInstance().increment();
    }

    /**
     * Frees what the slot drew (on resume and when the page turn mode changes); the slot holds no
     * bitmap of its own, so the page stays bound and is drawn afresh. release() lets go of it.
     */
    public void recycle() {
    }

    public void clear() {
        page = null;
    }

    /** Brings the bound page up to date before a touch moves it; the page stays bound. */
    public void reset() {
        if (page != null) {
            page.flushPendingRefresh();
        }
    }

    public void release() {
        clear();
    }

    /** The page content changed since the last draw, so the view must show it again. */
    public boolean dirty;

    /** A view was drawn over the page since the last draw. */
    public boolean pending;

    /** Held while the page is drawn into the slot; other drawers skip rather than wait. */
    public final java.util.concurrent.locks.ReentrantLock lock = new java.util.concurrent.locks.ReentrantLock();

    /** The page the slot shows. */
    public TextPage currentPage() {
        return page;
    }
}
