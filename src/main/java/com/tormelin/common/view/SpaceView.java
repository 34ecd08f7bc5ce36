/*
 * Adds no behaviour. Both constructors pass straight to widgets.SpaceView, and the second lets
 * layout inflation supply XML attributes.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;

/** widgets.SpaceView under the name some layouts use. */
public class SpaceView extends com.tormelin.widgets.SpaceView {

    public SpaceView(Context context) {
        super(context);
    }

    public SpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
