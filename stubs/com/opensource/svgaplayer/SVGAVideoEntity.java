package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.opensource.svgaplayer.utils.SVGARect;

/** Replacement for SVGAPlayer-Android (JitPack com.github.yyued:SVGAPlayer-Android, not served): a decoded animation, its size, frame rate, images and sprites. */
public class SVGAVideoEntity {
    final SVGARect videoSize;
    final int fps;
    final int frames;
    final Map<String, Bitmap> images = new HashMap<>();
    final List<Sprite> sprites = new ArrayList<>();

    SVGAVideoEntity(SVGARect videoSize, int fps, int frames) {
        this.videoSize = videoSize;
        this.fps = fps > 0 ? fps : 20;
        this.frames = frames;
    }

    public SVGARect getVideoSize() {
        return videoSize;
    }

    /** Frees the images; the entity draws nothing afterwards. */
    public void clear() {
        for (Bitmap bitmap : images.values()) {
            bitmap.recycle();
        }
        images.clear();
    }

    /** One image's path through the frames. */
    static class Sprite {
        String imageKey;
        final List<Frame> frames = new ArrayList<>();
    }

    /** A sprite in one frame: opacity, drawn size and the affine transform a b c d tx ty. */
    static class Frame {
        float alpha;
        float width;
        float height;
        float[] transform = {1, 0, 0, 1, 0, 0};
    }
}
