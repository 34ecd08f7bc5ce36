/*
 * Builds a focusable popup around a single TextView in code and reuses it for each show. setData
 * or setTaskData fills the text, and the last call wins; setData also stores the link. show places
 * the popup centred over the activity's decor view. A tap opens the stored link when there is one
 * and the context is an Activity, then always dismisses.
 */
package com.tormelin.bookread.text.advertise;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.beandata.response.Video3TaskInfo;
import com.tormelin.commonlib.common.ActionRouter;

/**
 * Tells that a reading-time task is complete. It shows the remark of the reward (or the minutes
 * read); tapping it runs the reward link.
 */
public class ReadTaskTimeCompletePopWindow {

    private final Context context;

    private final PopupWindow popup;

    private final TextView textView;

    private String link;

    public ReadTaskTimeCompletePopWindow(Context context) {
        this.context = context;
        textView = new TextView(context);
        // Converts 16 dp to pixels: at density 2.0 this gives 32 px, and the int cast truncates,
        // so density 1.33 gives 21.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setBackgroundColor(0xEE333333);
        textView.setTextColor(Color.WHITE);
        textView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(link) && context instanceof Activity) {
                ActionRouter.openUrl((Activity) context, link);
            }
            dismiss();
        });
        popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent background drawable is set so that, together with setOutsideTouchable,
        // touches outside the popup can dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
    }

    /** The reward remark and the link run on tap. */
    public void setData(String remark, String link) {
        textView.setText(remark);
        this.link = link;
    }

    /** Shows the minutes read of the finished task. */
    public void setTaskData(Video3TaskInfo task) {
        // Only the text changes here; a link stored by an earlier setData stays and is still
        // opened on tap.
        if (task != null) {
            textView.setText(String.valueOf(task.readMin));
        }
    }

    public void show() {
        // Nothing is shown for a non-Activity context or for a finishing activity, because there
        // is no usable decor view to anchor to.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
