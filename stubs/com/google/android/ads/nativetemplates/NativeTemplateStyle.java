package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/**
 * Stand-in for the style class of Google's native ads templates (a source-only sample module, not
 * served): the background the template is drawn on.
 */
public class NativeTemplateStyle {
    private final ColorDrawable mainBackgroundColor;

    NativeTemplateStyle(ColorDrawable mainBackgroundColor) {
        this.mainBackgroundColor = mainBackgroundColor;
    }

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        private ColorDrawable mainBackgroundColor;

        public Builder withMainBackgroundColor(ColorDrawable color) {
            mainBackgroundColor = color;
            return this;
        }

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle(mainBackgroundColor);
        }
    }
}
