package com.tormelin.common.view;

import android.view.View;

public class MeasureHelper {

    /** The width the view wants for its content, measured without limits. */
    public static int measureWidth(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredWidth();
    }
}
