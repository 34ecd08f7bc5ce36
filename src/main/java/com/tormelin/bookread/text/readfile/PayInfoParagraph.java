package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.LayoutInflater;

import com.tormelin.bookread.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.common.data.ContextObjectPoolCenter;

/**
 * The pay panel at the end of a locked chapter's preview. Its view comes from the reader's pool
 * of pay views; its actions go to the reader.
 */
public class PayInfoParagraph extends BaseParagraph<PayInfoView> {

    private boolean autoBuy;

    private final float pageHeight;

    public PayInfoParagraph(Context context, StringBuffer content, TextPanel2 panel) {
        super(context, content, panel.getWidth());
        pageHeight = panel.getHeight();
        if (itemView != null) {
            itemView.setPayInfoParagraph(this);
        }
    }

    public PayInfoParagraph(PayInfoParagraph copy) {
        super(copy);
        this.autoBuy = copy.autoBuy;
        this.pageHeight = copy.pageHeight;
    }

    @Override
    PayInfoView createView(Context context) {
        PayInfoView view = ContextObjectPoolCenter.getPool(context, PayInfoView.class).create();
        return view != null ? view : (PayInfoView) LayoutInflater.from(context).inflate(R.layout.layout_chapter_pay, null);
    }

    /** Fills the pay view with the locked chapter's pay info, as PayInfoHolder does. */
    @Override
    void bindView(PayInfoView view) {
        if (chapterInfo == null || chapterInfo.response == null) {
            return;
        }
        view.setPayInfoParagraph(this);
        view.setTag(PayInfoView.PAY_TAG_KEY, chapterInfo.chapterIndex);
        view.bindData(chapterInfo.response, chapterInfo);
    }

    /** The chapter reported with the panel's exposures. */
    public BookChapterInfo getTrackInfo() {
        return chapterInfo;
    }

    /** Height of the page the panel is shown on; 0 before the page was measured. */
    public float getPageHeight() {
        return pageHeight;
    }

    /** Stores the auto-buy choice for the book. */
    public void setAutoBuy(boolean autoBuy) {
        setAutoBuyChecked(autoBuy);
        saveState();
    }

    /** Passes a pay panel action to the reader. */
    public void handleAction(ChapterData action) {
        Context c = getActivityContext();
        if (c instanceof TextViewerActivity && action != null) {
            ((TextViewerActivity) c).onHalfScreenAction(action);
        }
    }

    public void setAutoBuyChecked(boolean checked) {
        autoBuy = checked;
    }

    /** Saves the auto-buy choice for the book. */
    public void saveState() {
        Context c = getActivityContext();
        if (c instanceof TextViewerActivity && ((TextViewerActivity) c).getReadChapterViewModel() != null) {
            ((TextViewerActivity) c).getReadChapterViewModel().setAutoBuy(autoBuy);
        }
    }
}
