package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewStub;

import com.tormelin.bookread.R;

import com.tormelin.beandata.response.WholeBookBuy;

/** The whole-book offer on a pay page; a tap asks the paragraph to buy the book. */
public class FullBuyPanel extends BaseChapterPanel<WholeBookBuy> {

    /** Pay action type of buying the whole book. */
    private static final int ACTION_TYPE = 2;

    public FullBuyPanel(ViewStub stub) {
        super(stub);
        if (stub != null) {
            stub.setLayoutResource(R.layout.layout_chapter_pay_full_buy);
        }
    }

    public void setParagraph(PayInfoParagraph paragraph) {
        setPayInfoParagraph(paragraph);
    }

    @Override
    protected void bindContent(View view, WholeBookBuy data) {
        view.setOnClickListener(v -> {
            if (paragraph != null) {
                ChapterData action = new ChapterData();
                action.type = ACTION_TYPE;
                action.confirmed = true;
                paragraph.handleAction(action);
            }
        });
    }
}
