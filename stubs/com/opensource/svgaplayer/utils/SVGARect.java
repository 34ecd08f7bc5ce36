package com.opensource.svgaplayer.utils;

/** Replacement for SVGAPlayer-Android (JitPack com.github.yyued:SVGAPlayer-Android, not served): an animation's view box, of which only the size is kept. */
public class SVGARect {
    private final double width;
    private final double height;

    public SVGARect(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
