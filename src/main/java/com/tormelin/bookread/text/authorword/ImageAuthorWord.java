/*
 * Draws a text item with an oval avatar image above and to the left of the text. layoutAt pushes
 * the text down by the nameLayout dimension, then takes the image box from the first laid-out
 * character and the shared AuthorWordParagraph size. draw paints the avatar into that box, when
 * one is set, before the text.
 */
package com.tormelin.bookread.text.authorword;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.tormelin.bookread.R;
import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.text.readfile.AuthorWordParagraph;
import com.tormelin.bookread.text.textpanel.TextPanelTypeset;
import com.tormelin.bookread.util.BitmapUtil;

public class ImageAuthorWord extends BaseAuthorWord {
	private final String imageUrl;
	RectF imageBounds;
	private AuthorWordParagraph paragraph;

	private Bitmap avatar;

	public ImageAuthorWord(TextPanelTypeset paragraph, String content, String imageUrl, float lineSpacing) {
		super(paragraph, content, lineSpacing);
		this.imageUrl = imageUrl;
		imageBounds = new RectF();
	}

	@Override
	public float layoutAt(float x, float y, int pageHeight) {
		drawPending = false;
		// super.layoutAt must run first, because it fills the charPositions that the image box
		// reads.
		float b = super.layoutAt(x, y + ReaderApp.getInstance().getResources().getDimension(R.dimen.nameLayout), pageHeight);
		float ix = charPositions[0] - AuthorWordParagraph.offsetX;
		float iy = BitmapUtil.dp(10) + y;
		imageBounds.set(ix, iy, ix + AuthorWordParagraph.width, iy + AuthorWordParagraph.height);
		// The result is the greater of the text bottom and y plus the image height, so the item
		// takes at least the image's height below y.
		float left = y + AuthorWordParagraph.height;
		return Math.max(left, b);
	}

	public boolean drawPending = false;
	@Override
	public void draw(Canvas canvas, Paint paint) {
		if (avatar != null) {
			// clip the avatar to an oval
			int count = canvas.saveLayer(imageBounds, null, Canvas.ALL_SAVE_FLAG);
			canvas.drawOval(imageBounds, paint);
			// SRC_IN keeps the bitmap only where the oval was drawn into the layer; restoring the
			// layer puts the clipped result onto the canvas.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(avatar, null, imageBounds, paint);
			canvas.restoreToCount(count);
			// The mode is cleared before the text is drawn, or the text would also be composited
			// with SRC_IN.
			paint.setXfermode(null);
		}
		super.draw(canvas, paint);
	}

	@Override
	public int getLineCount() {
		// Reported as one line, whatever lineBreaks holds.
		return 1;
	}

	public void setParagraph(AuthorWordParagraph authorWordParagraph) {
		this.paragraph = authorWordParagraph;
	}
}
