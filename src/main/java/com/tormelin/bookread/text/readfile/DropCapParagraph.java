/*
 * Lays out and draws a chapter heading whose first character is shown as a large drop cap beside
 * the remaining text. The constructor normalizes the text, splits off the first char and runs
 * typeset, which measures the cap, positions every body char with a TextPanel2 capped at four
 * lines, and derives line spacing. layout must run next to turn those positions into pooled
 * PositionedText items and to fix the top, bottom, underline and cap coordinates. draw paints only
 * what layout produced. Both typeset and draw change the shared Paint and restore its size and
 * color afterwards.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.bookread.R;
import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.LayoutElement;
import com.tormelin.bookread.text.textpanel.TextLayoutFactory;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.common.data.ObjectPoolCenter;

import java.util.ArrayList;
import java.util.List;

public class DropCapParagraph extends AbsParagraph implements HighlightParagraph, ContentBox {

    /**
     * Line index built by TextParagraph.createLineIndex over body and handed with it to
     * layoutChars.
     */
    public int[] charOffsets;

    /**
     * X of each body char from layoutChars, indexed by char. In layout, equal neighbouring values
     * mark chars placed on one spot, and a drop in value marks the start of a new line.
     */
    public float[] charX;
    /**
     * 显示出来的标题部分
     */
    public String dropCap;
    /**
     * 实际参与排版的标题部分
     */
    public StringBuffer body;

    /**
     * 高亮背景
     */
    private Rect background;

    public String text;

    /**
     * Sizes passed through BitmapUtil.toPixelSize. The title size is used for the body chars and
     * as lineHeight, and the drop-cap size for the first char.
     */
    public static int TITLE_TEXT_SIZE = 25;
    public static int DROP_CAP_TEXT_SIZE = 34;

    /**
     * 标题行的位置
     */
    List<LayoutElement.PositionedText> drawItems;
    // 紧跟标题文字的参考线
    private float underlineY;
    // 行间距
    private float lineSpacing;
    /**
     * 首字的绘制坐标
     */
    private float[] glyphPositions;

    /**
     * 排版高度
     */
    private float contentHeight = 0;
    /**
     * 排版宽度（即版心宽度）
     */
    private int width = 0;
    /**
     * Pixel size of the cap, set in typeset and reapplied in draw. layout also uses it as the
     * cap's width when centering it in its box.
     */
    private float dropCapTextSize;

    /**
     * Pixel size of the body chars, reused as the baseline step between lines (plus lineSpacing)
     * and as the base of the lineHeight / 7 descent allowance.
     */
    float lineHeight;

    /**
     * Set by setCompressed. When true, layout reserves 10dp instead of 30dp above the heading,
     * puts the underline right at the text and leaves only one lineHeight below it.
     */
    private boolean compressed2 = false;

    private static boolean chineseTypesetFlag = false;

    /**
     * layout stops at this many line breaks. The first break moves to a second line and the second
     * ends the loop, so at most two lines are drawn and the rest of body is dropped.
     */
    private static int maxBreakCount = 2;// 每段折行次数

    /**
     * Set by layout: top is the y it was given and bottom the y it returned. containsY tests
     * against this range.
     */
    private float top;
    private float bottom;

    /**
     * The copy takes only the vertical bounds and height, so its drawItems stay null and draw
     * returns early on it.
     */
    protected DropCapParagraph(DropCapParagraph para) {
        super(para);
        top = para.top;
        bottom = para.bottom;
        contentHeight = para.contentHeight;
    }

    /**
     * Splits the normalized text at its first UTF-16 char, so the text must be non-empty or
     * substring throws. The panel's paint is borrowed for measuring, and finally restores its size
     * even if typeset fails.
     */
    protected DropCapParagraph(StringBuffer origin, TextPanel2 panel) {
        super(origin);
        StringBuffer str = extractText(origin);

        this.dropCap = str.substring(0, 1);
        this.body = new StringBuffer(str.substring(1));

        width = panel.getWidth();
        Paint paint = panel.getPaint();
        float originalSize = paint.getTextSize();
        try {
            typeset(paint);
        } finally {
            paint.setTextSize(originalSize);
        }
    }

    /**
     * Keeps large text inside a fixed 30-unit budget. For example, setting 20 gives 32, and 32 *
     * 1.2 > 30. With scaledDensity 2 this gives 60 / 64 = 0.9375. Setting 13 gives 25, and 30 is
     * not > 30, so the result is 1.2.
     */
    private float computeLineSpacing() {
        int textSize = ReadSettings.getInstance().getTextSize();
        // 正文文字大小
        textSize = textSize + 12;

        // 当正文文字比较大时，排版宽度可能不够
        if (textSize * 1.2 > 30) {
            float density = ReaderApp.getInstance().getResources().getDisplayMetrics().scaledDensity;
            float richLength = Float.valueOf(textSize * density + 0.5f).intValue();
            // Keeps the division below from using a zero denominator.
            if (richLength == 0) {
                richLength = 10;
            }
            // 长度是固定的
            float poorLength = Float.valueOf(30 * density + 0.5f).intValue();
            return poorLength / richLength;
        } else {
            // 正常情况还是默认值1.2
            return 1.2f;
        }
    }

    private StringBuffer extractText(StringBuffer buffer) {
        buffer = TextPanel2.normalize(buffer);
        return buffer;
    }

    @Override
    public void setCompressed(boolean compressed) {
        compressed2 = compressed;
    }

    @Override
    public float getContentHeight() {
        return top;
    }

    @Override
    public float getLayoutHeight() {
        return contentHeight;
    }

    @Override
    public boolean containsY(int pointX, float y) {
        return y >= top && y <= bottom;
    }

    /**
     * 测量首字并计算正文各字符的位置。
     */
    public void typeset(Paint paint) {

        boolean chinese = ResourceUtil.getBoolean(R.bool.typeset_chinese);

        float lineSpacingRatio = computeLineSpacing();

        paint.setTextSize(dropCapTextSize = BitmapUtil.toPixelSize(DROP_CAP_TEXT_SIZE));

        float dropCapWidth = paint.measureText(dropCap);

        // Chinese typesetting draws a square box behind the cap, so 5dp is added to the space
        // reserved for it.
        if (chinese) {
            background = new Rect();
            dropCapWidth += BitmapUtil.dpToPixels(5);
        }

        paint.setTextSize(lineHeight = BitmapUtil.toPixelSize(TITLE_TEXT_SIZE));

        final int rightPadding = ReadSettings.getInstance().horizontalMargin;

        TextPanel2 panel = TextLayoutFactory.create(paint, width, rightPadding, true);
        panel.setMaxLines(4);

        charOffsets = TextParagraph.createLineIndex(body, null);
        int INDENT = 0;

        // Receives the measured cap width. layout later treats charX[0] as the right edge of the
        // cap's box.
        charX = panel.layoutChars(body, charOffsets, INDENT, false, (int) dropCapWidth);

        drawItems = new ArrayList<>();

        glyphPositions = new float[2];

        // Scales the user's spacing setting by the ratio from computeLineSpacing.
        lineSpacing = ReadSettings.getInstance().getLineSpacingSetting() * lineSpacingRatio;
    }

    /**
     * 这个方法应该在{@link #typeset(Paint)}之后调用。
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        // drawItems is empty before the first layout and null after clearGroup, so nothing is
        // drawn in either case.
        if (!isVisible()) {
            return;
        }

        float textSize = paint.getTextSize();
        int color = paint.getColor();

        // With a box, the paint leaves this block in the setting's text color, so the cap uses
        // that color. Without a box, the cap keeps the caller's color. Fill style is restored
        // before any text is drawn.
        if (background != null) {
            paint.setColor(ReadSettings.getInstance().getBackgroundColor());
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(background, paint);
            paint.setStyle(style);
            paint.setColor(ReadSettings.getInstance().getTextColor());
        }

        paint.setTextSize(dropCapTextSize);

        canvas.drawPosText(dropCap, glyphPositions, paint);

        // Body chars use lineHeight as size and the caller's original color.
        paint.setTextSize(lineHeight);
        paint.setColor(color);

        for (int i = 0, n = drawItems.size(); i < n; i++) {
            LayoutElement.PositionedText item = drawItems.get(i);
            canvas.drawText(item.text, item.x, item.y, paint);
        }

        // underlineY stays 0 until layout computes it, so no line is drawn before then.
        if (underlineY > 0) {
            canvas.drawLine(getLeftPaddingPx(), underlineY, width - getRightPaddingPx(), underlineY, paint);
        }

        paint.setTextSize(textSize);
        paint.setColor(color);
    }

    /**
     * 排版首字和正文，返回排版后的底部位置。
     */
    @Override
    public float layout(float left, float top, int maxYForContent) {

        // Drops items from the previous layout and relies on typeset having created the list.
        drawItems.clear();

        this.top = top;

        // 段前空间
        float h = BitmapUtil.dpToPixels(compressed2 ? 10 : 30);
        // this.top keeps the caller's top while the local top moves down through the heading.
        top = top + h;

        float additionalSpacing = ReadSettings.getInstance().getMinSpacing();

        // 第一个字较大，垂直位置下移
        float y = top + lineHeight;

        // 添加大字
        if (background != null && charX.length > 0) {
            // The box runs from the left padding to charX[0] minus the margin. Its bottom is 7dp
            // below the first baseline, and its top is set from its width, which makes it square.
            background.left = getLeftPaddingPx();
            background.right = (int) charX[0] - ReadSettings.getInstance().horizontalMargin;
            background.bottom = (int) (y + BitmapUtil.dpToPixels(7));
            background.top = background.bottom - background.width();
            glyphPositions[0] = (background.width() - dropCapTextSize) / 2f + background.left;
        } else {
            glyphPositions[0] = getLeftPaddingPx();
        }

        glyphPositions[1] = y;

        final int total = charX.length;

        // 每行最多重复的数量
        int repeatMaxCount = 3;

        // 实际折行的次数
        int breakTimes = 0;
        // Example: charX [100,150,150,200,0,50] gives items at 100, 150 (index 2 skipped), 200, 0
        // and 50. The drop from 200 to 0 is the first break and moves y down one line.
        for (int i = 0; i < total; i++) {
            int j = 1;
            int minCount = 0;
            // Up to three following chars sharing charX[i] are skipped, so only the first char of
            // such a run is drawn.
            while (j < 1 + repeatMaxCount && i + j < total && charX[i + j] == charX[i]) {
                j++;
                minCount++;
            }
            // A surrogate pair at i yields one two-char string.
            final String text = String.valueOf(Character.toChars(body.codePointAt(i)));
            LayoutElement.PositionedText item = ObjectPoolCenter.getInstance(LayoutElement.PositionedText.class).create();
            item.text = text;
            item.x = charX[i];
            item.y = y;
            drawItems.add(item);

            i += minCount;

            // 判断是否折行
            if (i < total - 1) {
                // A smaller next x means the next char starts a new line.
                if (charX[i] > charX[i + 1]) {
                    breakTimes++;
                    if (breakTimes >= maxBreakCount) {
                        break;
                    } else {
                        y = y + lineHeight + lineSpacing;
                    }
                }
            }
        }

        top = y;

        // The heading reaches at least the bottom of the cap's box.
        top = Math.max(top, background == null ? 0 : background.bottom);

        // lineHeight / 7 leaves room for descenders under the last baseline.
        top += lineHeight / 7f;

        // When not compressed, the underline sits one lineSpacing below the last baseline, because
        // the descent allowance is subtracted back out.
        underlineY = top + (compressed2 ? 0 : (lineSpacing - lineHeight / 7f));

        // Space below the underline is the larger of twice the minimum spacing and 10dp, plus one
        // lineHeight. Compressed mode uses one lineHeight only.
        top = compressed2 ? top + lineHeight : top + (Math.max(additionalSpacing * 2, BitmapUtil.dpToPixels(10)) + lineHeight);

        bottom = top;

        // Height measured from the caller's top, including the space above the heading.
        contentHeight = bottom - this.top;

        return bottom;
    }

    @Override
    public void clearGroup() {
        super.clearGroup();

        // Items go back to the object pool and drawItems becomes null, which turns isVisible
        // false.
        if (drawItems != null) {
            List<LayoutElement.PositionedText> list = this.drawItems;
            this.drawItems = null;
            ObjectPoolCenter.getInstance(LayoutElement.PositionedText.class).release(list);
        }
    }

    @Override
    public boolean canSplit() {
        return true;
    }

    /** Whether typeset has run and something was laid out to draw. */
    private boolean isVisible() {
        return drawItems != null && !drawItems.isEmpty();
    }
}
