package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Replacement for SimpleRatingBar's ScaleRatingBar (JitPack com.github.ome450901:SimpleRatingBar,
 * not served): a star rating bar the user can set while it is enabled; disabled, it only shows.
 */
public class ScaleRatingBar extends RatingBar {
    public ScaleRatingBar(Context context) {
        super(context);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setIsIndicator(!enabled);
    }
}
