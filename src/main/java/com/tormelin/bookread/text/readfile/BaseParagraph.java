package com.tormelin.bookread.text.readfile;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A paragraph shown by a view instead of text: pay panels, ads, the chapter score, recommended
 * books. The view is created with the paragraph (createView) and filled by bindView; the page
 * places it with bindView(parent).
 */
public abstract class BaseParagraph<V extends View> extends AbsParagraph {

    protected final Context context;

    private final int width;

    /** The paragraph's view; the same object as paragraphView. */
    protected V itemView;

    protected V paragraphView;

    /** Top of the paragraph on its page. */
    private float top;

    public BaseParagraph(Context context, StringBuffer content, int width) {
        super(content);
        this.context = context;
        this.width = width;
        itemView = createView(context);
        paragraphView = itemView;
    }

    public BaseParagraph(BaseParagraph<V> copy) {
        super(copy);
        this.context = copy.context;
        this.width = copy.width;
        this.itemView = copy.itemView;
        this.paragraphView = copy.paragraphView;
        this.top = copy.top;
    }

    /** Builds the paragraph's view. */
    abstract V createView(Context context);

    /** Fills the view with the paragraph's data. */
    void bindView(V view) {
    }

    /** Clears the view before it is reused or dropped. */
    void resetView(V view) {
    }

    public V getParagraphView() {
        return paragraphView;
    }

    protected Context getActivityContext() {
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    /** The paragraph is as tall as its view. */
    @Override
    public float getContentHeight() {
        return getHeight();
    }

    /** Width of the page the paragraph is laid out for. */
    protected int getWidthForLayout() {
        return width;
    }

    /** Puts the paragraph's view into the page container at the paragraph's top, filled with its data and cover. */
    public void bindView(ViewGroup parent) {
        if (itemView == null) {
            return;
        }
        if (itemView.getParent() != parent) {
            if (itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            if (parent != null) {
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) top;
                parent.addView(itemView, params);
            }
        } else if (parent != null && itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            if (params.topMargin != (int) top) {
                params.topMargin = (int) top;
                itemView.setLayoutParams(params);
            }
        }
        bindView(itemView);
        loadCover(parent);
    }

    /** The page lays the paragraph out at top; its view is placed there. */
    @Override
    public float layout(float left, float top, int maxYForContent) {
        this.top = top;
        return top + getHeight();
    }

    @Override
    public float getTop() {
        return top;
    }

    /** The page container of the paragraph was attached to the window. */
    public void onParentAttached(ViewGroup parentContainer) {
        bindView(parentContainer);
    }

    /** Fills the view again with the current data. */
    protected void rebindCharge() {
        if (itemView != null) {
            bindView(itemView);
        }
    }

    protected void invalidateView() {
        if (itemView != null) {
            itemView.invalidate();
        }
    }

    public void requestRedraw() {
        invalidateView();
    }

    /** The view's size may have changed: it is measured again. */
    protected void notifyLayoutChanged() {
        if (itemView != null) {
            itemView.requestLayout();
        }
    }

    /** Top margin that centres content of the height in the paragraph. */
    protected int calcTopMargin(float height) {
        return Math.max(0, (int) ((getHeight() - height) / 2));
    }

    public void onThemeChanged() {
        rebindCharge();
    }

    public void refreshTheme() {
        onThemeChanged();
    }

    /** The paragraph came on screen. */
    public void onShow() {
        reportShow();
    }

    public void reportShow() {
        reportExposure();
    }

    /** Reports that the paragraph was seen; paragraphs with tracking override it. */
    public void reportExposure() {
    }

    /** Loads the cover image shown in the paragraph, into the parent's views. */
    public void loadCover(ViewGroup parentView) {
    }

    @Override
    public void recycle() {
        if (itemView != null) {
            resetView(itemView);
            if (itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
        }
    }

    @Override
    public void onRelease() {
        recycle();
    }

    /** Puts the paragraph's view into the page's attach view. */
    @Override
    public void onAttach(ViewGroup parent) {
        bindView(parent);
    }

    @Override
    public void detach() {
        if (itemView != null && itemView.getParent() instanceof ViewGroup) {
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
    }

    /** The paragraph is a view put between the lines, not text of the chapter. */
    @Override
    public boolean isVirtual() {
        return true;
    }
}
