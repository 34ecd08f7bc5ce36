/*
 * Only bitmap sprites are drawn, each placed by its frame's transform, sized by its layout and
 * faded by its alpha; the library's drawable also renders vector shapes, masks and dynamic text or
 * images, none of which this stub draws.
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Replacement for SVGAPlayer-Android's drawable (JitPack com.github.yyued:SVGAPlayer-Android, not
 * served): draws one frame of the animation, its view box scaled to fit the bounds. a() stops
 * drawing, under the shrunk callers' name.
 */
public class SVGADrawable extends Drawable {
    private final SVGAVideoEntity videoItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private int currentFrame;
    private boolean cleared;

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public void a() {
        cleared = true;
        invalidateSelf();
    }


    void setCurrentFrame(int frame) {
        cleared = false;
        if (currentFrame != frame) {
            currentFrame = frame;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        double w = videoItem.videoSize.getWidth();
        double h = videoItem.videoSize.getHeight();
        if (cleared || w <= 0 || h <= 0) {
            return;
        }
        Rect bounds = getBounds();
        float scale = (float) Math.min(bounds.width() / w, bounds.height() / h);
        canvas.save();
        canvas.translate(bounds.left + (float) (bounds.width() - w * scale) / 2, bounds.top + (float) (bounds.height() - h * scale) / 2);
        canvas.scale(scale, scale);
        for (SVGAVideoEntity.Sprite sprite : videoItem.sprites) {
            if (currentFrame >= sprite.frames.size()) {
                continue;
            }
            SVGAVideoEntity.Frame frame = sprite.frames.get(currentFrame);
            Bitmap bitmap = videoItem.images.get(sprite.imageKey);
            if (frame.alpha <= 0 || bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            float[] t = frame.transform;
            matrix.setValues(new float[]{t[0], t[2], t[4], t[1], t[3], t[5], 0, 0, 1});
            matrix.preScale(frame.width / bitmap.getWidth(), frame.height / bitmap.getHeight());
            paint.setAlpha((int) (frame.alpha * 255));
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) videoItem.videoSize.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) videoItem.videoSize.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
