/*
 * A frame layout that paints pay info over the text page it is bound to and can open a "buy now"
 * dialog. bind stores the page and invalidates the view; each onDraw then runs drawPage, which
 * walks the paragraphs of the page's renderer and hands each BaseParagraph to one shared
 * PayInfoPainter. reset clears child views and the page so a reused view draws nothing until bound
 * again. Child views are drawn after onDraw, so they appear above the painted pay info.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.text.readfile.BaseParagraph;
import com.tormelin.bookread.text.readfile.HighlightParagraph;
import com.tormelin.bookread.text.readfile.PayInfoPainter;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowCallback;
import com.tormelin.bookread.text.textpanel.ChargeBuyNowDialog;
import com.tormelin.bookread.text.textpanel.LayoutElement;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.ActivityResolver;
import com.tormelin.frame.dialogfragment.DialogFragmentHelper;
import com.tormelin.netprotocol.Response_200186;

import java.util.List;

public class PagebitmapAttachView extends FrameLayout {

    /**
     * Page whose pay info is painted; null makes drawPage return at once.
     */
    public TextPage pageBitmap;

    public PagebitmapAttachView(@NonNull Context context) {
        this(context, null);
    }

    public PagebitmapAttachView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagebitmapAttachView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PagebitmapAttachView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * One painter reused for every draw and every paragraph of this view.
     */
    PayInfoPainter pageDrawer = new PayInfoPainter();

    /**
     * Nothing is painted if the page, its renderer or its paragraph list is null, or the list is
     * empty.
     */
    private void drawPage(Canvas canvas, TextPage pageBitmap) {
        if (pageBitmap == null) {
            return;
        }
        LayoutElement renderer = pageBitmap.getRenderer();
        if (renderer == null) {
            return;
        }
        List<HighlightParagraph> element = renderer.paragraphs;
        if (element == null || element.isEmpty()) {
            return;
        }
        // Paragraphs are painted in list order, and only BaseParagraph instances get pay info;
        // other paragraph types are skipped.
        for (HighlightParagraph paragraph : element) {
            if (paragraph instanceof BaseParagraph) {
                pageDrawer.drawPayInfoFor(canvas, (BaseParagraph) paragraph);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any Throwable from painting is sent to analytics as its message instead of breaking the
        // draw pass, and super.onDraw still runs afterwards.
        try {
            drawPage(canvas, pageBitmap);
        } catch (Throwable e) {
            AnalyticsReporter.reportError(e.getLocalizedMessage());
        }
        super.onDraw(canvas);
    }

    /** Empties the view before the pool hands it to another page. */
    public void reset() {
        removeAllViews();
        pageBitmap = null;
    }

    /** Paints the pay info of the page; onDraw runs only once the group is marked as drawing. */
    public void bind(TextPage page) {
        pageBitmap = page;
        setWillNotDraw(false);
        invalidate();
    }

    /** Paints the pay info again, for example after the theme changed. */
    public void refresh() {
        invalidate();
    }

    /**
     * Offers the "buy now" deals of the response for the chapter on this page; a response without
     * deals shows nothing.
     */
    public void showChargeBuyNow(Response_200186 response, ChargeBuyNowCallback callback) {
        // The dialog needs a FragmentActivity, so a context that does not resolve to one also
        // shows nothing.
        Activity activity = ActivityResolver.getActivity(getContext());
        if (response == null || response.buyNowBackPop == null || !(activity instanceof FragmentActivity)) {
            return;
        }
        // The content is built inside the updater from the host it is given, then filled with the
        // deals and callback before being set as the dialog's view holder; "chargeBuyNow" is the
        // tag passed to the helper.
        DialogFragmentHelper.showWithUpdater((FragmentActivity) activity, new ChargeBuyNowDialog(), (host, dialog) -> {
            ChargeBuyNowDialog.ChargeBuyNowContent content = new ChargeBuyNowDialog.ChargeBuyNowContent(host);
            content.setData(response.buyNowBackPop);
            content.setCallback(callback);
            dialog.setViewHolder(content);
        }, "chargeBuyNow");
    }
}
