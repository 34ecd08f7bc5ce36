/*
 * Builds the pop's content in code as a white vertical panel with a range line and an unlock
 * button, and keeps a BatchBuyInfo that the constructor seeds with the book and chapter. setData
 * may move the starting chapter to the one the server offers and shows the chapter range. A tap on
 * the button closes the pop, then passes the info and the listener to BatchBuyUtil.startMultiBuy.
 */
package com.tormelin.reader.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.beandata.batchchapter.Response_10112;
import com.tormelin.bookread.text.BatchBuyUtil;
import com.tormelin.commonlib.common.DownUpPopupWindow;
import com.tormelin.commonlib.utils.DensityUtils;

import reader.changdu.com.reader.R;

/**
 * Bottom offer to unlock a book's chapters from the one offered (Response_10112, else the last
 * read one) on: the button starts BatchBuyUtil's batch buy and the listener gets its result.
 */
public class BatchBuyPopupWindow extends DownUpPopupWindow<BatchBuyPopupWindow.Holder> {
    private final Activity activity;
    /**
     * One instance per pop, filled in place, so a tap hands over whichever chapter setData set
     * last.
     */
    private final BatchBuyUtil.BatchBuyInfo buyInfo = new BatchBuyUtil.BatchBuyInfo();
    private BatchBuyUtil.BatchBuyListener buyListener;

    public static class Holder implements DownUpPopupWindow.DownUpViewHolder {
        TextView range;
        TextView buy;

        @Override
        public void bind(View root) {
            // Children are read by position: the range text must stay the first child and the
            // button the second, as createContentView adds them.
            range = (TextView) ((LinearLayout) root).getChildAt(0);
            buy = (TextView) ((LinearLayout) root).getChildAt(1);
        }
    }

    public BatchBuyPopupWindow(Activity activity, String bookId, String chapterId) {
        super(activity);
        this.activity = activity;
        buyInfo.bookId = bookId;
        buyInfo.chapterId = chapterId;
        // buyListener is read when the button is tapped, so setBuyListener may be called after
        // construction; if it never is, null is passed on.
        getViewHolder().buy.setOnClickListener(v -> {
            dismiss();
            BatchBuyUtil.startMultiBuy(this.activity, buyInfo, buyListener);
        });
    }

    public void setBuyListener(BatchBuyUtil.BatchBuyListener listener) {
        buyListener = listener;
    }

    public void setData(Response_10112 data) {
        // A chapterId of 0 or less keeps the chapter given to the constructor.
        if (data.chapterId > 0) {
            buyInfo.chapterId = String.valueOf(data.chapterId);
        }
        // The indexes count from zero, so index 4 with latest 19 shows "5 - 20".
        getViewHolder().range.setText((data.index + 1) + " - " + (data.latestChapterIndex + 1));
    }

    @Override
    protected View createContentView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = DensityUtils.dp2px(20f);
        layout.setPadding(padding, padding, padding, padding);
        TextView range = new TextView(context);
        range.setTextColor(Color.parseColor("#101010"));
        layout.addView(range);
        TextView buy = new TextView(context);
        buy.setText(R.string.unlock_now);
        buy.setTextColor(Color.WHITE);
        buy.setBackgroundColor(Color.parseColor("#ff2122"));
        // Vertical padding is half the side padding: 20dp at the sides and 10dp at top and bottom.
        buy.setPadding(padding, padding / 2, padding, padding / 2);
        layout.addView(buy);
        return layout;
    }

    @Override
    protected Holder createViewHolder() {
        return new Holder();
    }
}
