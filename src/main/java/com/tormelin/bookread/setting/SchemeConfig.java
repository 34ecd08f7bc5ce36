package com.tormelin.bookread.setting;

/** One reading theme: page color or background image, and text color, for day or night. */
public class SchemeConfig {

    public boolean isDayMode;

    public int bgCoverColor;

    public int textColor;

    /** Background image path; empty for a plain color. */
    public String path;

    public SchemeConfig(boolean isDayMode, int bgCoverColor, int textColor, String path) {
        this.isDayMode = isDayMode;
        this.bgCoverColor = bgCoverColor;
        this.textColor = textColor;
        this.path = path;
    }
}
