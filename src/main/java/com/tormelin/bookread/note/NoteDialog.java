/*
 * Builds a small popup in code that shows one paragraph's comment count and, when its button is
 * tapped, starts ParagraphMarkActivity for that paragraph and closes itself. The paragraph it
 * describes lives in mutable fields: update() replaces them and refresh() copies the count into
 * the view, so a caller reusing the dialog for another paragraph should call both. showAt()
 * measures the content and places it centred on a point, clamped to the screen.
 */
package com.tormelin.bookread.note;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.beandata.note.Response_31002;

/**
 * The paragraph comment popup of the reader: the paragraph's comment count and a button that
 * opens {@link ParagraphMarkActivity} to write one.
 */
public class NoteDialog {

    /** Source value for comments written from the reader. */
    public static final int FROM_READER = 1;

    /**
     * Request code given to startActivityForResult by ParagraphMarkActivity.start; the calling
     * activity gets the result back under this code.
     */
    public static final int REQUEST_PARA_COMMENT = 1112;

    private final Activity activity;

    private final String bookId;

    private final PopupWindow popup;

    private final TextView countView;

    private Response_31002.Response_31002_Item item;

    private String chapterId;

    private int paragraphIndex;

    private String content;

    private int[] screenSize;

    public NoteDialog(Activity activity, Response_31002.Response_31002_Item item, String bookId, String chapterId,
                      int paragraphIndex, String content, int[] screenSize) {
        this.activity = activity;
        this.bookId = bookId;
        this.screenSize = screenSize;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 12 dp converted to pixels, e.g. 36 px at density 3.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        countView = new TextView(activity);
        TextView write = new TextView(activity);
        write.setText(android.R.string.ok);
        write.setPadding(0, pad, 0, 0);
        // The fields are read when the button is tapped, not when it is built, so the latest
        // update() decides which paragraph is opened.
        write.setOnClickListener(v -> {
            ParagraphMarkActivity.start(this.activity, this.content, this.bookId, this.chapterId,
                    this.paragraphIndex, FROM_READER);
            dismiss();
        });
        root.addView(countView);
        root.addView(write);
        // The true flag makes the popup focusable, so it takes key and touch input while shown.
        popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside touchable lets a touch outside the popup
        // dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        update(item, chapterId, paragraphIndex, content);
        refresh();
    }

    public void setScreenSize(int[] screenSize) {
        this.screenSize = screenSize;
    }

    public void update(Response_31002.Response_31002_Item item, String chapterId, int paragraphIndex, String content) {
        this.item = item;
        this.chapterId = chapterId;
        this.paragraphIndex = paragraphIndex;
        this.content = content;
    }

    /** Shows the comment count of the current paragraph. */
    public void refresh() {
        // A null item shows 0.
        countView.setText(String.valueOf(item == null ? 0 : item.pCommentNum));
    }

    /** A comment was just written for the paragraph. */
    public void updateComment(Response_31002.PCommentEntity comment) {
        // The count comes from item.pCommentNum, not from the comment, so this only redraws; the
        // item must already hold the new count.
        if (comment != null && item != null) {
            refresh();
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }

    /**
     * Shows the popup centred on (x, y) in screen coordinates, kept inside the screen; maxHeight
     * limits its height.
     */
    public void showAt(int x, int y, int maxHeight) {
        // Skips showing while the activity finishes, since its window is going away.
        if (activity.isFinishing()) {
            return;
        }
        // measure(0, 0) passes unspecified specs, so the content reports its natural size.
        popup.getContentView().measure(0, 0);
        int w = popup.getContentView().getMeasuredWidth();
        // A maxHeight of 0 or less means no limit.
        int h = Math.min(popup.getContentView().getMeasuredHeight(), maxHeight > 0 ? maxHeight : Integer.MAX_VALUE);
        popup.setHeight(h);
        // Centres horizontally and clamps into [0, width - w]; e.g. x 1000, w 300, width 1080: 850
        // is cut to 780. Without a screen size the width is taken as 2x, which lets the centred
        // position through.
        int left = Math.max(0, Math.min(x - w / 2, (screenSize != null ? screenSize[0] : x * 2) - w));
        // Only the top is clamped, at 0; the bottom is not checked against the screen height.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, left, Math.max(0, y - h / 2));
    }
}
