/*
 * Paints a slice of the shared page background under a paragraph's view, so the pay area matches
 * the page. The source region is chosen by page-turn mode.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.tormelin.bookread.common.PageTurnHelper;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.common.ViewBuilder;

public class PayInfoPainter {

    /**
     * Scratch rects reused on every draw.
     */
    Rect visibleRect = new Rect();
    Rect localRect = new Rect();

    /**
     * Translates the canvas down by the paragraph's content height. In turn mode 1 the source is
     * the view's own bounds, shifted right by the page rect's left and moved so its top equals the
     * content height (example: top 300 and height 800 give a top of 800). Otherwise it uses the
     * on-screen rect, raised by the status bar height unless in full screen, and draws only when
     * the view is visible.
     */
    public void drawPayInfo(Canvas canvas, View view, TextParagraph textParagraph) {
        if (textParagraph == null) {
            return;
        }
        float pageHeight = textParagraph.getContentHeight();

        localRect.set(0, 0, view.getWidth(), view.getHeight());
        canvas.save();
        canvas.translate(0, (int) pageHeight);

        if (ReadSettings.getInstance().getTurnPageMode() == 1) {
            visibleRect.set(0, view.getTop(),
                    view.getWidth(), view.getTop() + view.getHeight());
            visibleRect.offset(PageTurnHelper.getPageRect().left, (int) (textParagraph.getContentHeight() - visibleRect.top));
            PageBackground.getInstance().drawSourceTo(canvas, visibleRect, localRect);
        } else {
            boolean visible = view.getGlobalVisibleRect(visibleRect);

            view.getLocalVisibleRect(localRect);

            if (visible) {
                int offset = ReadSettings.getInstance().fullScreen ? 0 : ViewBuilder.getStatusBarHeight(view.getContext());
                visibleRect.offset(0, -offset);
                PageBackground.getInstance().drawSourceTo(canvas, visibleRect, localRect);
            }
        }
        canvas.translate(0, -pageHeight);
        canvas.restore();
    }

    /**
     * A null paragraph or a paragraph without a view draws nothing.
     */
    public void drawPayInfoFor(Canvas canvas, BaseParagraph baseParagraph) {
        if (baseParagraph == null) {
            return;
        }
        View view = baseParagraph.getParagraphView();

        if (view == null) {
            return;
        }
        drawPayInfo(canvas, view, baseParagraph);
    }
}
