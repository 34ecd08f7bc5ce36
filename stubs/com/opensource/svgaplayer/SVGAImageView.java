/*
 * Only the loopCount attribute is read; the library's view also reads attributes such as source
 * and autoPlay to load and start a movie by itself, which never happens in this stub.
 */
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Replacement for SVGAPlayer-Android's view (JitPack com.github.yyued:SVGAPlayer-Android, not
 * served): plays the SVGADrawable it shows, frame by frame at the animation's frame rate, loopCount
 * times (the layout's loopCount attribute; 0 repeats until stopped).
 */
public class SVGAImageView extends ImageView {
    private final int loops;
    private SVGACallback callback;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int id = getResources().getIdentifier("loopCount", "attr", context.getPackageName());
        int count = 0;
        if (attrs != null && id != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
            count = a.getInt(0, 0);
            a.recycle();
        }
        loops = count;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void startAnimation() {
        stopAnimation();
        Drawable d = getDrawable();
        if (!(d instanceof SVGADrawable)) {
            return;
        }
        final SVGADrawable drawable = (SVGADrawable) d;
        final int frames = Math.max(1, drawable.getVideoItem().frames);
        animator = ValueAnimator.ofInt(0, frames - 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(frames * 1000L / drawable.getVideoItem().fps);
        animator.setRepeatCount(loops <= 0 ? ValueAnimator.INFINITE : loops - 1);
        animator.addUpdateListener(a -> {
            int frame = (int) a.getAnimatedValue();
            drawable.setCurrentFrame(frame);
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) frames);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (callback != null) {
                    callback.onRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && callback != null) {
                    callback.onFinished();
                }
            }
        });
        animator.start();
    }

    /**
     * Stopping leaves the current frame drawn, where the library's view by default clears the
     * drawable when it stops.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }
}
