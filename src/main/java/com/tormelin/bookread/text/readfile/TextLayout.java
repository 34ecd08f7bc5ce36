/*
 * Places the characters of one text run line by line, writing x,y pairs into position until the
 * text ends or a new line would reach maxY. Each charPercent entry is the character's x offset,
 * and its integer part also acts as a type code.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.text.textpanel.TextPanel2;

public class TextLayout {
    /**
     * 文字排版
     */

    public static float layoutChars(float left, float currentY, float maxY, StringBuffer content,
                                    float[] charPercent, int[] paragraphConfig,
                                    float fontSize, float lineSpacing, float[] position, int[] lineCount) {
        int currentCharIndex = 0;
        // lineCount[0] indexes paragraphConfig to find the first character, and lineCount[1] is
        // the running line count.
        int currentParaIndex = lineCount[0];
        int currentLineCount = lineCount[1];
        int lineStart = paragraphConfig[currentParaIndex];
        // y starts one font size down, so it marks the first line's baseline.
        currentY += fontSize;

        //逐字计算字符位置
        for (int i = lineStart; i < content.length(); i++) {
            float iWidth = charPercent[i];
            int iType = (int) iWidth;

            if (iType == TextPanel2.TYPESET_SKIP)
                continue;

            // An offset that does not increase by more than 0.001 starts a new line unless the
            // character is no-break. Skipped characters get no entry, so position stays packed.
            if (i != lineStart && iWidth < charPercent[i - 1] + 0.001F
                    && iType != TextPanel2.TYPESET_NO_BREAK) {//新行
                //换行
                currentY += fontSize + lineSpacing;

                if (currentY >= maxY) {//超出下界(不排除此页)
                    // The line count is written back only here; a returned y at or beyond maxY
                    // tells the caller the area is full.
                    lineCount[1] = currentLineCount;
                    return currentY;
                } else {
                    currentLineCount++;
                }
            }

            //设置文字Rect
            position[currentCharIndex] = iWidth + left;
            position[currentCharIndex + 1] = currentY;
            currentCharIndex += 2;
        }

        return currentY;
    }
}
