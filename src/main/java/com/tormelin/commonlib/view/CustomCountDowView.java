/*
 * Shows a countdown to an absolute end time as days, hours, minutes and seconds in views inflated
 * from a layout, each styled from XML attributes. After setLeftTimeMillis or startCountdown, tick
 * redraws the digits and reposts a timer task on the view every interval while the countdown is
 * running and the view is showing. A ViewShowingTracker reports visibility changes, so ticking
 * stops while hidden and resumes with a fresh tick when shown again. An optional callback gets
 * onTick with the time left after the next interval, and onFinish when the end time is reached.
 * The child views are bound in onFinishInflate, which must run before any setter that iterates
 * timeViews or wordViews.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.commonlib.R;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.frame.activity.ActivityTimerTask;
import com.tormelin.resource.dynamic.DynamicResourceInit;
import com.tormelin.widgets.ViewShowingTracker;

import java.lang.ref.WeakReference;

public class CustomCountDowView extends LinearLayout {

    /**
     * Bound in onFinishInflate, so they stay null until it runs.
     */
    TextView dayView, hourView, minuteView, secondView;//天数，小时，分钟，秒钟的view
    public TextView[] timeViews;
    public TextView[] wordViews;
    TextView wordDayView, wordMinuteView, wordSecondView;//单位的view
    /**
     * Starts equal to timeBgSize, which gives square digit boxes until setTimeBgWidth changes it;
     * it is also the base for the day box width.
     */
    private float timeBgWidth;
    private float timeBgSize; // 单位/px
    private float timeBorderSize;
    private int timeBorderColor;
    private float timeBgRadius; // 单位/px
    private int timeTextColor;
    private float wordTextSize;
    private float timeTextSize;

    private int timeBgColor;
    private int wordTextColor;
    private int suffixTextColor;
    Rect textBounds = new Rect();
    ActivityTimerTask tickTask = null;
    /**
     * 0 aligns the day digits right; any other value centres them.
     */
    private int dayGravity = 1;
    private int textStyle;
    /**
     * Set by start and startCountdown and cleared by setLeftTimeMillis; while false, visibility
     * changes do not resume ticking.
     */
    private boolean running = false;
    /**
     * Absolute wall-clock end in milliseconds; -1 means no countdown, so tick returns at once.
     */
    private volatile long endTime = -1;
    /**
     * Kept at 1000 ms or more by setTickListener.
     */
    private int intervalMillis = 1000;
    private String dayFormat = "%d";
    private String timeFormat = "%02d";
    private boolean widthFixed = false;
    private GradientDrawable timeBackground;
    private GradientDrawable dayBackground;
    private CountdownView.CountdownCallback tickListener;
    ViewShowingTracker helper;

    public CustomCountDowView(@NonNull Context context) {
        // This path passes no attributes, so initAttributes uses the defaults for every style
        // value.
        this(context, null);
        // Created in code, not inflated: the children are bound here as inflation would.
        onFinishInflate();
    }

    public CustomCountDowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCountDowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    public CustomCountDowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Lets the tracker listener, given the view from its reference, reach the private
     * onShowingChanged.
     */
    static void setShowingState(CustomCountDowView customCountDowView, boolean isShowing) {
        customCountDowView.onShowingChanged(isShowing);
    }

    private void finishCountdown() {
        // Cleared before the callback runs, so a tick that fires later returns early instead of
        // finishing twice.
        this.endTime = -1;
        if (tickListener != null) {
            tickListener.onFinish(this);
        }
    }
    private GradientDrawable buildTimeBackground() {
        GradientDrawable background = DrawableUtils.createRoundedDrawable(getContext(), timeBgColor, (int) timeBgRadius);
        // A border is drawn only when both its width and its colour are non-zero.
        if (timeBorderSize > 0 && timeBorderColor != 0) {
            background.setStroke((int) timeBorderSize, timeBorderColor);
        }
        return background;
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Attaches the layout's children to this view; they are looked up later in
        // onFinishInflate.
        LayoutInflater.from(context).inflate(R.layout.layout_count_down, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountdownView);
        suffixTextColor = a.getColor(R.styleable.CountdownView_suffixTextColor, 0xFF000000);
        timeTextSize = a.getDimension(R.styleable.CountdownView_timeTextSize, DensityUtils.dpToPx(11.0F));
        dayGravity = a.getInt(R.styleable.CountdownView_dayGravity, 1);
        timeBgColor = a.getColor(R.styleable.CountdownView_timeBgColor, Color.DKGRAY);
        timeBgRadius = a.getDimension(R.styleable.CountdownView_timeBgRadius, 0);
        timeTextColor = a.getColor(R.styleable.CountdownView_timeTextColor, 0xFF000000);
        wordTextColor = a.getColor(R.styleable.CountdownView_wordTextColor, 0xFF000000);
        wordTextSize = a.getDimension(R.styleable.CountdownView_wordTextSize, DensityUtils.dpToPx(8.0F));
        timeBgSize = a.getDimension(R.styleable.CountdownView_timeBgSize, 0);
        timeBorderSize = a.getDimension(R.styleable.CountdownView_timeBorderSize, 0);
        timeBorderColor = a.getColor(R.styleable.CountdownView_timeBorderColor, 0xFF000000);
        textStyle = a.getInt(R.styleable.CountdownView_textStyle, 0);
        a.recycle();

        // In the layout editor the sizes are left unscaled.
        if (!isInEditMode()) {
            timeTextSize = DynamicResourceInit.scaleHeight(timeTextSize);
            wordTextSize = DynamicResourceInit.scaleHeight(wordTextSize);
            timeBgSize = DynamicResourceInit.scaleWidth(timeBgSize);
            timeBorderSize = DynamicResourceInit.scaleWidth(timeBorderSize);
            timeBgRadius = DynamicResourceInit.scaleWidth(timeBgRadius);
        }
        timeBgWidth = timeBgSize;

        // Both the visibility listener and the timer task reach the view through this reference
        // and do nothing when DeviceUtils reports it destroyed.
        final WeakReference<CustomCountDowView> ref = new WeakReference<>(this);
        helper = new ViewShowingTracker(this, new ViewShowingTracker.ShowingListener() {
            @Override
            public void onShowStateChanged(boolean showNow) {
                CustomCountDowView view = ref.get();
                if (!DeviceUtils.isViewDestroyed(view))
                    setShowingState(view, showNow);
            }
        }, true);
        tickTask = new ActivityTimerTask() {
            @Override
            protected void onRun() {
                CustomCountDowView view = ref.get();
                if (!DeviceUtils.isViewDestroyed(view))
                    view.tick();
            }
        };
    }

    private void setHorizontalPadding(View v, int paddingLeft, int paddingRight) {
        if (null == v)
            return;

        v.setPadding(paddingLeft, v.getPaddingTop(), paddingRight, v.getPaddingBottom());
    }

    private void onShowingChanged(boolean showingNow) {
        // Visibility changes matter only while running: showing triggers an immediate tick, hiding
        // removes the pending one.
        if (!running) return;
        if (showingNow) {
            tick();
        } else {
            stopTick();
        }
    }

    private void applyBackgrounds() {
        // Called from setTimeBgWidth as well; it needs the layout params the inflated children
        // already have.
        if (timeViews == null) {
            return;
        }

        for (TextView timeView : timeViews) {
            if (timeView == null) {
                continue;
            }
            timeView.setBackground(timeBackground);
            timeView.getLayoutParams().height = (int) timeBgSize;
            timeView.getLayoutParams().width = (int) this.timeBgWidth;
        }
        // dayView is also in timeViews, so this replaces the shared drawable it was just given
        // with its own instance.
        dayView.setBackground(dayBackground);
    }

    private void refreshTimeViews() {
        // Negative values, including the case endTime == -1, are clamped so the display reads all
        // zeros.
        long delta = endTime - System.currentTimeMillis();
        setTimeText(Math.max(0, delta));
    }

    private void setTimeText(long timeMillis) {
        // Example: 90,061,000 ms is 90,061 s, which gives 1 s, 1501 % 60 = 1 min, 25 % 24 = 1 h
        // and 1 day.
        long totalCount = timeMillis / 1000;
        int second = (int) (totalCount % 60);
        int minute = (int) ((totalCount / 60) % 60);
        int hour = (int) ((totalCount / 3600) % 24);
        // The day count is capped at 999, the largest that fits the three-digit width below.
        int day = Math.min(999, (int) ((totalCount / 24) / 3600));
        boolean showDay = day > 0;
        dayView.setVisibility(showDay ? VISIBLE : GONE);
        wordDayView.setVisibility(showDay ? VISIBLE : GONE);

        if (showDay) {
            dayView.setText(String.format(dayFormat, day));
            // 天数的位数
            int dayTxtSize = day > 99 ? 3 : day > 9 ? 2 : 1;
            ViewGroup.LayoutParams layoutParams = dayView.getLayoutParams();

            int oldSize = dayView.getWidth();
            // The box grows by half a width per digit: width 40 with 123 days gives max(40, 60) =
            // 60; if fixed, 5 days gives max(0, 20) = 20.
            int newSize = (int) Math.max(widthFixed ? 0 : timeBgWidth, timeBgWidth / 2F * dayTxtSize);
            if (oldSize != newSize) {
                layoutParams.width = (int) newSize;
                dayView.requestLayout();
            }
        }
        hourView.setText(String.format(timeFormat, hour));
        minuteView.setText(String.format(timeFormat, minute));
        secondView.setText(String.format(timeFormat, second));
    }

    private void setTextStyle(int style) {
        for (TextView v : timeViews) {
            v.setTypeface(null, style);
        }

        for (TextView v : wordViews) {
            v.setTypeface(null, style);
        }
    }

    /**
     * While running, the digits are refreshed to the time left before the tracker is detached.
     */
    public void stop() {
        if (running) {
            // 设置最后剩余
            refreshTimeViews();
        }

        if (helper != null)
            helper.detach();
    }

    public void setLeftTimeMillis(long millis) {
        // The end time is fixed now, so time passed before a later start is not counted back in.
        this.endTime = System.currentTimeMillis() + millis;
        refreshTimeViews();
        this.running = false;
        // Leaves the countdown paused: the digits show the new value but no tick is scheduled
        // until start.
        stopTick();
    }

    public void start() {
        // A second start while running does not schedule a duplicate tick; with no end time set,
        // tick returns without scheduling.
        if (this.running)
            return;

        this.running = true;
        tick();
    }

    public int getLeftTime() {
        long delta = endTime - System.currentTimeMillis();
        // Whole seconds, truncated: 1999 ms left gives 1; with no countdown the result is 0.
        return Math.max(0, (int) (delta / 1000));
    }

    void tick() {
        // Any pending task is removed first, so each call leaves at most one scheduled tick.
        ThreadHelper.removeFromView(this, tickTask);

        if (endTime == -1)
            return;

        long leftTime = endTime - System.currentTimeMillis();
        if (leftTime <= 0) {
            setTimeText(0);
            finishCountdown();
            return;
        }

        // If less than one interval is left, the countdown finishes now: 800 ms left with a 1000
        // ms interval gives -200, so it shows zero and calls onFinish.
        long nextTime = leftTime - intervalMillis;
        refreshTimeViews();

        if (nextTime <= 0) {
            setTimeText(0);
            finishCountdown();
        } else {
            if (tickListener != null) {
                tickListener.onTick(this, nextTime);
            }

            // 当前界面是否在显示
            if ((helper != null) && !helper.isShowing()) {
                // While hidden nothing is reposted; the tracker's showing event restarts ticking
                // through onShowingChanged.
                return;
            }

            ThreadHelper.postDelayedOnView(this, tickTask, intervalMillis);
        }
    }

    /**
     * 天数位固定
     */
    public void setWidthFixed() {
        this.widthFixed = true;
    }

    public void setDayPadding(int left, int right) {
        setHorizontalPadding(wordDayView, left, right);
    }

    public void setSuffixTextColor(int countDownSuffixTextColor) {
    }

    /**
     * 时间间隔
     *
     * @param timeMillis 时间间隔,最小1000mm
     */
    public void setTickListener(int timeMillis, CountdownView.CountdownCallback<CustomCountDowView> callback) {
        // Intervals below one second are raised to it: 500 becomes 1000.
        this.intervalMillis = Math.max(1000, timeMillis);
        this.tickListener = callback;
    }

    /*
    单位左右边距
     */
    public void setWordPadding(int left, int right) {
        setHorizontalPadding(wordMinuteView, left, right);
        setHorizontalPadding(wordSecondView, left, right);
    }

    /**
     * tick runs once here, so a listener's onTick is called once when the countdown starts.
     */
    public void startCountdown(long millis) {
        // Unlike setLeftTimeMillis alone, this also marks the countdown running and ticks at once.
        setLeftTimeMillis(millis);
        this.running = true;
        tick();
    }

    public void stopTick() {
        if (tickTask != null)
            ThreadHelper.removeFromView(this, tickTask);
    }

    /**
     * Binds the children, builds both backgrounds and applies the attribute colours, sizes and
     * style; setters iterating timeViews or wordViews throw NullPointerException if called before
     * this.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dayView = (TextView) findViewById(R.id.txt_day);
        if (dayGravity == 0) {
            dayView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            dayView.setGravity(Gravity.CENTER);
        }
        hourView = (TextView) findViewById(R.id.txt_hour);
        minuteView = (TextView) findViewById(R.id.txt_minute);
        secondView = (TextView) findViewById(R.id.txt_second);
        timeViews = new TextView[]{dayView, hourView, minuteView, secondView};

        wordDayView = (TextView) findViewById(R.id.word_day);
        wordMinuteView = (TextView) findViewById(R.id.word_minute);
        wordSecondView = (TextView) findViewById(R.id.word_second);
        wordViews = new TextView[]{wordDayView, wordMinuteView, wordSecondView};

        timeBackground = buildTimeBackground();
        dayBackground = buildTimeBackground();
        applyBackgrounds();
        dayView.setBackground(dayBackground);
        this.setSuffixTextColor(suffixTextColor);

        // 设置时间字体大小
        setTimeTextColor(timeTextColor);
        setTxtTextSize(this.timeTextSize);
        // 设置单位/的大小
        setWordTextSize(this.wordTextSize);
        setWordTextColor(wordTextColor);

        setTextStyle(textStyle);
    }

    /**
     * Forwards aggregated visibility to the tracker, which reports showing changes back through
     * onShowingChanged.
     */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (helper != null)
            helper.onVisibilityAggregated(isVisible);
    }

    public void setDayWordTxtColor(int countDownDayWordTxtColor) {
        if (wordDayView == null)
            return;
        // 0 falls back to the word colour read from the attributes.
        wordDayView.setTextColor(countDownDayWordTxtColor != 0 ? countDownDayWordTxtColor : wordTextColor);
    }

    public void setTimeBgColor(int countDownBgColor) {
        // Both drawables are recoloured, since dayView has its own instance separate from the one
        // shared by the other digits.
        timeBackground.setColor(countDownBgColor);
        dayBackground.setColor(countDownBgColor);
        timeBackground.invalidateSelf();
        dayBackground.invalidateSelf();
    }

    public void setTimeBgWidth(int countDownBgWidth) {
        // The new width is applied to the digit boxes right away, and setTimeText uses it as the
        // base day box width.
        this.timeBgWidth = countDownBgWidth;
        applyBackgrounds();
    }

    public void setTimeTextColor(int countDownTextColor) {
        for (TextView textView : this.timeViews) {
            textView.setTextColor(countDownTextColor);
        }
    }

    public void setTxtTextSize(float countDownTxtTextSize) {
        for (TextView textView : this.timeViews) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countDownTxtTextSize);
        }
    }

    public void setWordDayTextSize(float dayWordSize) {
        if (this.wordDayView == null)
            return;

        this.wordDayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayWordSize);
    }

    public void setWordTextColor(int countDownWordTextColor) {
        for (TextView textView : this.wordViews) {
            textView.setTextColor(countDownWordTextColor);
        }
    }

    public void setWordTextSize(float wordTextSize) {
        for (TextView textView : this.wordViews) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordTextSize);
        }
        // Set after the loop, so the day word ends up 1.2 times larger: 10 px becomes 12 px.
        this.wordDayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordTextSize * 1.2F);
    }
}
