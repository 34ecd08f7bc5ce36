package com.tormelin.bookread.setting;

/** A font in the font list. */
public class FontItem {

    /** Font kind: built in or downloaded. */
    public int kind;

    public String name;

    public boolean needPay;

    /** "local" for a font on the device. */
    public String source;

    public FontItem(int kind, String name, boolean needPay, String source) {
        this.kind = kind;
        this.name = name;
        this.needPay = needPay;
        this.source = source;
    }
}
