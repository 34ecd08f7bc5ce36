/*
 * Keeps one anti-aliased Paint in line with ReadSettings. apply reads the text size, color, font
 * name, bold source and italic source, and changes the paint only for values that differ from the
 * ones it cached on the last call. The cached fields start at 0 or null, so a first apply whose
 * setting equals such a starting value leaves that part of the paint as constructed.
 */
package com.tormelin.bookread.text.warehouse;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.color.FontManager;

import util.StringUtils;

public class TextPaintStyle {

    public Paint paint;

    private int textSize = 0;
    private int textColor = 0;
    private String typefaceName = null;
    private String boldSource = null;
    private float skewX = 0;

    public TextPaintStyle() {
        // 内容的绘制
        paint = new Paint();
        // 设置抗锯齿，绘制的文字更平滑
        paint.setAntiAlias(true);
        paint.setFakeBoldText(false);
    }

    public void apply() {
        ReadSettings readSettings = ReadSettings.getInstance();

        int _textSize = readSettings.getTextSize();
        if(textSize != _textSize) {
            textSize = _textSize;
            paint.setTextSize(this.textSize);
        }

        int _textColor = readSettings.getTextColor();
        if (textColor != _textColor) {
            textColor = _textColor;
            paint.setColor(this.textColor);
        }

        String _typefaceName = readSettings.getFontName();
        if (!StringUtils.equals(typefaceName,_typefaceName)) {
            typefaceName = _typefaceName;
            Typeface typeface = FontManager.getTypeface(typefaceName);
            paint.setTypeface(typeface);
        }

        String _boldSource = readSettings.getBoldSource();
        if (!StringUtils.equals(boldSource,_boldSource)) {
            boldSource = _boldSource;
            // Bold is faked whenever a bold source is set, whatever its value.
            paint.setFakeBoldText(boldSource != null);
        }

        // Any italic source skews text by -0.3; none gives no skew.
        float _skewX = (readSettings.getItalicSource() == null ? 0 : -0.3f);
        if (Float.compare(skewX, _skewX) != 0) {
            skewX = _skewX;
            paint.setTextSkewX(skewX);
        }
    }
}
