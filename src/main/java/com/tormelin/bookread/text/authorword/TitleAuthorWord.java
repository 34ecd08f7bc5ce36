/*
 * Title text item, right-aligned in the content area, with a decorative bitmap just left of its
 * first character. The constructor shifts the advances once. layoutAt places the text 15dp above y
 * and sets the bitmap box, and draw paints the text and then the bitmap.
 */
package com.tormelin.bookread.text.authorword;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tormelin.bookread.R;
import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.text.textpanel.TextPanelTypeset;
import com.tormelin.bookread.util.BitmapUtil;

public class TitleAuthorWord extends BaseAuthorWord {

	Bitmap titleBitmap;

	RectF bgRect;
	float titleX;
	float titleY;

	public TitleAuthorWord(TextPanelTypeset paragraph, String content, float lineSpacing) {
		super(paragraph, content, lineSpacing);
		int len = content.length();
		// Puts the last glyph's right edge at the margin: advances {20, 40, 60}, font size 20,
		// contentWidth 400 and margin 30 give w 60 and offset 290, so advances become {310, 330,
		// 350} and the text ends at 370. Empty content fails on index -1.
		float w = advances[len - 1] - advances[0] + fontSize;
		float offset = (layout.contentWidth - layout.margin - w - advances[0]);
		for (int i = 0; i < len; i++) {
			advances[i] += offset;
		}
		bgRect=new RectF();
		Resources resources = ReaderApp.getInstance().getResources();
		titleBitmap = BitmapFactory.decodeResource(resources, R.drawable.title_left_bg);
	}

	@Override
	public float layoutAt(float x, float y, int pageHeight) {
		titleY=y;
		float b=super.layoutAt(x,y-BitmapUtil.dp(15),pageHeight);
		titleX= charPositions[0];
		// Integer math: with dp(30) at 90, the box spans titleY - 60 to titleY + 30.
		bgRect.set(titleX -BitmapUtil.dp(30),titleY-BitmapUtil.dp(30)*2/3,titleX,titleY+BitmapUtil.dp(30)/3);
		return Math.max(b,titleY+BitmapUtil.dp(30)/3);
	}

	@Override
	public void draw(Canvas canvas,Paint paint){
		super.draw(canvas,paint);
		int originColor = paint.getColor();
		float originSize=paint.getTextSize();
		paint.setTextSize(fontSize);
		// drawBitmap uses the paint's alpha, so the bitmap is drawn at 0.7 opacity.
		paint.setColor(applyAlpha(0.7f,paint));
		canvas.drawBitmap(titleBitmap,null,bgRect,paint);
		paint.setTextSize(originSize);
		paint.setColor(originColor);
	}

	@Override
	public int getLineCount() {
		return 1;
	}
}
