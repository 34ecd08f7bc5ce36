/*
 * Draws a reading-time task track inside a ConstraintLayout: one icon per task milestone with a
 * points label centred on it and a time label under it, a clipped progress bar behind them, and a
 * tip bubble showing info.readMin placed at the current progress point. bindTaskInfo rebuilds
 * every view from a Video3TaskInfo, lays them out in code with ConstraintSet, and defers the
 * progress and tip placement until the views have positions. Each milestone's views carry their
 * Video3TaskDetail as a tag. A click sends request 3505 for that task and then either shows a
 * completion popup or asks the attached ReadTaskPopupWindow to refresh.
 */
package com.tormelin.bookread.text.advertise;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.tormelin.analytics.AnalyticsEvents;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.ExtraAdData;
import com.tormelin.beandata.Response_3505;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.response.Video3TaskDetail;
import com.tormelin.beandata.response.Video3TaskInfo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.ReadTaskPopupWindow;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import request.RequestBuilder;

import java.util.ArrayList;

/**
 * 阅读时长任务进度
 */
public class ReadTaskTimeProgress {

    /**
     * Parent that bindTaskInfo clears and refills; every generated view and constraint lives here.
     */
    private ConstraintLayout container;

    /**
     * Created once on the first bind and reused on later binds; its background is
     * progressDrawable.
     */
    View progressView;

    // 显示的内容
    TextView timeTipView;
    /**
     * Optional; both request callbacks null-check it before use.
     */
    ReadTaskPopupWindow popupWindow;

    /**
     * Pixel sizes converted from dp once: icons are 20dp squares whose left edges fall at 30dp + i
     * * 57dp, e.g. 30, 87, 144dp for three tasks.
     */
    private int itemSize = DensityUtils.dp2px(20);
    private int itemTopMargin = DensityUtils.dp2px(25);
    private int tipTopMargin = DensityUtils.dp2px(5);
    private int itemSpacing = DensityUtils.dp2px(57);
    private int itemStartMargin = DensityUtils.dp2px(30);

    /**
     * Parallel to info.taskItemList by index; the posted layout code looks up icon views by the
     * same index as the task list.
     */
    ArrayList<TaskItemHolder> taskItems = new ArrayList<>();
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The rest runs only when ClickUtils.isFastClick(999, 1000) returns true; any other
            // result drops the click.
            if (!(ClickUtils.isFastClick(999, 1000))) {
                return;
            }

            // The tag is set by TaskItemHolder.setDetail on all three views of a milestone, so a
            // click on the icon, time or points view finds the same task.
            Object wrapData = v.getTag(R.id.style_click_wrap_data);
            if (wrapData instanceof Video3TaskDetail) {
                Video3TaskDetail taskDetail = (Video3TaskDetail) wrapData;
                // Reports the click with the task's needValue, as a string, as the extra field.
                AnalyticsReporter.reportClickPosition(AnalyticsEvents.buildClickPosition(50340300L, 0, taskDetail.needValue + ""));
                RequestBuilder rb = new RequestBuilder();
                rb.append("taskId", taskDetail.id);
                String url = rb.buildUrl(3505);
                // Request code 3505 carries only the taskId query built above; the response is
                // parsed as Response_3505.
                HttpHelper.companion.getClient().newBuilder()
                        .setResponseClass(Response_3505.class)
                        .setRequestCode(3505)
                        .setUrl(url)
                        .setFlag(true)
                        .setCallback(new HttpCallback<BaseData<Response_3505>>() {
                            @Override
                            public void onPulled(BaseData<Response_3505> ndData) {
                                // Only status 10000 with a non-null body has an effect; other
                                // codes and empty bodies do nothing.
                                if (ndData.StatusCode == 10000) {
                                    Response_3505 data = ndData.get();
                                    if (data != null) {
                                        ExtraAdData extraAd = data.extraAd;
                                        // With an extra ad, the completion popup replaces the task
                                        // popup, which is dismissed; without one the task popup
                                        // reloads its tasks instead.
                                        if (extraAd != null && extraAd.hasExtraAd) {
                                            ReadTaskTimeCompletePopWindow popWindow = new ReadTaskTimeCompletePopWindow(v.getContext());
                                            // Day mode shows extraAdRemark, any other mode
                                            // extraAdBlackRemark; both use the same link.
                                            popWindow.setData(ReadSettings.getInstance().isDayMode() ? extraAd.extraAdRemark : extraAd.extraAdBlackRemark,
                                                    extraAd.extraAdLink);
                                            popWindow.show();

                                            if (popupWindow != null) {
                                                popupWindow.dismiss();
                                            }

                                        } else {
                                            if (popupWindow != null) {
                                                popupWindow.refreshTask();
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, @Nullable Throwable ex) {
                                // Any transport error just shows the no-network toast, with no
                                // retry.
                                ToastUtil.show(ResourceUtil.getString(com.tormelin.commonlib.R.string.no_net_toast));
                            }
                        }).request();
            }
        }
    };

    /**
     * Builds the progress bar drawable once: a light rounded background with a darker rounded fill
     * on top, clipped horizontally from the left.
     */
    public ReadTaskTimeProgress(ConstraintLayout container) {
        this.container = container;

        Drawable backDrawable = DrawableUtils.createGradientDrawable(container.getContext(),
                Color.parseColor("#FFEEEE"), DensityUtils.dp2px(2.5f));
        Drawable frontDrawable = DrawableUtils.createGradientDrawable(container.getContext(),
                Color.parseColor("#FF9595"), DensityUtils.dp2px(2.5f));

        // ClipDrawable shows level / 10000 of its width from the left, so level 5000 fills half
        // the bar.
        progressClip = new ClipDrawable(frontDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        final Drawable[] progressDrawables = {backDrawable, progressClip};
        progressDrawable = new LayerDrawable(progressDrawables);
    }

    /**
     * Layer level changes pass to both layers, so setLevel on progressDrawable also sets
     * progressClip.
     */
    private Drawable progressDrawable;
    private ClipDrawable progressClip;

    /**
     * Rebuilds the whole track from info. info.taskItemList must be non-empty: the last-item
     * lookups below call get(size - 1) and would throw on an empty list.
     */
    public void bindTaskInfo(Video3TaskInfo info) {
        container.removeAllViews();

        ArrayList<Video3TaskDetail> items = info.taskItemList;

        taskItems.clear();

        // Each pass adds the three views first, because ConstraintSet can only constrain views
        // already in the container.
        for (int i = 0; i < items.size(); i++) {
            ConstraintSet set = new ConstraintSet();
            ImageView iconView = new ImageView(container.getContext());
            iconView.setId(View.generateViewId());
            container.addView(iconView);

            TextView timeView = createTextView();
            container.addView(timeView);

            TextView jifenView = createTextView();
            container.addView(jifenView);

            // Cloning the current container keeps the constraints set for earlier milestones when
            // this set is applied.
            set.clone(container);

            set.constrainWidth(iconView.getId(), itemSize);
            set.constrainHeight(iconView.getId(), itemSize);

            set.connect(iconView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, itemStartMargin + i * itemSpacing);
            set.connect(iconView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, itemTopMargin);

            // The time label is centred horizontally under the icon.
            set.connect(timeView.getId(), ConstraintSet.LEFT, iconView.getId(), ConstraintSet.LEFT);
            set.connect(timeView.getId(), ConstraintSet.RIGHT, iconView.getId(), ConstraintSet.RIGHT);
            set.connect(timeView.getId(), ConstraintSet.TOP, iconView.getId(), ConstraintSet.BOTTOM);

            // The points label is pinned to all four icon edges, so it sits centred on top of the
            // icon.
            set.connect(jifenView.getId(), ConstraintSet.LEFT, iconView.getId(), ConstraintSet.LEFT);
            set.connect(jifenView.getId(), ConstraintSet.RIGHT, iconView.getId(), ConstraintSet.RIGHT);
            set.connect(jifenView.getId(), ConstraintSet.TOP, iconView.getId(), ConstraintSet.TOP);
            set.connect(jifenView.getId(), ConstraintSet.BOTTOM, iconView.getId(), ConstraintSet.BOTTOM);
            set.applyTo(container);

            // Listener and tag are set before refreshState runs at the end of bind.
            TaskItemHolder taskItemHolder = new TaskItemHolder(jifenView, iconView, timeView);
            taskItemHolder.setClickListener(itemClickListener);
            taskItemHolder.setDetail(items.get(i));
            taskItems.add(taskItemHolder);
        }

        if (progressView == null) {
            progressView = new View(container.getContext());
            progressView.setId(View.generateViewId());

            progressView.setBackground(progressDrawable);

            // A starting fill of 5%, set only on the first bind; the branches below set the level
            // again.
            progressClip.setLevel(500);
        }

        TaskItemHolder lastHolder = taskItems.get(taskItems.size() - 1);
        // Index 0 puts the bar first in drawing order, beneath the icons.
        container.addView(progressView, 0);
        ConstraintSet set = new ConstraintSet();
        set.constrainHeight(progressView.getId(), DensityUtils.dp2px(5));
        set.connect(progressView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(progressView.getId(), ConstraintSet.TOP, lastHolder.iconView.getId(), ConstraintSet.TOP);
        set.connect(progressView.getId(), ConstraintSet.BOTTOM, lastHolder.iconView.getId(), ConstraintSet.BOTTOM);
        // The bar runs from the parent's left edge to 10dp (itemSize / 2) inside the last icon's
        // right edge, i.e. to its centre. With three tasks that is 30 + 114 + 20 - 10 = 154dp
        // wide.
        set.connect(progressView.getId(), ConstraintSet.RIGHT, lastHolder.iconView.getId(), ConstraintSet.RIGHT, itemSize / 2);
        set.applyTo(container);

        if (timeTipView == null) {
            timeTipView = new TextView(container.getContext());
            timeTipView.setId(View.generateViewId());
        }
        timeTipView.setBackgroundResource(R.drawable.read_task_tip_bg);
        timeTipView.setTextSize(10);
        timeTipView.setGravity(Gravity.CENTER);
        timeTipView.setTextColor(Color.WHITE);
        timeTipView.setText(ResourceUtil.getFormattedString(R.string.read_time_real, info.readMin));
        container.addView(timeTipView);
        // With no reading time the bubble is hidden but still laid out.
        if (info.readMin <= 0) {
            timeTipView.setVisibility(View.GONE);
        } else {
            timeTipView.setVisibility(View.VISIBLE);
        }

        ConstraintSet set1 = new ConstraintSet();
        set1.clone(container);
        set1.connect(timeTipView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, tipTopMargin);
        set1.applyTo(container);

        // Reading time at or past the last milestone: the bubble centres over the last icon and
        // the bar fills completely.
        if (info.readMin >= items.get(items.size() - 1).needValue) {
            ConstraintSet set2 = new ConstraintSet();
            set2.clone(container);
            TaskItemHolder cur = taskItems.get(taskItems.size() - 1);
            set2.connect(timeTipView.getId(), ConstraintSet.LEFT, cur.iconView.getId(), ConstraintSet.LEFT);
            set2.connect(timeTipView.getId(), ConstraintSet.RIGHT, cur.iconView.getId(), ConstraintSet.RIGHT);
            set2.applyTo(container);

            progressDrawable.setLevel(10000);
        } else {
            // A near-empty fill until the posted code computes the real level.
            progressDrawable.setLevel(50);
            // 获取当前的进度，
            container.post(new Runnable() {
                @Override
                public void run() {
                    // Half the bubble width, used to centre the bubble on the end of the fill.
                    int offsetX = timeTipView.getWidth() / 2;
                    Video3TaskDetail cur = null;
                    // Scans from the end for the last milestone whose needValue readMin has
                    // reached. It can't be the last item, since this branch only runs when readMin
                    // is below the last needValue, so index + 1 below always exists.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        Video3TaskDetail itemInfo = items.get(i);
                        if (info.readMin >= itemInfo.needValue) {
                            cur = itemInfo;
                            break;
                        }
                    }

                    // readMin is below the first milestone, so the fill covers only the stretch
                    // from the bar start to the first icon. Example: readMin 2, first needValue 5,
                    // icon left 30dp, bar 154dp gives 0.4 * 30 / 154 ≈ 0.078, level ≈ 779.
                    if (cur == null) {
                        cur = items.get(0);
                        // 第一个
                        View target = taskItems.get(0).iconView;
                        int targetLeft = target.getLeft();

                        // Skips the fill update when needValue is 0, which would divide by zero.
                        if (cur.needValue > 0) {
                            // 更新进度的宽度
                            float per = 1f * info.readMin / cur.needValue * targetLeft / progressView.getWidth();
                            progressClip.setLevel((int) (per * 10000));
                        }

                        ConstraintSet set3 = new ConstraintSet();
                        set3.clone(container);

                        // Here the bubble is anchored to the parent's left edge instead of
                        // following the fill.
                        set3.connect(timeTipView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                        set3.applyTo(container);

                    } else {
                        int index = items.indexOf(cur);
                        View viewNeedObject = taskItems.get(index).iconView;

                        // Fraction of the way from milestone cur to the next one. Example:
                        // needValues 5, 10, 20 and readMin 7 give cur = 5 and per = 2 / 5 = 0.4.
                        float per = 1f * (info.readMin - cur.needValue) / (items.get(index + 1).needValue - cur.needValue);

                        // readMin sits exactly on a milestone, so the bubble centres over that
                        // icon and the fill ends at the icon's centre. Example: readMin 10 gives
                        // icon 1 at 87–107dp, centre 97dp, and 97 / 154 ≈ 0.63, level ≈ 6298.
                        if (per == 0) {
                            ConstraintSet set2 = new ConstraintSet();
                            set2.clone(container);
                            set2.connect(timeTipView.getId(), ConstraintSet.LEFT, viewNeedObject.getId(), ConstraintSet.LEFT);
                            set2.connect(timeTipView.getId(), ConstraintSet.RIGHT, viewNeedObject.getId(), ConstraintSet.RIGHT);
                            set2.applyTo(container);

                            //修改进度条的长度
                            float pera = ((viewNeedObject.getLeft() + viewNeedObject.getRight()) / 2) * 1f / progressView.getWidth();
                            progressClip.setLevel((int) (pera * 10000));
                        } else {
                            // Pixel distance past the current icon, scaled from the gap between
                            // icon left edges. In the example, 0.4 * 57dp ≈ 22.8dp, and the fill
                            // ends at 50 + 22.8 = 72.8dp of 154, level ≈ 4727.
                            int offset = (int) (per * (taskItems.get(index + 1).iconView.getLeft() - viewNeedObject.getLeft()));
                            // 占长度的百分比
                            float pera = (viewNeedObject.getRight() + offset) * 1f / progressView.getWidth();
                            progressClip.setLevel((int) (pera * 10000));

                            ConstraintSet set3 = new ConstraintSet();
                            set3.clone(container);
                            int iconViewId = viewNeedObject.getId();
                            // The bubble's left edge starts at the icon's right edge. Shifting it
                            // by offset minus half its width centres it at icon.right + offset,
                            // the same x where the fill ends.
                            set3.connect(timeTipView.getId(), ConstraintSet.LEFT, iconViewId, ConstraintSet.RIGHT);
                            set3.setTranslationX(timeTipView.getId(), - offsetX + offset);
                            set3.applyTo(container);
                        }

                    }
                }
            });
        }

        // Runs for every milestone each bind, after the holders have their details.
        for (TaskItemHolder holder : taskItems) {
            holder.refreshState();
        }
    }

    @NonNull
    private TextView createTextView() {
        TextView view = new TextView(container.getContext());
        view.setId(View.generateViewId());
        // Pixel units, because getDimension already returns pixels; the default sp unit would
        // scale the size a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, container.getResources().getDimension(R.dimen.text_size_10));
        view.setTextColor(0xFFFFFFFF);

        return view;
    }

    /**
     * Groups the three views of one milestone so tag, listener and visibility can be applied to
     * all of them together.
     */
    public static class TaskItemHolder {
        private Video3TaskDetail detail;
        private TextView jifenView;
        private ImageView iconView;
        private TextView timeView;

        /**
         * Iterated by the bulk setters, which skip null entries.
         */
        private View[] allViews;

        public TaskItemHolder(TextView jifenView, ImageView iconView, TextView timeView) {
            this.jifenView = jifenView;
            this.iconView = iconView;
            this.timeView = timeView;
            allViews = new View[]{jifenView, iconView, timeView};
        }

        /**
         * Without a detail all three views hide. Otherwise the shown state depends on the task:
         * reward taken gives the finish icon, grey time and hidden points; finished but not taken
         * gives the can-earn icon, red time and visible points; anything else gives the normal
         * icon, grey time and visible points.
         */
        public void refreshState() {
            if (detail == null) {
                // 全部隐藏
                for (View view : allViews) {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                return;
            }

            for (View view : allViews) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            // Shows the milestone's needValue in the same format string the bubble uses for
            // readMin.
            timeView.setText(FormatUtil.formatString(R.string.read_time_real, detail.needValue));
            jifenView.setText(String.valueOf(detail.getJiFen));
            // hasGetReward is checked before hasFinished, so a task with both flags shows as
            // taken.
            if (detail.hasGetReward) {
                jifenView.setVisibility(View.GONE);
                // 已完成过
                iconView.setImageResource(R.drawable.read_time_task_finish);
                timeView.setTextColor(Color.parseColor("#D6D6D6"));
            } else {
                jifenView.setVisibility(View.VISIBLE);
                if (detail.hasFinished) {
                    // 可领取
                    timeView.setTextColor(Color.parseColor("#FF4E52"));
                    iconView.setImageResource(R.drawable.read_time_task_can_earn);
                } else {
                    // 未完成
                    iconView.setImageResource(R.drawable.read_time_task_normal);
                    timeView.setTextColor(Color.parseColor("#D6D6D6"));
                }
            }
        }

        /**
         * Does not redraw the views; refreshState must be called afterwards, as bindTaskInfo does.
         */
        public void setDetail(Video3TaskDetail video3TaskDetail) {
            this.detail = video3TaskDetail;
            for (View view : allViews) {
                if (view != null) {
                    // The click listener reads this tag back to find which task to request.
                    view.setTag(R.id.style_click_wrap_data, video3TaskDetail);
                }
            }
        }

        public void setClickListener(View.OnClickListener listener) {
            for (View view : allViews) {
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * Can be set at any time; request callbacks read the field when the response arrives.
     */
    public void setPopupWindow(ReadTaskPopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }
}
