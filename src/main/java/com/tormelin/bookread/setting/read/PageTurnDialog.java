/*
 * Lists the four page turn labels as text rows, where a row's index in LABELS is the mode it
 * stands for, and marks the row of the effect stored in ReadSettings. A tap hands that index to
 * the reader screen and closes the panel. The rows are built once, so the highlight shows the
 * effect as it was when the dialog was created.
 */
package com.tormelin.bookread.setting.read;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.ActivityResolver;
import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.common.DownUpPopupWindow;

/** Page turn mode choice: simulation (0), slide (1), scroll (2) or none (3). */
public class PageTurnDialog extends DownUpPopupWindow<PageTurnDialog.Holder> {

    /**
     * Order matters: each label's index is the mode value passed on, so reordering the labels
     * changes what each row selects.
     */
    private static final int[] LABELS = {R.string.turn_page_sim, R.string.turn_page_sli, R.string.turn_page_ud, R.string.turn_page_no};

    static class Holder implements DownUpPopupWindow.DownUpViewHolder {
        LinearLayout list;

        @Override
        public void bind(View root) {
            list = (LinearLayout) root;
        }
    }

    public PageTurnDialog(Context context) {
        super(context);
        bindModes();
    }

    @Override
    protected View createContentView(Context context) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        return list;
    }

    @Override
    protected Holder createViewHolder() {
        return new Holder();
    }

    private void bindModes() {
        LinearLayout list = getViewHolder().list;
        list.removeAllViews();
        int current = ReadSettings.getInstance().getPageTurnEffect();
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < LABELS.length; i++) {
            // A final copy of the loop index, needed because the click lambda cannot capture i.
            final int mode = i;
            TextView tv = new TextView(context);
            tv.setPadding(pad, pad, pad, pad);
            tv.setText(LABELS[i]);
            tv.setTextColor(mode == current ? 0xFFE85A3C : 0xFF333333);
            // The context must resolve to a TextViewerActivity, because the result is cast to it
            // before goToIndex is called.
            tv.setOnClickListener(v -> {
                // The reader maps the mode to turn_mode and page_mode together.
                ((TextViewerActivity) ActivityResolver.getActivity(context)).goToIndex(mode);
                dismiss();
            });
            list.addView(tv);
        }
    }
}
