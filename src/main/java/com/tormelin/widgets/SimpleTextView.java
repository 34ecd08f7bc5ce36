/*
 * A text view that paints its text through a horizontal LinearGradient. setTextColors stores the
 * colours, and applyGradient builds the shader across the current width; onSizeChanged repeats
 * this whenever the size changes.
 */
package com.tormelin.widgets;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView whose text can be drawn with a left-to-right colour gradient. */
public class SimpleTextView extends AppCompatTextView {
    private int[] gradientColors;

    public SimpleTextView(Context context) {
        super(context);
    }

    public SimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Text in a gradient through colors; one colour (or none) draws it plain again. */
    public void setTextColors(int[] colors) {
        // An empty array clears the gradient but keeps the current text colour.
        if (colors == null || colors.length < 2) {
            gradientColors = null;
            getPaint().setShader(null);
            if (colors != null && colors.length == 1) {
                setTextColor(colors[0]);
            }
        } else {
            gradientColors = colors;
            applyGradient();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyGradient();
    }

    private void applyGradient() {
        // Before layout the width is 0, so the shader waits for onSizeChanged. For example, two
        // colours at width 200 spread evenly from x 0 to 200.
        if (gradientColors != null && getWidth() > 0) {
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), 0, gradientColors, null, Shader.TileMode.CLAMP));
        }
    }
}
