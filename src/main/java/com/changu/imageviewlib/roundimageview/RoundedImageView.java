/*
 * Clips the drawn image to a rounded rectangle or to the oval inscribed in the view by wrapping
 * the normal ImageView drawing in a canvas clip. The setters store the shape and call invalidate,
 * so onDraw rebuilds the path from the current size on the next pass.
 */
package com.changu.imageviewlib.roundimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView whose content is clipped to a rounded rectangle. */
public class RoundedImageView extends AppCompatImageView {
    /**
     * Reused on every draw, so no Path or RectF is allocated per frame.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float cornerRadius;
    private boolean oval;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The corner radius in pixels. */
    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /** Clips the content to the oval inscribed in the view instead of a rounded rectangle. */
    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of zero or less with oval off draws with no clip at all, exactly as a plain
        // ImageView.
        if (cornerRadius <= 0 && !oval) {
            super.onDraw(canvas);
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        if (oval) {
            clipPath.addOval(rect, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // Restoring to the saved count removes the clip again, so later drawing on the same canvas
        // is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
