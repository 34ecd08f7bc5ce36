package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Replacement for MagicIndicator (JitPack com.github.hackware1993:MagicIndicator, not served): where one tab title lies in the navigator. */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int height() {
        return mBottom - mTop;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }

    public int verticalCenter() {
        return mTop + height() / 2;
    }
}
