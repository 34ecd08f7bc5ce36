/*
 * Plain holder for one reading scheme's values: a type, name, background image path and color,
 * text color, line and paragraph spacing, top and bottom page margins, font name, file and style,
 * an update time, shadow points and offsets, four edge colors and a path. Every value is set
 * through its own setter, but only the type can be read back through this class.
 */
package com.tormelin.bookread.setting;

/** A reading color scheme read from a cfg.ini file: colors, spacing, font and page shadow. */
public class ColorScheme {

    private int type;

    private String imagePath;

    private int backColor;

    private String name;

    private int textColor;

    private int lineSpacing;

    private int paragraphSpacing;

    private int pageMarginTop;

    private int pageMarginBottom;

    private String fontName;

    private String fontFile;

    private String fontStyle;

    private long updateTime;

    private String fontStyleName;

    private android.graphics.PointF[] shadowPoints;

    private float[] shadowOffset;

    private int topColor;

    private int bottomColor;

    private int leftColor;

    private int rightColor;

    private String path;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setParagraphSpacing(int paragraphSpacing) {
        this.paragraphSpacing = paragraphSpacing;
    }

    public void setPageMarginTop(int pageMarginTop) {
        this.pageMarginTop = pageMarginTop;
    }

    public void setPageMarginBottom(int pageMarginBottom) {
        this.pageMarginBottom = pageMarginBottom;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setFontStyleName(String fontStyleName) {
        this.fontStyleName = fontStyleName;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later changes to that array show in this
     * scheme.
     */
    public void setShadowPoints(android.graphics.PointF[] shadowPoints) {
        this.shadowPoints = shadowPoints;
    }

    /**
     * Keeps the caller's array, not a copy, as with the shadow points.
     */
    public void setShadowOffset(float[] shadowOffset) {
        this.shadowOffset = shadowOffset;
    }

    public void setTopColor(int topColor) {
        this.topColor = topColor;
    }

    public void setBottomColor(int bottomColor) {
        this.bottomColor = bottomColor;
    }

    public void setLeftColor(int leftColor) {
        this.leftColor = leftColor;
    }

    public void setRightColor(int rightColor) {
        this.rightColor = rightColor;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
