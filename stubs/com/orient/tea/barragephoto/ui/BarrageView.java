/*
 * The options' gravity and model are stored but never read in this stub, so items go on any line
 * of the whole view and may overlap, where the library limits the lines by gravity and can avoid
 * collisions by model.
 */
package com.orient.tea.barragephoto.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.orient.tea.barragephoto.adapter.BarrageAdapter;
import com.orient.tea.barragephoto.model.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Replacement for Muti-Barrage's view (com.orient.tea.barragephoto, not served): every interval it
 * takes the adapter's next item, inflates and binds it, and slides it from the right edge to past
 * the left one on a random line. destroy() stops it and clears the items.
 */
public class BarrageView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final List<Animator> running = new ArrayList<>();
    private Options options = new Options();
    private BarrageAdapter<DataSource> adapter;
    private int repeatsLeft = -1;

    private final Runnable emitter = new Runnable() {
        @Override
        public void run() {
            emit();
            handler.postDelayed(this, options.interval);
        }
    };

    public BarrageView(Context context) {
        super(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOptions(Options options) {
        this.options = options;
        repeatsLeft = options.repeat;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(BarrageAdapter<? extends DataSource> adapter) {
        this.adapter = (BarrageAdapter<DataSource>) adapter;
        handler.removeCallbacks(emitter);
        handler.postDelayed(emitter, options.interval);
    }

    private void emit() {
        if (adapter == null || getWidth() == 0) {
            return;
        }
        int rounds = adapter.rounds();
        DataSource data = adapter.next(repeatsLeft != 0);
        if (repeatsLeft > 0 && adapter.rounds() != rounds) {
            repeatsLeft--;
        }
        if (data == null) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(adapter.getItemLayout(data), this, false);
        BarrageAdapter.BarrageViewHolder<DataSource> holder = adapter.createHolder(view, data.getType());
        holder.bind(data, adapter);
        view.setClickable(options.click);
        int lineHeight = options.itemHeight > 0 ? options.itemHeight : Math.max(1, getHeight() / 6);
        int lines = Math.max(1, getHeight() / lineHeight);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = random.nextInt(lines) * lineHeight;
        addView(view, lp);
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.AT_MOST));
        float distance = getWidth() + view.getMeasuredWidth();
        int speed = Math.max(1, options.speed + (options.wave > 0 ? random.nextInt(2 * options.wave + 1) - options.wave : 0));
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, getWidth(), -view.getMeasuredWidth());
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration((long) (distance * 1000 / speed));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(animation);
                removeView(view);
            }
        });
        running.add(animator);
        animator.start();
    }

    /** Stops sending items, ends the moving ones and empties the adapter. */
    public void destroy() {
        handler.removeCallbacks(emitter);
        for (Animator a : new ArrayList<>(running)) {
            a.cancel();
        }
        running.clear();
        removeAllViews();
        if (adapter != null) {
            adapter.j();
        }
    }

    /**
     * The barrage options: the gravity, the interval between items, their speed and its random
     * spread, the model, repeats (-1 for ever), a line height (a under the shrunk callers' name)
     * and whether items take clicks.
     */
    public static class Options {
        int gravity = 7;
        long interval = 500L;
        int speed = 200;
        int wave = 20;
        int model = 1;
        int repeat = -1;
        int itemHeight;
        boolean click = true;

        public Options setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Options setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public Options setSpeed(int speed, int wave) {
            this.speed = speed;
            this.wave = wave;
            return this;
        }

        public Options setModel(int model) {
            this.model = model;
            return this;
        }

        public Options setRepeat(int repeat) {
            this.repeat = repeat;
            return this;
        }

        public Options a(int itemHeight) {
            this.itemHeight = itemHeight;
            return this;
        }

        public Options setClick(boolean click) {
            this.click = click;
            return this;
        }
    }
}
