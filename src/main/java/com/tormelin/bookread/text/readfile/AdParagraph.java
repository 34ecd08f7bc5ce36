/*
 * A chapter-end paragraph built from a DelAdInfo. createView makes a centred, padded TextView.
 * bindView shows it only when the info allows the entry and has a remark, using the reader's
 * current text colour. A tap opens delAdUrl through ActionRouter when the paragraph's activity
 * context is an Activity and the URL is not empty.
 */
package com.tormelin.bookread.text.readfile;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.content.response.DelAdInfo;

/** The "remove ads" entry at the chapter end: its remark, opening its action when tapped. */
public class AdParagraph extends BaseParagraph<View> {

    private final DelAdInfo info;

    public AdParagraph(Context context, StringBuffer content, DelAdInfo info, TextPanel2 panel) {
        super(context, content, panel.getWidth());
        this.info = info;
    }

    public AdParagraph(AdParagraph copy) {
        super(copy);
        this.info = copy.info;
    }

    @Override
    View createView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels; the int cast truncates, so 12 × 2.625 = 31.5 becomes 31.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    @Override
    void bindView(View view) {
        TextView tv = (TextView) view;
        boolean show = info != null && info.isShowDelAd && !TextUtils.isEmpty(info.delAdRemark);
        tv.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        tv.setText(info.delAdRemark);
        // The colour is read at each bind, so binding again after a day or night switch picks up
        // the new text colour.
        tv.setTextColor(ReadSettings.getInstance().getTextColor());
        tv.setOnClickListener(v -> {
            Context c = getActivityContext();
            if (c instanceof Activity && !TextUtils.isEmpty(info.delAdUrl)) {
                ActionRouter.openUrl((Activity) c, info.delAdUrl);
            }
        });
    }
}
