/*
 * Half-screen rewarded-ad panel with a watch-count bar, a title, an icon and a freeze mask that
 * counts down after each watch. bindContent logs a show and binds the ad: it stores the data as a
 * view tag, fills the segment bar through ProgressAdapter and sets the text and icon. onAttach
 * reports exposure, starts the countdown and registers with AdWatchMonitor, whose callback
 * restarts the countdown; onStop cancels the animator and unregisters. The ValueAnimator feeds
 * remaining milliseconds to setCountdown, which shrinks the mask's ClipDrawable and tells the
 * listener about each one-percent step and about the end.
 */
package com.tormelin.bookread.text.readfile;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ActivityResolver;
import com.tormelin.advertise.app.AdEventLogger;
import com.tormelin.advertise.app.AdWatchMonitor;
import com.tormelin.advertise.app.AdWatchRecord;
import com.tormelin.analytics.AdAnalytics;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.response.AdmobAdDto20018;
import com.tormelin.bookread.R;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.common.ViewHelper;
import com.tormelin.common.view.RecyclerViewHelper;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.utils.RepeatGuard;
import com.tormelin.commonlib.view.PriceSpanUtils;

import java.util.ArrayList;

public class WatchMultiAdPartHolder extends WatchMultiAdPartAbsHolder implements AdWatchMonitor.Listener {

    View panelView;
    TextView progressText;
    RecyclerView progressList;
    TextView messageView;
    ImageView iconView;
    View maskView;
    ClipDrawable progressDrawable;
    ProgressAdapter progressAdapter;
    private Context context;
    ValueAnimator countdownAnimator;

    public WatchMultiAdPartHolder(ViewStub stub, OnCountdownListener listener) {
        super(stub, listener);
        context = stub.getContext();
    }

    /**
     * Static bridge that the animator listener calls to reach the private setCountdown.
     */
    static void updateCountdown(WatchMultiAdPartHolder holder, long value) {
        holder.setCountdown(value);
    }

    // 处理进度文字、标题和图标
    private void bindText(AdmobAdDto20018 data) {
        if (data == null)
            return;

        // Floors the shown total at 1: 2 of 5 watches shows (2/5), while maxWatchNum 0 with two
        // watches shows (2/1).
        int maxLength = Math.max(data.maxWatchNum, 1);
        int progress = data.currentWatchNum;

        boolean isDayMode = ReadSettings.getInstance().isDayMode();

        int textColor = Color.parseColor(isDayMode ? "#FFFF2122" : "#FF943533");
        String progressStr = "(" + progress + "/" + maxLength + ")";
        CharSequence progressStyle = PriceSpanUtils.getColorSpan(context, progressStr, 0.0F, textColor, 0);
        progressText.setText(progressStyle);

        CharSequence messageStyle = PriceSpanUtils.getHighlightSpan(context, data.titleFirstLine, textColor);
        messageView.setText(messageStyle);
        int iconRes;
        // showType 1 uses the play icon and every other value uses the star icon, each with its
        // own day and night drawable.
        switch (data.showType) {
            case 1:
                iconRes = isDayMode ? R.drawable.icon_watch_ad_play : R.drawable.icon_watch_ad_play_night;
                break;

            default:
                iconRes = isDayMode ? R.drawable.icon_watch_ad_star : R.drawable.icon_watch_ad_star_night;
        }
        iconView.setImageResource(iconRes);
    }

    private void bindAdData(AdmobAdDto20018 data) {
        if (data == null)
            return;
        // The click listener and onAttach read the data back from this tag rather than from the
        // field.
        contentView.setTag(R.id.style_click_wrap_data, data);

        // The bar appears only for showType 1 with more than one watch required; otherwise the
        // panel is removed from layout.
        boolean showProgress = data.showType == 1 && data.maxWatchNum > 1;
        panelView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        if (showProgress) {
            int maxLength = Math.max(data.maxWatchNum, 1);
            int progress = data.currentWatchNum;
            ProgressAdapter adapter = progressAdapter;
            adapter.setProgress(maxLength, progress);
        }
        bindText(data);
    }

    private void setCountdown(long remaining) {
        if (contentView == null)
            return;
        // 倒计时结束
        if (remaining <= 0) {
            maskView.setVisibility(View.INVISIBLE);

            progressDrawable.setLevel(0);
        } else {
            // 倒计时进行中
            int lastLevel = progressDrawable.getLevel();
            // Maps remaining time onto the ClipDrawable's 0 to 10000 level range: with freezeTime
            // 30000 and 15000 ms left, the level is 5000 and half the mask shows.
            int level = (int) (remaining * 10000l / freezeTime);
            progressDrawable.setLevel(level);

            // Compares whole percents: a move from 5040 to 5010 stays at 50 and returns early, so
            // the listener hears only about each one-percent change.
            if (lastLevel / 100 == level / 100) {
                return;
            }
        }

        // Reached on each percent step and once at zero, after the mask has been hidden and its
        // level reset.
        listener.onCountdownTick();
    }

    @Override
    public void onStop() {
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
            countdownAnimator = null;
        }
        // Undoes the register done in onAttach.
        AdWatchMonitor.unregister(this);
    }

    @Override
    protected boolean isDataValid(AdmobAdDto20018 data) {
        // Narrows the base check, so showType 0 data is rejected even when it is watchable.
        return data != null && data.watchable && data.showType != 0;
    }

    /**
     * A show event is logged on every bind, before the data is applied.
     */
    @Override
    protected void bindContent(View contentView, AdmobAdDto20018 data) {
        // \u5199\u70b9
        AdEventLogger.log(AdEventLogger.EVENT_SHOW, "screen_half_reward");
        bindAdData(data);
    }

    /**
     * Reruns onAttach with no parent, which onAttach never reads, so exposure is reported again
     * and the countdown restarts.
     */
    public void refresh() {
        onAttach(null);
    }

    public void startCountdown() {
        // Milliseconds since the last recorded watch, measured on the elapsedRealtime clock that
        // lastWatchTime is compared against.
        long lastTime = SystemClock.elapsedRealtime() - AdWatchRecord.lastWatchTime;
        boolean countdown = data != null && data.showType == 1 && lastTime < freezeTime;

        // When no freeze is due, the mask is only hidden; neither setCountdown nor the listener is
        // called on this path.
        maskView.setVisibility(countdown ? View.VISIBLE : View.INVISIBLE);

        // 倒计时处理
        if (countdown) {
            // Example: freezeTime 30000 and a watch 12000 ms ago give 18000; the animator then
            // runs from 18000 to 0 over 18000 ms, so each value is the real time left.
            int remaining = (int) (freezeTime - lastTime);

            // Cancelling the old animator first leaves a single one writing the mask level when
            // the countdown restarts.
            if (countdownAnimator != null) {
                countdownAnimator.cancel();
                countdownAnimator = null;
            }

            countdownAnimator = ValueAnimator.ofInt(remaining, 0);
            countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    updateCountdown(WatchMultiAdPartHolder.this, animatedValue);
                }
            });
            countdownAnimator.setDuration(remaining);
            countdownAnimator.start();
        }
    }

    public void applyTheme() {
        if (contentView == null) {
            return;
        }
        boolean isDayMode = ReadSettings.getInstance().isDayMode();

        // Two-stop, left-to-right gradient with 24dp corners for the panel background, chosen for
        // day or night.
        int[] colors = new int[] { Color.parseColor(isDayMode ? "#FFF5E7DA" : "#FF938A83"), Color.parseColor(isDayMode ? "#FFF8E5DD" : "#FF958D8A") };
        GradientDrawable background = DrawableUtils.getGradientDrawable(context, colors, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, BitmapUtil.dpToPx(24.0F));
        background.setUseLevel(false);
        contentView.setBackground(background);

        background = DrawableUtils.getRoundDrawable(context, Color.parseColor(isDayMode ? "#FFE8E8E8" : "#ff1e1e1e"), BitmapUtil.dpToPx(24.0F));
        background.setUseLevel(true);
        // The rounded mask is wrapped in a horizontal ClipDrawable anchored right, so lowering its
        // level trims it from the left and the countdown level controls how much stays visible.
        progressDrawable = new ClipDrawable(background, Gravity.RIGHT, ClipDrawable.HORIZONTAL);
        // Starts at 3000 until the next setCountdown; each applyTheme replaces progressDrawable,
        // so the level resets here too.
        progressDrawable.setLevel(3000);
        maskView.setBackground(progressDrawable);
        ViewHelper.setNightMode(contentView, isDayMode ? 0 : 1);
    }

    @Override
    public void onWatchStateChanged() {
        startCountdown();
    }

    @Override
    protected void findContentView(View v) 
    {
        progressText = (TextView) v.findViewById(R.id.text_progress);
        progressList = (RecyclerView) v.findViewById(R.id.rcv_progress);
        messageView = (TextView) v.findViewById(R.id.message);
        iconView = (ImageView) v.findViewById(R.id.icon);
        panelView = v.findViewById(R.id.panel_progress);
        maskView = v.findViewById(R.id.mask);
        // The mask starts hidden until startCountdown finds a freeze running.
        maskView.setVisibility(View.INVISIBLE);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores a second click on the same view within 1000 ms.
                if (!RepeatGuard.canClick(v.hashCode(), 1000))
                    return;

                AdmobAdDto20018 data = (AdmobAdDto20018) v.getTag(R.id.style_click_wrap_data);
                if (data == null)
                    return;

                // While the mask is visible the ad is still frozen, so a toast is shown instead of
                // opening it.
                if (data.showType == 1 && maskView.getVisibility() == View.VISIBLE) {
                    ToastUtil.show(R.string.watch_freezing_toast);
                    return;
                }

                BaseActivity activity = (BaseActivity) ActivityResolver.getActivity(v);
                onWatchClick(data);
            }
        });

        // Horizontal bar of segments with 2dp gaps between items and at both edges.
        progressAdapter = new ProgressAdapter(context);
        progressList.setAdapter(progressAdapter);
        progressList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        HGapItemDecorator decorator = new HGapItemDecorator(BitmapUtil.dpToPx(2.0F), BitmapUtil.dpToPx(2.0F));
        decorator.setEdgeGap(BitmapUtil.dpToPx(2.0F));
        progressList.addItemDecoration(decorator);
        // Runs last because it sets the mask background, which needs maskView to have been found
        // above.
        applyTheme();
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // Exposure is reported with the bound data's link after the base recycle runs.
        AdAnalytics.reportAdExposureFromView(contentView, data.ndactionLink);
    }

    @Override
    public void onShow() {
        // Rebinds text and theme and redraws the segments so a day/night switch reaches every
        // part.
        bindText(data);
        applyTheme();
        if (progressList != null) {
            RecyclerViewHelper.refreshItems(progressList);
        }
    }

    @Override
    public void onAttach(ViewGroup parentView) 
    {
        // Nothing happens until the view is inflated, data is bound and the panel is visible.
        if (contentView == null || data == null || contentView.getVisibility() != View.VISIBLE) 
        {
            return;
        }
        AdmobAdDto20018 tag = (AdmobAdDto20018) contentView.getTag(R.id.style_click_wrap_data);
        if (tag != null && !StringUtil.isEmpty(tag.ndactionLink)) {
            NdActionParser.NdAction ndActionObj = NdActionParser.NdAction.parse(tag.ndactionLink);
            if (ndActionObj != null) {
                // Exposure is reported only when the tagged link parses and has a non-empty
                // TrackPosition parameter, with an empty list as the payload.
                String trackPosition = ndActionObj.getParameter("TrackPosition");
                if (!StringUtil.isEmpty(trackPosition)) {
                    AnalyticsReporter.reportExposureJson(trackPosition, new ArrayList<>());
                }
            }
        }

        startCountdown();
        AdWatchMonitor.register(this);
    }

    // 简化的进度Adapter
    public static class ProgressAdapter extends AbsRecycleViewAdapter<Integer, ProgressAdapter.ViewHolder> {

        public ProgressAdapter(Context context) {
            super(context);
        }

        /**
         * Builds one entry per segment, 1 for watched and 0 for not: maxCount 5 and progress 2
         * give 1,1,0,0,0; progress above maxCount fills all, and a negative one fills none.
         */
        public void setProgress(int maxCount, int progress) {
            Integer[] data = new Integer[maxCount];
            int count = Math.min(progress, maxCount);
            for (int i = 0; i < maxCount; i++) {
                data[i] = i < count ? 1 : 0;
            }

            this.setDataArray(data);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each segment is a bare View 12dp wide and 3dp tall; all styling comes from
            // onBindViewHolder.
            View itemView = new View(parent.getContext());

            itemView.setLayoutParams(new ViewGroup.LayoutParams(BitmapUtil.dpToPx(12.0F), BitmapUtil.dpToPx(3.0F)));
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // Colours the segment by its 1 or 0 entry and by the current day mode, after the super
            // call.
            boolean isProgress = getItem(position) == 1;

            boolean isDayMode = ReadSettings.getInstance().isDayMode();
            int color = isProgress ? (Color.parseColor(isDayMode ? "#FFF95354" : "#FF953A3E"))
                    : (Color.parseColor(isDayMode ? "#FFD8C5BA" : "#FF81766F"));
            int radius = BitmapUtil.dpToPx(2.0F);
            float[] radii = new float[8];
            // The radius goes in slots 0, 1, 6 and 7 for the first segment and 2 to 5 for the
            // last; middle segments stay square, and a lone segment takes only the first branch.
            if (position == 0) {
                radii[0] = radii[1] = radii[6] = radii[7] = radius;
            } else if (position == getItemCount() - 1) {
                radii[2] = radii[3] = radii[4] = radii[5] = radius;
            }
            Drawable drawable = DrawableUtils.getCornerDrawable(context, color, 0, 0, radii);

            holder.itemView.setBackground(drawable);
        }

        // ViewHolder类
        public static class ViewHolder extends AbsRecycleViewHolder<Integer> {
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            /**
             * The adapter styles each item in onBindViewHolder, so nothing is bound here.
             */
            @Override
            public void bindData(Integer object, int position) 
            {
            }
        }
    }
}
