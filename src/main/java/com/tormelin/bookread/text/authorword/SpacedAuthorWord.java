/*
 * Text item laid out 10dp below its given origin; the second constructor also sets a fixed text
 * colour, which BaseAuthorWord.draw uses instead of the paint's colour.
 */
package com.tormelin.bookread.text.authorword;

import com.tormelin.bookread.text.textpanel.TextPanelTypeset;
import com.tormelin.bookread.util.BitmapUtil;

public class SpacedAuthorWord extends BaseAuthorWord {

	public SpacedAuthorWord(TextPanelTypeset paragraph, String content, float lineSpacing) {
		super(paragraph, content, lineSpacing);
	}

	@Override
	public float layoutAt(float x, float y, int pageHeight) {
		return super.layoutAt(x,y+BitmapUtil.dp(10),pageHeight);
	}

	public SpacedAuthorWord(TextPanelTypeset paragraph, String content, float lineSpacing, int textColor) {
		super(paragraph, content, lineSpacing);
		this.textColor = textColor;
	}
}
