/*
 * Advances a ViewPager2 on a timer. schedule clears any pending step and posts the next one after
 * four seconds, but only when enabled and resumed are both true. A lifecycle observer sets resumed
 * and setEnabled sets enabled; each step reschedules itself, so the loop runs until either flag
 * turns false.
 */
package com.tormelin.widgets;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Moves a ViewPager2 to its next page every few seconds while enabled and while the fragment is
 * resumed; the user dragging the pager restarts the wait.
 */
public class ViewPage2AutoScroller {
    private static final long INTERVAL = 4000;
    private final ViewPager2 pager;
    private boolean enabled;
    private boolean resumed;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> adapter = pager.getAdapter();
            if (adapter != null && adapter.getItemCount() > 1) {
                // The step wraps to the first page: with 3 pages, page 2 moves to 0. With fewer
                // than two pages nothing moves, but the timer keeps running.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getItemCount(), true);
            }
            schedule();
        }
    };

    public ViewPage2AutoScroller(ViewPager2 pager, Fragment fragment) {
        this.pager = pager;
        // An observer added to an already resumed fragment still gets ON_RESUME, since the
        // lifecycle replays the events it missed.
        fragment.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    resumed = true;
                    schedule();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    resumed = false;
                    schedule();
                }
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    schedule();
                }
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        schedule();
    }

    private void schedule() {
        // Removing first keeps at most one step pending.
        pager.removeCallbacks(next);
        if (enabled && resumed) {
            pager.postDelayed(next, INTERVAL);
        }
    }
}
