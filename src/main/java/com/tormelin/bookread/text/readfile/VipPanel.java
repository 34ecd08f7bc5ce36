package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.tormelin.bookread.R;

import com.tormelin.beandata.response.SpeedDescriptionInfo;

/** The VIP speed-up offer on a pay page; a tap asks the paragraph to open it. */
public class VipPanel extends BaseChapterPanel<SpeedDescriptionInfo> {

    /** Pay action type of the VIP panel. */
    private static final int ACTION_TYPE = 3;

    public VipPanel(ViewStub stub) {
        super(stub);
        if (stub != null) {
            stub.setLayoutResource(R.layout.layout_chapter_pay_vip);
        }
    }

    public void setParagraph(PayInfoParagraph paragraph) {
        setPayInfoParagraph(paragraph);
    }

    @Override
    protected void bindContent(View view, SpeedDescriptionInfo data) {
        ((TextView) view).setText(data.description);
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
