/*
 * Drives the reader's top toolbar in a host activity. The constructor finds the views by id and
 * wires the reward, batch-download and comment clicks; each one forwards to a TopMenuListener,
 * which may be set later, since every handler checks it for null first. bindResponse maps the
 * flags of a Response_80009 onto view visibility. applyTheme and updateProgressTheme recolour the
 * toolbar and nearby panels (bottom menu buttons and dividers, the listen bar, the right button
 * and the progress panel) from ReadSettings' day or night mode. Each of the two methods keeps its
 * own last theme mode, so it can skip repeat work without depending on the other.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.tormelin.bookread.R;
import com.tormelin.bookread.ReaderApp;
import com.tormelin.bookread.common.ThemeResolver;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.common.ViewHelper;
import com.tormelin.common.ViewBuilder;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.content.response.Response_80009;

public class ReadTopMenu {
    private Activity activity;
    private View toolTopView;
    private View backgroundView;
    private ImageView commentImage;
    private TextView commentCountView;
    private View rewardView;
    private Group batchToastGroup;
    private View batchLoadView;
    //批量下载
    private TextView batchLoadOffView;

    private TopMenuListener menuListener;

    /**
     * Starts at -1, so the first applyTheme call re-themes unless the stored theme mode is itself
     * -1.
     */
    private int lastSkinMode = -1; // 上一次主题模式
    /**
     * Cache for updateProgressTheme only, separate from lastSkinMode, so each method tracks its
     * own last applied mode.
     */
    private int lastProgressMode = -1; // 上一次的progress主题模式
    private int unusedMode = -1; // 未使用

    private View unusedView;
    private ImageView rightButton; // 右侧按钮

    /**
     * Views are looked up at once, so the activity's layout with tool_top must already be set.
     */
    public ReadTopMenu(BaseActivity activity) {
        this.activity = activity;
        init();
    }

    private void release() {

    }

    private void initViews() {
        toolTopView = activity.findViewById(R.id.tool_top);
        backgroundView = toolTopView.findViewById(R.id.bg_view);
        backgroundView.setClickable(true); // 防止死点

        // Status bar view setup is posted to run later on the UI thread's queue rather than during
        // construction.
        toolTopView.post(new Runnable() {
            @Override
            public void run() {
                ViewBuilder.with(activity)
                        .statusBarView(R.id.status_height_view)
                        .apply();
            }
        });

        commentImage = activity.findViewById(R.id.image_comment);
        commentCountView = activity.findViewById(R.id.comment_count);
        rewardView = activity.findViewById(R.id.reward_view);
        batchLoadView = activity.findViewById(R.id.image_batch_load);
        batchLoadOffView = activity.findViewById(R.id.batch_load_off);
        batchToastGroup = activity.findViewById(R.id.tv_batch_toast_group);

        // The discount label gets a rounded red background with a 3 dp corner radius.
        GradientDrawable gradientDrawable = DrawableUtils.createRoundDrawable(activity, Color.parseColor("#FF5959"), DensityUtils.dp2px(3.0F));
        ViewBackgroundUtil.setBackground(batchLoadOffView, gradientDrawable);

        rewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reward click reaches the listener only when ClickUtils.checkClickInterval
                // accepts this view id with a 1500 ms interval.
                if (!ClickUtils.checkClickInterval(view.getId(),1500)) {
                    return;
                }

                if (menuListener != null) {
                    menuListener.onRewardClick();
                }
            }
        });

        batchLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same 1500 ms click check as the reward view, keyed by this view's own id.
                if (!ClickUtils.checkClickInterval(view.getId(),1500)) {
                    return;
                }

                if (menuListener != null) {
                    menuListener.onBatchLoadClick();
                }
            }
        });

        activity.findViewById(R.id.read_comment_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menuListener != null){
                    menuListener.onCommentClick();
                }
                // The shown count is cleared after every comment click, even when no listener is
                // set.
                setCommentCount("");
            }
        });
    }

    private void initRightButton() {
        rightButton = activity.findViewById(R.id.btn_right);
    }

    private void init() {
        initViews();
        initRightButton();
    }

    public void recycle() {

    }

    /**
     * 绑定数据
     */
    public void bindResponse(Response_80009 response) {
        // A null response leaves every view as it is.
        if (response != null) {
            // The discount label is only ever made visible here; an empty discount leaves its
            // current visibility unchanged.
            if (!TextUtils.isEmpty(response.disCount)) {
                batchLoadOffView.setVisibility(View.VISIBLE);
                batchLoadOffView.setText(response.disCount);
            }
            // hasBatchDown controls both the batch button and its toast group, so the two are
            // always shown or hidden together.
            batchLoadView.setVisibility(response.hasBatchDown ? View.VISIBLE : View.GONE);
            batchToastGroup.setVisibility(response.hasBatchDown ? View.VISIBLE : View.GONE);
            rewardView.setVisibility(response.hasScreenReward ? View.VISIBLE : View.GONE);
        }
    }

    public void setCommentCount(String count) {
        if (commentCountView != null) {
            commentCountView.setText(count);
        }
    }

    public void setMenuListener(TopMenuListener menuListener) {
        this.menuListener = menuListener;
    }


    /**
     * 切换主题
     */
    public boolean applyTheme(boolean isDefault) {
        // Re-themes when the theme mode changed since the last call, or when isDefault is true
        // even if it did not; returns false only when the mode is unchanged and isDefault is
        // false. For example, with stored mode 1 and lastSkinMode already 1, applyTheme(false)
        // returns false and applyTheme(true) applies the theme again.
        if (lastSkinMode != ReadSettings.getInstance().getThemeMode()) {
            lastSkinMode = ReadSettings.getInstance().getThemeMode();
        } else if (!isDefault) {
            return false;
        }

        // true表示白天
        boolean theme = ReadSettings.getInstance().isDayMode();

        updateTopBarTheme(theme);
        updateBottomMenuTheme(theme);// 通过主题设置下面的文字button颜色

        updateListenBarTheme(theme);// 通过主题设置听书底部背景
        updateRightButtonTheme(theme);

        // Night mode is passed as 0 for day and 1 for night.
        ViewHelper.applyNightMode(toolTopView, theme ? 0 : 1);

        return true;
    }

    /**
     * 更新进度条的颜色
     */
    public void updateProgressTheme() {
        if (activity == null) {
            return;
        }
        // Skips all work when the theme mode matches the one last applied here.
        if (lastProgressMode == ReadSettings.getInstance().getThemeMode()) {
            return;
        }
        lastProgressMode = ReadSettings.getInstance().getThemeMode();

        // true表示白天
        boolean theme = ReadSettings.getInstance().isDayMode();
        // Styles the page progress seek bar, the percent label and the jump panel behind it.
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek);
        ThemeResolver.applySeekBarTheme(seekBar, theme);
        TextView tv = activity.findViewById(R.id.tv_percent);
        tv.setBackgroundResource(ThemeResolver.getThemeResId("drawable", "tv_percent_bg", theme));
        tv.setTextColor(ThemeResolver.getThemeColor("tv_percent_text", theme));
        activity.findViewById(R.id.jump_panel).setBackgroundResource(ThemeResolver.getThemeResId("drawable", "text_buttom_bg", theme));
    }

    /**
     * 设置tool_top界面的具体主题
     */
    private void updateTopBarTheme(boolean theme) {
        // The drawable falls back to R.drawable.topbar_bg through ThemeResolver's default.
        backgroundView.setBackgroundResource(ThemeResolver.getThemeResIdWithDefault("drawable", "menu_top_bg", R.drawable.topbar_bg, theme));
        if (!theme) {
            // In night mode a solid colour replaces the drawable just set, so this call has to
            // come after setBackgroundResource.
            backgroundView.setBackgroundColor(activity.getResources().getColor(R.color.night_common_bg));
        }
        commentCountView.setTextColor(activity.getResources().getColor(theme ? R.color.main_color : R.color.night_text_color));
    }

    /**
     * 设置tool_bottom界面中的button主题背景和文字颜色
     */
    private void updateBottomMenuTheme(boolean theme) {
        // 文字颜色和背景
        int menuBtnItemBackground = ThemeResolver.getThemeResId("drawable", "menu_bottom_btn_bg_selector", theme);
        // Ids are found by name, text_menu_item_1 to text_menu_item_5; a name with no resource
        // gives 0 and is skipped.
        for (int i = 1; i < 6; i++) {
            int id = ReaderApp.getContext().getResources().
                    getIdentifier("text_menu_item_" + i, "id", ReaderApp.getContext().getPackageName());
            if (id != 0) {
                TextView v = activity.findViewById(id);
                v.setBackgroundResource(menuBtnItemBackground);
                v.setTextColor(ReaderApp.getContext().getResources().getColorStateList(R.color.list_text_selector));
            }
        }
        // 竖线背景
        int menuDividerBackground = ThemeResolver.getThemeResId("drawable", "menu_bottom_repeat_driver_vertical", theme);
        // Vertical dividers are found by name, menu_divider_vertical_1 to menu_divider_vertical_8;
        // missing names are skipped the same way.
        for (int i = 1; i < 9; i++) {
            int id = ReaderApp.getContext().getResources().
                    getIdentifier("menu_divider_vertical_" + i, "id", ReaderApp.getContext().getPackageName());
            if (id != 0) {
                activity.findViewById(id).setBackgroundResource(menuDividerBackground);
            }
        }
    }

    /**
     * 设置tool_right界面的具体主题
     */
    private void updateRightButtonTheme(boolean theme) {
        // 右侧的图标
        try {
            // An OutOfMemoryError while loading either drawable is logged, and the button keeps
            // the images it already had.
            rightButton.setBackgroundResource(ThemeResolver.getThemeResId("drawable", "slid_img_bg", theme));
            rightButton.setImageResource(ThemeResolver.getThemeResId("drawable", "slid_img_src_selector", theme));
        } catch (OutOfMemoryError error) {
            LogUtils.logError(error);
        }

    }


    /**
     * 设置tool_listen界面的具体主题
     */
    public void updateListenBarTheme(boolean theme) {
        // Screens without the listen panel are left alone.
        if (activity.findViewById(R.id.LinearLayoutListener) == null) return;

        activity.findViewById(R.id.LinearLayoutListener).setBackgroundResource(ThemeResolver.getThemeResId("drawable", "text_buttom_bg", theme));
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.listen_progress_seekBar);
        ThemeResolver.applySeekBarTheme(seekBar, theme);
        seekBar = (SeekBar) activity.findViewById(R.id.listen_volume_seekBar);
        ThemeResolver.applySeekBarTheme(seekBar, theme);

        // 分割线背景
        int menuDividerBackground = ThemeResolver.getThemeResId("drawable", "menu_bottom_repeat_driver_horizontal", theme);
        View view;
        // Horizontal lines are found by name, line_1 to line_10; an id missing from the resources
        // or not found in the activity is skipped.
        for (int i = 1; i < 11; i++) {
            int id = ReaderApp.getContext().getResources().getIdentifier("line_" + i, "id", ReaderApp.getContext().getPackageName());
            if (id != 0) {
                view = activity.findViewById(id);
                if (view != null) {
                    view.setBackgroundResource(menuDividerBackground);
                }
            }
        }
    }

    public interface TopMenuListener {
        public void onBatchLoadClick();

        /**
         * 评论点击
         */
        public void onCommentClick();

        public void onRewardClick();
    }

    /**
     * Only makes the toolbar visible; it does not re-theme or re-bind it.
     */
    public void show() {
        toolTopView.setVisibility(View.VISIBLE);
    }
}
