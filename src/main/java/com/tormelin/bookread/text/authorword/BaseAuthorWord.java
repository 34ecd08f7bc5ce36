/*
 * Lays out and draws a short run of text as one content item on a reader page, and reports taps on
 * it. The constructor measures the text once with the typesetter, keeping line breaks,
 * per-character advances and the font size. layoutAt turns these into absolute glyph positions for
 * a page origin and records the item's vertical band. draw renders those positions, and
 * handleTouch tests touches against that band. Subclasses change layoutAt's origin and add
 * decoration around this same flow.
 */
package com.tormelin.bookread.text.authorword;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.bookread.text.readfile.ContentBox;
import com.tormelin.bookread.text.readfile.HighlightParagraph;
import com.tormelin.bookread.text.readfile.ItemLayoutUtil;
import com.tormelin.bookread.text.readfile.TextLayout;
import com.tormelin.bookread.text.readfile.TextParagraph;
import com.tormelin.bookread.text.textpanel.TextPanelTypeset;
import com.tormelin.bookread.util.BitmapUtil;

public class BaseAuthorWord implements HighlightParagraph, ContentBox {
	protected int segmentCount;
	protected int[] lineBreaks;
	/**
	 * Per-character advances from the typesetter; a subclass may shift them before the first
	 * layout, as TitleAuthorWord does.
	 */
	protected float[] advances;
	protected StringBuffer text;
	/**
	 * Filled by layoutAt with an x,y pair per character and null before the first layout, so draw
	 * needs layoutAt to have run.
	 */
	protected float[] charPositions;
	protected TextPanelTypeset.LayoutMetrics layout;
	protected float fontSize;
	private final float lineSpacing;
	/**
	 * -1 means not laid out yet; layoutAt then starts from character 0.
	 */
	protected int startIndex=-1;
	protected int endIndex=-1;
	protected float bottom;
	protected float top;
	boolean pressed=false;
	protected int textColor;

	public BaseAuthorWord(TextPanelTypeset typesetter, String content, float lineSpacing) {
		text=new StringBuffer(content);
		this.lineSpacing = lineSpacing;

		Paint paint = typesetter.getPaint();
		lineBreaks = TextParagraph.createLineIndex(text, lineBreaks);
		advances = typesetter.layoutText(text, lineBreaks, 1);
		layout = typesetter.getMetrics();
		// The size is read from the typesetter's paint here, so later changes to that paint do not
		// change this item.
		fontSize = paint.getTextSize();
	}

	/**
	 * Keeps the paint's RGB and replaces the top byte, with alpha expected in 0..1: 0.7 gives 178,
	 * so 0xB2 in the alpha byte.
	 */
	public int applyAlpha(float alpha, Paint paint) {
		int a = (int) (255 * alpha);
		int alphaFull = a << 24 & 0xFF000000;
		return alphaFull + (paint.getColor() & 0xFFFFFF);
	}

	public int getStartIndex() {
		return startIndex;
	}

	@Override
	public boolean handleTouch(float x,float y,int action){
		// Only the vertical band from the last layout counts, exclusive at both ends; x is
		// ignored.
		boolean r=y>top&&y<bottom;
		if(action==MotionEvent.ACTION_DOWN){
			pressed=r;
		}
		else if(pressed&&action==MotionEvent.ACTION_UP){
			if(r){
				pressed=false;
				return true;
			}
		}
		return false;
	}

	public int getEndIndex() {
		return endIndex;
	}

	@Override
	public void recycle() {

	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		float originSize=paint.getTextSize();
		int color = paint.getColor();
		// A textColor of 0 means keep the colour the paint already has.
		int tmpColor = textColor == 0 ? color : textColor;
		paint.setColor(tmpColor);
		paint.setTextSize(fontSize);
		int tmpColor2 = textColor == 0 ? color : textColor;
		paint.setColor(tmpColor2);
		canvas.drawPosText(text.toString(), charPositions, paint);
		// Size and colour are restored so the shared paint is unchanged for the next item.
		paint.setTextSize(originSize);
		paint.setColor(color);
	}

	public int getLineCount() {
		// The count is cached, but a count of zero is recomputed on each call; lineBreaks {0, 5,
		// -1} gives 2.
		if (segmentCount == 0) {
			for (int i = 0; i < lineBreaks.length; i++) {
				if (lineBreaks[i] != -1)
					segmentCount++;
			}
		}
		return segmentCount;
	}

	@Override
	public View getView() {
		return ItemLayoutUtil.createView(this);
	}

	@Override
	public float getHeight() {
		return ItemLayoutUtil.measureItemHeight(this);
	}

	@Override
	public float measureHeight(float x, float y, int pageHeight) {
		return ItemLayoutUtil.measureHeight(this, x, y, pageHeight);
	}

	@Override
	public float layoutAt(float x,float y,int pageHeight) {
		this.top=y;
		// Two floats per character plus one; four characters need 9.
		charPositions= BitmapUtil.resizeArray(charPositions,text.length()*2+1);
		if(startIndex==-1)
			startIndex=0;
		endIndex=startIndex;
		// TextLayout.layoutChars reads and writes both indices through this array, and they are
		// copied back once it returns.
		int[] nextIndexHolder=new int[]{startIndex,endIndex};

		float tempY = TextLayout.layoutChars(x, y, pageHeight, text, advances, lineBreaks, fontSize, lineSpacing, charPositions, nextIndexHolder);
		startIndex=nextIndexHolder[0];
		endIndex=nextIndexHolder[1];

		// top and bottom set here form the band that handleTouch tests.
		this.bottom=tempY;
		return tempY;
	}
}
