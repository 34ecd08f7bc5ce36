package com.tormelin.commonlib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that leaves room for the slant of italic text, so the last letter is not cut off.
 */
public class TextViewAdapterItalic extends AppCompatTextView {

    public TextViewAdapterItalic(Context context) {
        super(context);
    }

    public TextViewAdapterItalic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getTypeface() != null && getTypeface().isItalic() && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int extra = (int) (getTextSize() / 4);
            setMeasuredDimension(getMeasuredWidth() + extra, getMeasuredHeight());
        }
    }
}
