package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for ConvenientBanner (com.bigkoo:convenientbanner, not served): a row of pages that
 * snaps one page at a time, loops round when allowed, can turn by itself at an interval, and shows
 * a dot per page.
 */
public class ConvenientBanner<T> extends FrameLayout {
    private static final int LOOP_ROUNDS = 1000;

    private final RecyclerView pager;
    private final LinearLayoutManager layoutManager;
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageView> dotViews = new ArrayList<>();
    private List<T> data = new ArrayList<>();
    private CBViewHolderCreator creator;
    private OnItemClickListener clickListener;
    private int[] indicatorRes;
    private boolean canLoop = true;
    private boolean turning;
    private long interval;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (turning && data.size() > 1) {
                int next = layoutManager.findFirstVisibleItemPosition() + 1;
                if (next < pager.getAdapter().getItemCount()) {
                    pager.smoothScrollToPosition(next);
                }
                handler.postDelayed(this, interval);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new PageAdapter());
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateDots();
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(dots, lp);
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator creator, List<T> data) {
        this.creator = creator;
        this.data = data == null ? new ArrayList<>() : data;
        pager.getAdapter().notifyDataSetChanged();
        layoutManager.scrollToPosition(startPosition());
        if (indicatorRes != null) {
            setPageIndicator(indicatorRes);
        }
        return this;
    }

    private boolean looping() {
        return canLoop && data.size() > 1;
    }

    private int startPosition() {
        return looping() ? data.size() * (LOOP_ROUNDS / 2) : 0;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
        return this;
    }

    /** Dots from two drawables: {unselected, selected}. */
    public ConvenientBanner<T> setPageIndicator(int[] res) {
        indicatorRes = res;
        dots.removeAllViews();
        dotViews.clear();
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            dots.addView(dot);
            dotViews.add(dot);
        }
        updateDots();
        return this;
    }

    private void updateDots() {
        if (indicatorRes == null || data.isEmpty()) {
            return;
        }
        int current = Math.max(0, layoutManager.findFirstCompletelyVisibleItemPosition()) % data.size();
        for (int i = 0; i < dotViews.size(); i++) {
            dotViews.get(i).setImageResource(indicatorRes[i == current ? 1 : 0]);
        }
    }

    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        dots.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        pager.getAdapter().notifyDataSetChanged();
        layoutManager.scrollToPosition(startPosition());
        return this;
    }

    public boolean isTurning() {
        return turning;
    }

    /**
     * Unlike the library, which stops turning when the banner is touched and resumes on release,
     * nothing here reacts to touch, so pages keep turning during a drag.
     */
    public ConvenientBanner<T> startTurning(long interval) {
        stopTurning();
        this.interval = interval;
        turning = true;
        handler.postDelayed(turn, interval);
        return this;
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turn);
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return creator.createHolder(view);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int index = position % data.size();
            ((Holder<T>) holder).updateUI(data.get(index));
            holder.itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            if (creator == null) {
                return 0;
            }
            return looping() ? data.size() * LOOP_ROUNDS : data.size();
        }
    }
}
