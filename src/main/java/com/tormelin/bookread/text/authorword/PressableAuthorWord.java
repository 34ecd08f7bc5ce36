/*
 * Text item whose press state is set from outside instead of by its own touch handling. layoutAt
 * adds a highlight box around the laid-out text and a touch box 10dp larger on each side. Callers
 * test points with isInTouchArea and pass the result to setPressed, and draw dims the text further
 * while pressed.
 */
package com.tormelin.bookread.text.authorword;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tormelin.bookread.text.textpanel.TextPanelTypeset;
import com.tormelin.bookread.util.BitmapUtil;

public class PressableAuthorWord extends SpacedAuthorWord {

	private RectF highlightRect = new RectF();
	private RectF touchRect = new RectF();

	public PressableAuthorWord(TextPanelTypeset paragraph, String content, float lineSpacing) {
		super(paragraph, content, lineSpacing);
	}

	@Override
	public boolean handleTouch(float x, float y, int action) {
		// Always false, so the base band test never runs for this item.
		return false;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		int oldColor = paint.getColor();
		int oldAlpha = paint.getAlpha();
		// Alpha is 0.3 while pressed and 0.7 otherwise; colour and alpha are both restored after
		// drawing.
		paint.setColor(applyAlpha(pressed ? .3f : .7f, paint));
		super.draw(canvas, paint);
		paint.setColor(oldColor);
		paint.setAlpha(oldAlpha);
	}

	@Override
	public int getLineCount() {
		return 1;
	}

	public boolean isInTouchArea(float x, float y) {
		return touchRect.contains(x, y);
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	@Override
	public float layoutAt(float x, float y, int pageHeight) {
		// The returned bottom has 10 extra pixels below the text.
		float layoutLocation = super.layoutAt(x, y, pageHeight) + 10;
		int padding = BitmapUtil.dp(6);
		// The right edge assumes even spacing: first x plus the first gap times the length, so x
		// values 10 and 30 with three characters give 70. The top is the first baseline less the
		// font size and half the padding, in integer division.
		highlightRect.set(
				charPositions[0],
				charPositions[1] - fontSize - padding / 2,
				charPositions[0] + (charPositions[2] - charPositions[0]) * text.length(),
				charPositions[text.length() * 2 - 1] + padding * 1.5f);
		int touchPadding = BitmapUtil.dp(10);
		touchRect.set(highlightRect.left - touchPadding, highlightRect.top - touchPadding, highlightRect.right + touchPadding, highlightRect.bottom + touchPadding);
		return layoutLocation;
	}
}
