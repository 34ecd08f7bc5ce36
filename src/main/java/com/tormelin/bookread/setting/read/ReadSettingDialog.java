/*
 * A bottom popup for a reader's display settings: screen brightness, font size, paragraph spacing,
 * background colour scheme, page-turn mode and font style. The constructor wires the click
 * handlers, fills the size labels from ReadSettings, and shows the extra-backgrounds entry only
 * when the app config carries a shop link. It also observes the scheme LiveData so the scheme row
 * is rebuilt whenever schemes change. Handlers write to ReadSettings or call the hosting
 * TextViewerActivity, then report a statistic through postDelayedStat, which keeps only the latest
 * report of each kind. ReadSettingHolder binds the views and recolours them for day or night mode.
 */
package com.tormelin.bookread.setting.read;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ActivityResolver;
import com.tormelin.beandata.response.Response_12041;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.ReadSettingLayoutBinding;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.SchemeConfig;
import com.tormelin.bookread.setting.SchemeViewModel;
import com.tormelin.bookread.setting.SettingSchemeHelper;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.HGapItemDecorator;
import com.tormelin.common.AppConfigHolder;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DownUpPopupWindow;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.changu.imageviewlib.roundimageview.RoundedImageView;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.Utils;

import java.util.List;

public class ReadSettingDialog extends DownUpPopupWindow<ReadSettingDialog.ReadSettingHolder> {
    /**
     * The statistics task most recently posted by postDelayedStat. It is kept so a newer report of
     * the same kind can cancel it before it runs.
     */
    private TrackEventTask pendingTask;
    private ReadSettingListener settingListener;

    /**
     * The listener is stored both here and in the holder, because brightness changes are raised
     * inside the holder while the other callbacks are raised from this class.
     */
    public void setSettingListener(ReadSettingListener settingListener) {
        this.settingListener = settingListener;
        getViewHolder().setSettingListener(settingListener);
    }

    /**
     * The context must be a TextViewerActivity. bindClickListeners casts it without a check, so
     * any other context throws ClassCastException during construction.
     */
    public ReadSettingDialog(Context context) {
        super(context);
        bindClickListeners();

        updateSizeTexts();

        Response_12041 responseConfig = AppConfigHolder.getInstance().getConfig();
        // The entry is shown only when a config exists and its readBackShopLink is non-empty. The
        // click handler repeats the check at click time, because the config may have changed by
        // then.
        boolean moreBgVisible = (responseConfig != null && !TextUtils.isEmpty(responseConfig.readBackShopLink));
        getViewHolder().bgMoreView.setVisibility(moreBgVisible?View.VISIBLE:View.GONE);

        Activity newContext = ActivityResolver.getActivity(context);
        // Schemes are observed only when the context resolves to a FragmentActivity. The observer
        // is tied to that activity's lifecycle, so it stops when the activity is destroyed.
        if (newContext instanceof FragmentActivity) {
           FragmentActivity owner = (FragmentActivity)newContext;
            new ViewModelProvider(owner).get(SchemeViewModel.class).getSchemeLiveData().observe(owner, new Observer<SettingSchemeHelper.SchemeLiveData>() {
                @Override
                public void onChanged(SettingSchemeHelper.SchemeLiveData settingScheme) {
                    // The emitted value is ignored; the current list is read again from
                    // SettingSchemeHelper. A null or empty list leaves the existing scheme row
                    // unchanged.
                    List<SchemeConfig> configs = SettingSchemeHelper.getSchemeConfigs();
                    if(configs != null && !configs.isEmpty()) {
                        // The old selection is cleared before the helper's selected scheme is
                        // marked, so at most one item shows as selected.
                        getViewHolder().schemeAdapter.clearSelectItems();
                        getViewHolder().schemeAdapter.setSelectItem(SettingSchemeHelper.getSelectedScheme(configs));
                        getViewHolder().bindSchemes(configs);
                    }
                }
            });
        }
    }

    /**
     * Both labels show the raw stored values. The size and line-space handlers later parse these
     * labels as their starting point.
     */
    private void updateSizeTexts() {
        int size = ReadSettings.getInstance().getTextSize();
        getViewHolder().sizeText.setText(String.valueOf(size));
        int lineSpace = ReadSettings.getInstance().getParagraphSpace();
        getViewHolder().lineSpaceText.setText(String.valueOf(lineSpace));
    }

    private void bindClickListeners() {
        getViewHolder().bgMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Response_12041 responseConfig = AppConfigHolder.getInstance().getConfig();
                if(responseConfig != null) {
                // BaseActivity.executeNdAction runs only if the link is non-empty and the resolved
                // activity is a BaseActivity; otherwise the click does nothing.
                Activity activity = ActivityResolver.getActivity(context);
                if(!TextUtils.isEmpty(responseConfig.readBackShopLink)) {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).executeNdAction(responseConfig.readBackShopLink);
                    }
                }
            }
            }
        });
        getViewHolder().followSysView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is the single source of the toggle. It is flipped first, and
                // the new value is then reported to the listener.
                v.setSelected(!v.isSelected());

                settingListener.onFollowSystemChanged(v.isSelected());
            }
        });

        // Captured once, so every handler below shares this cast reference.
        TextViewerActivity textViewer = (TextViewerActivity) context;
        View.OnClickListener sizeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step starts from the number shown in the label, not from ReadSettings. The
                // label is updated only after a change succeeds.
                String curVal = getViewHolder().sizeText.getText().toString();
                int cur, dst;
                try {
                    cur = Integer.parseInt(curVal);
                } catch (NumberFormatException ex) {
                    LogUtils.logException(ex);
                    // An unparsable label falls back to 6, so a single tap gives 7 or 5.
                    cur = 6;
                }

                // The shown value runs from 0 to 18, and the font size applied is 12 more. For
                // example, a label of 6 with the add button gives dst 7 and setFontSize(19). A
                // step outside the range shows a tip and changes nothing.
                dst = v == getViewHolder().sizeAddView ? ++cur : --cur;
                if (dst < 0 || dst > 18) {
                    ToastUtil.showToast(ReadSettingDialog.this.context.getString(R.string.text_size_tip));
                    return;
                }

                if (ReadSettingDialog.this.context instanceof TextViewerActivity) {
                    textViewer.setFontSize(dst + 12);

                    getViewHolder().sizeText.setText(String.valueOf(dst));

                    // Key "1" reports font size after 2 seconds. Quick repeated taps cancel
                    // earlier reports, so only the final size is sent.
                    postDelayedStat(String.valueOf(dst), "1", 2 * 1000L);
                }
            }
        };
        getViewHolder().sizeAddView.setOnClickListener(sizeClickListener);
        getViewHolder().sizeReduceView.setOnClickListener(sizeClickListener);
        getViewHolder().titlePageTurnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page-turn dialog is shown only while the activity is neither finishing nor
                // destroyed. This popup is dismissed either way.
                AbsPopupWindow window = new PageTurnDialog(v.getContext());
                if (textViewer instanceof TextViewerActivity && !textViewer.isFinishing() && !textViewer.isDestroyed()) {
                    window.show();
                }
                dismiss();
            }
        });
        getViewHolder().titleFontStyleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingListener != null) {
                    settingListener.onFontStyleClick();
                }
            }
        });
        View.OnClickListener lineSpaceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paragraph spacing is shown and applied without an offset, and its allowed range
                // is 10 to 30.
                boolean inc = v == getViewHolder().lineSpaceAddView;

                String curVal = getViewHolder().lineSpaceText.getText().toString();
                int cur, dst;
                try {
                    cur = Integer.parseInt(curVal);
                } catch (NumberFormatException ex) {
                    LogUtils.logException(ex);
                    // With the fallback of 6, both directions give 7 or 5. Both are below 10, so
                    // an unparsable label always ends in the tip and never in a change.
                    cur = 6;
                }

                dst = inc ? ++cur : --cur;
                if (dst < 10 || dst > 30) {
                    ToastUtil.showToast(ReadSettingDialog.this.context.getString(R.string.line_space_tip));
                    return;
                }

                if (ReadSettingDialog.this.context instanceof TextViewerActivity) {
                    textViewer.setParagraphSpace(dst);

                    getViewHolder().lineSpaceText.setText(String.valueOf(dst));

                    // Key "8" reports spacing after the same 2-second delay used for font size.
                    postDelayedStat(String.valueOf(dst), "8", 2 * 1000L);
                }
            }
        };
        getViewHolder().lineSpaceAddView.setOnClickListener(lineSpaceClickListener);
        getViewHolder().lineSpaceReduceView.setOnClickListener(lineSpaceClickListener);

        getViewHolder().schemeAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored when ClickUtils.checkClickable returns false.
                if (!ClickUtils.checkClickable(1000, 1000)) {
                    return;
                }

                // Each scheme item carries its SchemeConfig as a tag; any other tag value skips
                // the whole handler.
                Object data = v.getTag(R.id.style_click_wrap_data);
                v.getTag(R.id.style_click_position);

                if (data instanceof SchemeConfig) {
                    SchemeConfig config = (SchemeConfig) data;
                    // The day-mode comparison is taken before ReadSettings is updated. It later
                    // decides whether the activity and this popup need re-theming.
                    boolean isDayModeChanged = config.isDayMode != ReadSettings.getInstance().isDayMode();
                    if (isDayModeChanged) {
                        ReadSettings.getInstance().setDayMode(config.isDayMode);
                    }

                    // A scheme with an image path sets background type 1 with that path. Without a
                    // path it clears the path and sets type 2.
                    if (!TextUtils.isEmpty(config.path)) {
                        ReadSettings.getInstance().setBgImagePath(config.path);
                        ReadSettings.getInstance().setBgType(1);
                    } else {
                        ReadSettings.getInstance().setBgImagePath("");
                        ReadSettings.getInstance().setBgType(2);
                    }

                    // The cover colour goes to the day or night slot that matches the scheme's own
                    // mode, not the mode that was active before the click.
                    if (config.isDayMode) {
                        ReadSettings.getInstance().setDayBgColor(config.bgCoverColor);
                    } else {
                        ReadSettings.getInstance().setNightBgColor(config.bgCoverColor);
                    }

                    // The second argument picks the text-colour slot: 0 for day schemes, 1 for
                    // night schemes.
                    ReadSettings.getInstance().setTextColor(config.textColor, config.isDayMode ? 0 : 1);

                    // Placed after every ReadSettings write for this scheme, so the reload runs
                    // after the whole scheme has been applied.
                    PageBackground.getInstance().reload();

                    // The activity and this popup are re-themed only when the click switched
                    // between day and night.
                    if (context instanceof TextViewerActivity && isDayModeChanged) {
                        textViewer.topBackListener(config.isDayMode);

                        getViewHolder().setDayMode(config.isDayMode);
                        getViewHolder().applyTheme();
                    }

                    // Clearing, marking and then notifying keeps a single selected item and
                    // redraws the row at once.
                    getViewHolder().schemeAdapter.clearSelectItems();
                    getViewHolder().schemeAdapter.setSelectItem(config);
                    getViewHolder().schemeAdapter.notifyDataSetChanged();

                    // Key "5" reports the chosen cover colour with no delay.
                    postDelayedStat("" + config.bgCoverColor, "5", 0L);
                }
            }
        });
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
    }

    @Override
    protected View createContentView(Context context) {
        // Inflated without a parent view, so the popup window controls the content size.
        View rootView = LayoutInflater.from(context).inflate(R.layout.read_setting_layout, null);

        return rootView;
    }

    @Override
    protected ReadSettingHolder createViewHolder() {
        return new ReadSettingHolder();
    }

    public void setBrightness(int brightData) {
        getViewHolder().setBrightness(brightData);
    }

    /**
     * Holds the popup's views and keeps their colours in step with ReadSettings day mode. bindView
     * must run before any other method, because they all use the fields it assigns.
     */
    static class ReadSettingHolder extends BaseSettingViewHolder {
        RangeSeekBar lightProgress;
        ImageView lightSmallView, lightBigView;
        TextView followSysView;
        RoundedImageView bgMoreView;

        ImageView sizeReduceView, sizeAddView;
        TextView sizeText;
        ImageView lineSpaceReduceView, lineSpaceAddView;
        TextView lineSpaceText;
        View divider;
        TextView titleFontSizeView;
        TextView titleLineSpaceView;
        TextView titleBgColorView;
        TextView titleFontStyleView;
        TextView titlePageTurnView;
        /**
         * 翻書模式：模擬、左右、上下、無動畫
         */
        TextView[] turnPageTexts = new TextView[4];
        RecyclerView schemeList;
        SchemeChoiceAdapter schemeAdapter;
        private ReadSettingListener settingListener;

        /**
         * A single decorator is attached once in bindView. bindSchemes only changes its gap.
         */
        HGapItemDecorator itemDecorator = new HGapItemDecorator();
        ReadSettingLayoutBinding binding;

        @Override
        public void bindView(View rootView) {
            super.bindView(rootView);

            // Views are taken from the view binding, except the four page-turn labels, which are
            // looked up by id below.
            binding = ReadSettingLayoutBinding.bind(rootView);
            lightSmallView = binding.lightSmall;
            lightProgress = binding.lightProgress;
            lightBigView = binding.lightBig;
            followSysView = binding.followSys;
            sizeReduceView = binding.sizeRe;
            sizeText = binding.size;
            sizeAddView = binding.sizeAdd;
            lineSpaceReduceView = binding.lineSpaceRe;
            lineSpaceText = binding.lineSpace;
            lineSpaceAddView = binding.lineSpaceAdd;
            divider = binding.divider;
            titleFontSizeView = binding.titleFontSize;
            titleLineSpaceView = binding.titleLineSpace;
            titleBgColorView = binding.titleBgColor;
            titleFontStyleView = binding.titleFontStyle;
            titlePageTurnView = binding.titlePageTurn;
            bgMoreView = binding.bgMore;

            // Runs after every themed field is assigned, since applyTheme touches them all.
            applyTheme();

            followSysView.setSelected(ReadSettings.getInstance().isFollowSystemBrightness());

            lightProgress.setOnRangeChangedListener(new OnRangeChangedListener() {
                @Override
                public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                    // Only changes made by the user are forwarded and turn off follow-system.
                    // Values set through setBrightness do not reach the listener this way. The
                    // float value is truncated to int.
                    if (isFromUser) {
                        if (settingListener != null) {
                            settingListener.onBrightnessChanged((int) leftValue);
                        }

                        followSysView.setSelected(false);
                    }
                }

                @Override
                public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    // The brightness report runs at once on the current thread, bypassing
                    // postDelayedStat, so it is sent on every release of the thumb.
                    new TrackEventTask("" + view.getLeftSeekBar().getProgress(), "70030000", "6").run();
                }

                @Override
                public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

                }
            });

            turnPageTexts[0] = (TextView) rootView.findViewById(R.id.turn_page_sim_tv);
            turnPageTexts[1] = (TextView) rootView.findViewById(R.id.turn_page_sli_tv);
            turnPageTexts[2] = (TextView) rootView.findViewById(R.id.turn_page_ud_tv);
            turnPageTexts[3] = (TextView) rootView.findViewById(R.id.turn_page_no_tv);
            schemeAdapter = new SchemeChoiceAdapter(rootView.getContext());
            schemeList = binding.schemeList;
            schemeList.setAdapter(schemeAdapter);
            schemeList.addItemDecoration(itemDecorator);
            // The start and end flags add the gap before the first item and after the last one as
            // well as between items.
            itemDecorator.setIncludeStart(true);
            itemDecorator.setIncludeEnd(true);
        }

        /**
         * Builds a rounded shape with a 22dp radius. Day mode uses a fixed colour; night mode uses
         * white at 20% alpha.
         */
        private Drawable createBackground(Context context, boolean dayMode) {
            Drawable drawable = DrawableUtils.createRoundedDrawable(context, dayMode ? Color.parseColor("#fff2f2") : ColorUtils.alphaColor(Color.WHITE, 0.2f), Utils.dp2px(context, 22));

            return drawable;
        }

        public void applyTheme() {
            Context context = binding.getRoot().getContext();
            boolean dayMode = ReadSettings.getInstance().isDayMode();

            lightProgress.setProgressDefaultColor(Color.parseColor(dayMode ? "#eeeeee" : "#61ffffff"));
            lightBigView.setImageResource(dayMode ? R.drawable.read_light_big : R.drawable.read_light_big_night);
            lightSmallView.setImageResource(dayMode ? R.drawable.read_light_small : R.drawable.read_light_small_night);

            // The follow-system button combines this plain rounded shape and the createBackground
            // shape in a selector. The text below uses a selected-state colour list, so background
            // and text follow the same toggle state.
            Drawable drawable = DrawableUtils.createRoundedDrawable(context, dayMode ? Color.parseColor("#f2f2f2") : ColorUtils.alphaColor(Color.WHITE, 0.05f), Utils.dp2px(context, 22));
            drawable = DrawableUtils.createSelectorDrawable(drawable, createBackground(context, dayMode));
            ViewCompat.setBackground(followSysView, drawable);

            int normal = dayMode ? ResourceUtil.getColor(R.color.uniform_text_2) : ColorUtils.alphaColor(Color.WHITE, 0.87f);
            int selected = ResourceUtil.getColor(R.color.main_color);
            followSysView.setTextColor(ColorUtils.createSelectedColorStateList(normal, selected));
            // Each button gets its own instance from createBackground rather than sharing one
            // Drawable, since a Drawable keeps its own bounds and callback for a single view.
            ViewCompat.setBackground(sizeReduceView, createBackground(context, dayMode));
            ViewCompat.setBackground(sizeAddView, createBackground(context, dayMode));
            ViewCompat.setBackground(lineSpaceReduceView, createBackground(context, dayMode));
            ViewCompat.setBackground(lineSpaceAddView, createBackground(context, dayMode));

            // The three section titles share one muted colour. The page-turn and font-style
            // entries and both value labels use the stronger one.
            titleFontSizeView.setTextColor(dayMode ? ResourceUtil.getColor(R.color.uniform_text_21) : ColorUtils.alphaColor(Color.WHITE, 0.38f));
            titleLineSpaceView.setTextColor(dayMode ? ResourceUtil.getColor(R.color.uniform_text_21) : ColorUtils.alphaColor(Color.WHITE, 0.38f));
            titleBgColorView.setTextColor(dayMode ? ResourceUtil.getColor(R.color.uniform_text_21) : ColorUtils.alphaColor(Color.WHITE, 0.38f));
            titlePageTurnView.setTextColor(dayMode ? ResourceUtil.getColor(R.color.uniform_text_1) : ColorUtils.alphaColor(Color.WHITE, 0.87f));
            titleFontStyleView.setTextColor(dayMode ? ResourceUtil.getColor(R.color.uniform_text_1) : ColorUtils.alphaColor(Color.WHITE, 0.87f));
            sizeText.setTextColor(dayMode ? ResourceUtil.getColor(R.color.uniform_text_1) : ColorUtils.alphaColor(Color.WHITE, 0.87f));
            lineSpaceText.setTextColor(dayMode ? ResourceUtil.getColor(R.color.uniform_text_1) : ColorUtils.alphaColor(Color.WHITE, 0.87f));
            divider.setBackgroundColor(Color.parseColor(dayMode ? "#eeeeee" : "#666666"));
        }

        public void setBrightness(int brightData) {
            lightProgress.setProgress(brightData);
        }

        /**
         * Measurement is posted to the list so it runs after layout, when titleBgColorView has a
         * real width.
         */
        public void bindSchemes(final List<SchemeConfig> schemes) {
            if (schemeList != null) {
                schemeList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (schemeList != null) {
                            int screenWidth = schemeList.getContext().getResources().getDisplayMetrics().widthPixels;
                            // The free width is the screen width minus 50dp of margins and the
                            // title's width.
                            int space = screenWidth - DensityUtils.dp2px(25 + 25) - titleBgColorView.getWidth();

                            int itemWidth = DensityUtils.dp2px(30);

                            // The leftover width is split into n+1 equal gaps, plus 1px, with 20dp
                            // as the minimum. For example, at density 3 with a 1080px screen, a
                            // 180px title and 5 schemes of 90px: space is 750, (750-450)/6+1 = 51,
                            // and the 60px minimum wins.
                            int gap = (space - schemes.size() * itemWidth) / (schemes.size() + 1) + 1;
                            gap = Math.max(DensityUtils.dp2px(20), gap);
                            itemDecorator.setGap(gap);
                            schemeAdapter.setDataArray(schemes);
                        }
                    }
                });
            }
        }

        public void setSettingListener(ReadSettingListener settingListener) {
            this.settingListener = settingListener;
        }
    }

    // 同一類型的統計在延時內只上報最後一次
    public void postDelayedStat(String data, String stat, long delayMills) {
        // A pending task is cancelled only when its key matches the new one. A pending report of
        // another kind is left posted, but the field now points only to the new task.
        if ((pendingTask != null) && (pendingTask.eventKey.equalsIgnoreCase(stat))) {
            getViewHolder().rootView.removeCallbacks(pendingTask);
        }
        // Every statistic here uses the same event id and differs only in the key and data passed
        // in.
        pendingTask = new TrackEventTask(data, "70030000", stat);
        if (getViewHolder().rootView != null) {
            getViewHolder().rootView.postDelayed(pendingTask, delayMills);
        }
    }

    /**
     * Callbacks for the host screen: a font-style entry click, a follow-system toggle carrying its
     * new state, and brightness values from user drags only.
     */
    public static interface ReadSettingListener {
        public void onFontStyleClick();

        public void onFollowSystemChanged(boolean follow);

        public void onBrightnessChanged(int brightness);
    }
}
