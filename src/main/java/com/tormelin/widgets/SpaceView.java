package com.tormelin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that only takes space and shows its background (a mask or a coloured block); it has no
 * content of its own.
 */
public class SpaceView extends View {

    public SpaceView(Context context) {
        super(context);
    }

    public SpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
