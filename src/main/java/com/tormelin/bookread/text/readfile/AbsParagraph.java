/*
 * Base paragraph for the reader's text panel that keeps a text buffer, its start and end offsets
 * in the chapter, its chapter data and a pressed flag, while many line-layout queries answer with
 * fixed values. drawOnPage measures or draws through measureHeight or draw and records in
 * lastLineIndex whether the height fitted, which isFull, hasNoLastLine and getVisibleLines then
 * read. onTouch turns down and up events into onPress, onClick and onRelease calls for subclasses
 * to fill in, gated by isHit.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.tormelin.bookread.lib.readfile.ChapterData;
import com.tormelin.bookread.lib.util.TextBufferUtil;
import com.tormelin.bookread.text.textpanel.TextPage;

public abstract class AbsParagraph  extends TextParagraph 
	implements HighlightParagraph,ContentBox
{
	/**
	 * The buffer passed in is kept by reference and run through TextBufferUtil.normalize before
	 * any other method can read it.
	 */
	public AbsParagraph(StringBuffer content) 
	{
		this.data = content;
		TextBufferUtil.normalize(this.data);
	}

	/**
	 * Holds the value last given to setParagraphStart or isLineFull; getLineCount returns it as
	 * is, and it is -1 until one of them runs.
	 */
	private int lineIndex = -1;
	/**
	 * -1 means the last drawOnPage height fitted in drawHeight and 0 means it overflowed;
	 * setLineOffset can overwrite it with any value.
	 */
	private int lastLineIndex = -1;
	/**
	 * Only the copy constructor changes it after construction; getCurrentLine returns it.
	 */
	private int pageCount = 1;
	private long startOffset;
	private long endOffset;
	/**
	 * Set on ACTION_DOWN from isHit and cleared on ACTION_UP; the copy constructor does not carry
	 * it, so a copy starts unpressed.
	 */
	private transient boolean pressed = false;
	private ChapterData paragraphData;
	protected StringBuffer data;
	
	@Override
	public void setLineCount(int lineCount)
	{
	}
	
	@Override
	public int indexOfText(int x, String text) {
		return 0;
	}
	
	@Override
	public void setParagraphStart(int lineIndex) 
	{
		this.lineIndex = lineIndex;
	}
	
	@Override
	public float measureLineWidth(int lineIndex, int startOffset,
			float endLocation, int startLocation, boolean cacheResult) {
		return 0;
	}
	
	@Override
	public void setLocation(long end) 
	{
		this.endOffset = end;
	}
	
	@Override
	public float getLineOffsetX(int startLocation, float endLocation) 
	{
		return 0;
	}
	
	/**
	 * Records lineIndex as a side effect, so getLineCount returns it afterwards, and reports every
	 * line as full.
	 */
	@Override
	public boolean isLineFull(int lineIndex) 
	{
		this.lineIndex  = lineIndex;
		return true;
	}
	
	@Override
	public float getLineHeight(int lineCount) 
	{
		return -1f;
	}
	
	@Override
	public void setEnded(boolean measureStart) 
	{
	}
	
	@Override
	public void setNoteText(String textContent) {
	}
	
	@Override
	public String getLineText(int lineIndex) {
		return "";
	}
	
	@Override
	public void setLineOffset(int lineoffset) 
	{
		this.lastLineIndex = lineoffset;
	}
	
	@Override
	public int getLineStart(int lineIndex) 
	{
		return 0;
	}
	
	@Override
	public void setChapterData(ChapterData paragraghData) 
	{
		this.paragraphData = paragraghData;
	}
	
	@Override
	public int getLineEnd(int lineIndex) {
		return 0;
	}
	
	@Override
	public void setStartLocation(long start)
	{
		this.startOffset = start;
	}
	
	@Override
	public int getLineCount() {
		return lineIndex;
	}
	
	/**
	 * Example: with drawHeight 500, a height of 620 sets lastLineIndex to 0 and isFull returns
	 * false, while a height of exactly 500 counts as fitting because the test is less-or-equal.
	 * The x passed on is always 0 and flag is not read.
	 */
	@Override
	public float drawOnPage(TextPage bitmap,Paint paint,
			float firstLineOpt, boolean measureStart,
			int drawHeight, boolean flag) {
		float height;
		if(measureStart)
		{
			height = measureHeight(0.0f,firstLineOpt,drawHeight);
		}else
		{
			height = draw(0.0f,firstLineOpt,drawHeight);
		}
		if(height<=drawHeight)
		{
			this.lastLineIndex = -1;
		}else
		{
			this.lastLineIndex = 0;
		}
		return height;
	}

	@Override
	public int getLastLineIndex() {
		return 0;
	}

	@Override
	public int getFirstLineIndex() {
		return 0;
	}
	
	protected boolean hasNoLastLine() {
		return lastLineIndex == -1;
	}

	protected boolean isHit(float x, float y) {
		return false;
	}

	public boolean containsPoint(int pointX, float pointY) {
		return false;
	}

	@Override
	public String getTextContent() {
		return "";
	}

	protected boolean isPressed() {
		return pressed;
	}
	
	@Override
	public int findLineAtY(int lineCount, float startLocation) 
	{
		return lineCount;
	}
	
	protected void onClick(int dwX, int dwY) {
	}
	
	protected void onPress() {
	}
	
	@Override
	public float getLineY(int lineIndex) {
		return 0;
	}
	
	protected void onRelease() {
	}
	
	@Override
	public int getTotalLines() {
		return 0;
	}
	
	@Override
	public int getVisibleLines() {
		return lastLineIndex;
	}
	
	@Override
	public int getCurrentLine() {
		return pageCount;
	}
	
	@Override
	public int getLineIndexAt(int location) 
	{
		return 0;
	}
	
	@Override
	public void onLayout() {
	}
	
	@Override
	public int getCharOffset(int x) {
		return 0;
	}
	
	@Override
	public String getTextAt(float left, float top) {
		return null;
	}
	
	/**
	 * Example: a down inside the hit area calls onPress; an up still inside then calls onClick and
	 * onRelease and returns true, while an up outside calls only onRelease and returns false.
	 * Moves, and any event while not pressed, return false.
	 */
	@Override
	public boolean onTouch(float x, float y, int action) 
	{
		boolean hit = isHit(x, y);
		if ((action == MotionEvent.ACTION_DOWN)) {
			this.pressed = hit;
			if (hit) {
				onPress();
			}
		}
		if( this.pressed)
		{
			if ((action == MotionEvent.ACTION_UP)) {
				boolean handled = false;
				if (hit && pressed) {
					onClick((int)x, (int)y);
					handled = true;
				}
				if (this.pressed) {
					this.pressed = false;
					onRelease();
				}
				this.pressed = false;
				return handled;
			}
			
		}
		
		return false;
	}
	
	@Override
	public boolean isLastLine() {
		return false;
	}

	/**
	 * Any Throwable from the lookup, including a null paragraphData before setChapterData runs,
	 * yields 0, so a failure cannot be told apart from a real offset of 0.
	 */
	@Override
	public long getOffsetAt(int x, boolean flag) 
	{
		long location = 0;
		try
		{
			location = paragraphData.getOffset(x);
		}catch(Throwable th)
		{
			//ignore
		}
		return location;
	}
	
	@Override
	public StringBuffer getData() {
		return data;
	}

	@Override
	public long getStart() {
		return startOffset;
	}

	@Override
	public View getView() {
		return ItemLayoutUtil.getView(this);
	}

	@Override
	public ChapterData getPageInfo() {
		return paragraphData;
	}

	@Override
	public float getHeight() {
		return ItemLayoutUtil.getHeight(this);
	}

	/**
	 * Bounds come from getSentenceBounds over the whole buffer, with false as the last argument.
	 */
	@Override
	public int[] getLineOffsets(int index) {
		return getSentenceBounds(index, data, false);
	}

	@Override
	public long getEnd() {
		return endOffset;
	}

	@Override
	public float measureHeight(float x, float yOffset, int drawHeight) {
		return ItemLayoutUtil.measureHeight(this, x, yOffset, drawHeight);
	}
	
	@Override
	public int getLineBreak(int lineIndex) {
		return 0;
	}

	@Override
	public long getLineLocation(int lineIndex) {
		return startOffset;
	}

	@Override
	public float getLineWidthAt(int lineIndex) {
		return 0.0f;
	}

	@Override
	protected boolean isNightMode() {
		return false;
	}

	@Override
	protected boolean isDayMode() {
		return false;
	}
	
	@Override
	public boolean isLineNoted(int lineIndex) {
		return false;
	}

	@Override
	public boolean isFull() {
		return lastLineIndex==-1;
	}

	@Override
	public boolean isEmpty2() {
		return false;
	}

	@Override
	public void clearLines() {
		
	}
	
	/**
	 * Copies field by field; data and paragraphData are references, so the copy and its source
	 * share one StringBuffer and one ChapterData.
	 */
	public AbsParagraph(AbsParagraph para)
	{
		super(para);
		this.lineIndex = para.lineIndex;
		this.lastLineIndex = para.lastLineIndex;
		this.pageCount = para.pageCount;
		this.startOffset = para.startOffset;
		this.endOffset = para.endOffset;
		this.paragraphData = para.paragraphData;
		this.data = para.data;
	}
}
