package com.tormelin.reader.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/** The label on a book cover's corner ("new", "free" ...); hidden when there is none. */
public class ConnerMarkView extends AppCompatTextView {

    private final float layoutTextSize;

    public ConnerMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutTextSize = getTextSize();
    }

    public void setCornerMark(String mark) {
        setText(mark);
        setVisibility(TextUtils.isEmpty(mark) ? View.GONE : View.VISIBLE);
    }

    public void setMark(String mark) {
        setCornerMark(mark);
    }

    /** Scales the label's text (1 is its size in the layout). */
    public void setScale(float scale) {
        setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, layoutTextSize * scale);
    }
}
