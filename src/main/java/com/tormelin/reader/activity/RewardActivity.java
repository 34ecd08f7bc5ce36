/*
 * Shows a panel where a reader picks a reward amount for a book, sees their coin balance and
 * recent reward messages, and submits a reward purchase. initView reads the Intent extras, picks
 * the theme, configures the grid and banner, wires listeners, then calls loadRewardInfo, whose
 * request 40010 feeds showRewardData. The submit button calls purchaseReward (request 40006). A
 * 10001 status offers a recharge dialog; any other status shows the server message, reloads the
 * reward info and notifies the static rewardHandler. That handler is shared static state and is
 * cleared in onDestroy.
 */
package com.tormelin.reader.activity;

import app.net.response.ProgressListener;

import request.RequestBuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.chapterreward.Response_40010;
import com.tormelin.beandata.chapterreward.Response_40010.RewardItem;
import com.tormelin.beandata.readend.TodayBookUserReward;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.common.ViewHelper;
import com.tormelin.commonlib.analytics.AnalyticsParamBuilder;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.dialog.CommonDialog;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.HighlightTextUtils;
import com.tormelin.extend.HttpHelper;
import com.tormelin.extend.HttpCallback;
import com.tormelin.reader.chapterreward.RewardItemViewAdapter;
import com.tormelin.reader.chapterreward.RewardChapterAdapter;
import com.tormelin.reader.pay.RechargeActivity;

import java.util.ArrayList;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActRewardLayoutBinding;

/**
 * Reward dialog for chapter readers.
 */
public class RewardActivity extends BaseViewModelActivity<ActRewardLayoutBinding> {

    // Keys used to pass values into the activity via the Intent.
    public static String nightModeKey = "useNightMode";
    public static String paySourceKey = "pay_source_key";
    public static String bookIdKey = "book_id_key";

    /**
     * Handler used to notify the reader after rewards are purchased.
     */
    public static ActionHandler rewardHandler;

    // Adapters: chapter reward list and reward messages banner.
    RewardChapterAdapter rewardAdapter;
    RewardItemViewAdapter remarkAdapter;

    /**
     * Taken from the Intent in initView and sent as the BookId parameter in both the 40010 and
     * 40006 requests; it stays null if the extra was not supplied.
     */
    private String bookId;
    private String paySource;

    // Local theme mode; day mode by default.
    private boolean dayMode = true;

    /**
     * Starts the reward activity.
     *
     * @param ctx        caller context
     * @param bookId     book identifier used by the reward APIs
     * @param paySource  source analytics/payment flag passed to recharge page
     * @param useNight   true to request night mode
     */
    public static void launch(Activity ctx, String bookId, String paySource, boolean useNight) {
        // Starts from the caller's activity; all three values travel as extras and are read back
        // in initView.
        Intent intent = new Intent(ctx, RewardActivity.class);
        intent.putExtra(RewardActivity.bookIdKey, bookId);
        intent.putExtra(RewardActivity.paySourceKey, paySource);
        intent.putExtra(RewardActivity.nightModeKey, useNight);
        ctx.startActivity(intent);
    }

    /**
     * Initializes click behavior, adapters and submit action.
     */
    private void init() {
        // The shadow view surrounds the panel, so tapping it closes the activity.
        viewBinding.shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rewardAdapter = new RewardChapterAdapter(this, false, dayMode);
        rewardAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grid cells carry their RewardItem under id_tag_key_data. Taps on views without
                // one are ignored.
                Object node = v.getTag(R.id.id_tag_key_data);
                if (node instanceof RewardItem) {
                    rewardAdapter.setSelectedItem((RewardItem) node);
                }
            }
        });
        // The grid has three columns, set in setupRewardViews, which initView calls before this
        // method.
        viewBinding.mainRoot.rewardList.setAdapter(rewardAdapter);

        remarkAdapter = new RewardItemViewAdapter();
        remarkAdapter.setAutoScroll(true);
        remarkAdapter.setDayMode(dayMode);
        viewBinding.mainRoot.rewardRemark.setAdapter(remarkAdapter);
        // The banner adapter also serves as its page transformer; the auto scroll interval and
        // velocity come from setupRewardViews.
        viewBinding.mainRoot.rewardRemark.setPageTransformer(false, remarkAdapter);

        viewBinding.mainRoot.doReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when isClickAllowed reports false for this view id within a 1500
                // ms window, so rapid repeat taps do not send duplicate purchases. The local
                // variable holds the negated result.
                boolean clickable = !ClickUtils.isClickAllowed(v.getId(), 1500);
                if (clickable) return;

                if (rewardAdapter != null) {
                    try {
                        // Submits the item at index 0 of the adapter's list. An empty list throws,
                        // and the exception is caught and logged, so nothing is sent.
                        RewardItem item = rewardAdapter.getItems().get(0);
                        purchaseReward(item);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_reward_layout;
    }

    @Override
    public void initView() {
        bookId = getIntent().getStringExtra(RewardActivity.bookIdKey);
        paySource = getIntent().getStringExtra(RewardActivity.paySourceKey);
        // Night mode needs both conditions: the caller's flag and night mode in the global reader
        // settings. Either one alone keeps day mode.
        if (getIntent().getBooleanExtra(RewardActivity.nightModeKey, false) && !ReadSettings.getInstance().isDayMode()) {
            dayMode = false;
        }
        // applyDayMode must run before init, because the adapters built there copy dayMode when
        // they are constructed.
        applyDayMode(dayMode);
        setupRewardViews();
        init();
        loadRewardInfo();
    }

    @Override
    public boolean shouldApplyDefaults() {
        return super.shouldApplyDefaults();
    }

    /**
     * Configures the grid and banner used by the reward dialog.
     */
    public void setupRewardViews() {
        // Three columns, so for example six reward amounts lay out as two rows.
        viewBinding.mainRoot.rewardList.setNumColumns(3);
        viewBinding.mainRoot.rewardRemark.setScrollInterval(5000);
        viewBinding.mainRoot.rewardRemark.setScrollVelocity(100);
    }

    /**
     * Applies reward data from server response to balance, grid and banner.
     */
    public void showRewardData(Response_40010 response) {
        ArrayList<TodayBookUserReward> rewardMsgs = response.bookUserRewards;
        // The banner is hidden when there are no messages. A later reload with messages shows it
        // again.
        if (rewardMsgs == null || rewardMsgs.isEmpty()) {
            viewBinding.mainRoot.rewardRemark.setVisibility(View.GONE);
        }

        // Keeps the selection across reloads by finding the new index whose reward equals the
        // reward of the first item in the current list. For example, an old first reward of 100
        // with new rewards 50, 100, 200 gives index 1. When nothing matches, or on the first load,
        // the index stays 0. This must run before setItems replaces the list.
        int oldSelected = 0;
        if (!rewardAdapter.getItems().isEmpty()) {
            int oldRewardCount = rewardAdapter.getItems().get(0).reward;
            for (int i = 0; i < response.rewards.size(); i++) {
                RewardItem item = response.rewards.get(i);
                if (item.reward == oldRewardCount) {
                    oldSelected = i;
                    break;
                }
            }
        }
        rewardMsgs = response.bookUserRewards;
        // The banner visibility follows the latest response each time, so a reload that brings
        // messages shows the banner again.
        if (rewardMsgs != null && !rewardMsgs.isEmpty()) {
            viewBinding.mainRoot.rewardRemark.setVisibility(View.VISIBLE);
            remarkAdapter.setData(response.bookUserRewards);
        } else {
            viewBinding.mainRoot.rewardRemark.setVisibility(View.GONE);
        }

        ArrayList<RewardItem> items = response.rewards;
        if (items != null) {
            rewardAdapter.setItems(items);
            rewardAdapter.setSelectedPosition(oldSelected);
        }

        // Builds text of the form "label: <coin><unit>" from two string resources.
        // HighlightTextUtils then applies the #ff5959 color to it.
        String msg = ResourceUtil.getString(R.string.rwd_book_balance) + ": " + response.coin + ResourceUtil.getString(R.string.rwd_book_pen);
        viewBinding.mainRoot.banlance.setText(HighlightTextUtils.highlightText(viewBinding.mainRoot.banlance.getContext(), msg, Color.parseColor("#ff5959")));
    }

    @Override
    protected ActRewardLayoutBinding createBinding(View view) {
        return ActRewardLayoutBinding.bind(view);
    }

    /**
     * Applies the day/night theme.
     */
    public void applyDayMode(boolean isDay) {
        // The field is set first because applyTitleColor reads the field, not the parameter.
        this.dayMode = isDay;
        applyTheme(isDay);
        applyTitleColor(viewBinding.mainRoot.getRoot());
    }

    @Override
    protected ActRewardLayoutBinding inflateBinding() {
        return ActRewardLayoutBinding.inflate(getLayoutInflater());
    }

    /**
     * Requests reward purchase for the selected amount.
     */
    public void purchaseReward(RewardItem item) {
        // The wait indicator is hidden in both onError and onPulled. A null response body still
        // hides it.
        showWait();
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("BookId", bookId);
        builder.addParam("RewardNum", item.reward);

        String dynamic;
        // Both parameters are encoded into the request URL for request code 40006, and the request
        // is sent with encryption enabled.
        dynamic = builder.buildUrl(40006);

        HttpHelper.Companion
                .getInstance()
                .newRequest()
                .setResponseClass(Void.class)
                .setEncrypt(true)
                .setUrl(dynamic)
                .setRequestCode(40006)
                .setCallback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onError(int code, @Nullable Throwable throwable) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.network_is_busy_and_try_again_later));
                        hideWait();
                    }

                    @Override
                    public void onPulled(@Nullable BaseData<Void> ndData) {
                        hideWait();
                        if (ndData != null) {
                            // Status 10001 opens a dialog showing the server's Description with
                            // cancel and recharge buttons.
                            if (ndData.StatusCode == 10001) {
                                CommonDialog dialog = new CommonDialog(getActivity(), ndData.Description,
                                        ResourceUtil.getString(R.string.cancel_pay), ResourceUtil.getString(R.string.recharge), true);
                                dialog.setConfirmListener(new CommonDialog.ConfirmListener() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onConfirm(boolean isDaySelect) {
                                        // With no pay source, confirming opens the general
                                        // recharge page. Otherwise it opens the pay page with this
                                        // book id and source.
                                        boolean needRecharge = TextUtils.isEmpty(paySource);
                                        if (needRecharge) {
                                            RechargeActivity.startRecharge(getActivity());
                                        } else {
                                            RechargeActivity.startPayPage(getActivity(), bookId, paySource);
                                        }
                                    }
                                });
                                dialog.show();
                                dialog.updateLayout();
                            } else {
                                // Any status other than 10001 shows the server's Description,
                                // refreshes the balance and grid, and notifies the reader.
                                ToastUtil.showToast(ndData.Description);
                                loadRewardInfo();
                                if (rewardHandler != null) {
                                    // Calls handleMessage directly with a message from
                                    // obtainMessage, so the reader's logic runs inside this
                                    // callback.
                                    rewardHandler.handleMessage(rewardHandler.obtainMessage());
                                }
                            }
                        }
                    }
                }).execute();
    }

    /**
     * Loads reward information for the current book (amount list, banner, etc.).
     */
    private void loadRewardInfo() {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("BookId", bookId);
        // Request code 40010 carries only BookId. No wait indicator is shown, so none has to be
        // hidden in the callbacks.
        String dynamic = builder.buildUrl(40010);
        HttpHelper.Companion
                .getInstance()
                .newRequest()
                .setResponseClass(Response_40010.class)
                .setEncrypt(true)
                .setUrl(dynamic)
                .setRequestCode(40010)
                .setProgressListener(new ProgressListener() {
                    @Override
                    public void onTotalBytes(long totalBytes) {

                    }

                    @Override
                    public void onBytesRead(long byteread) {
                        // Each progress update sends an analytics event with the bytes read so
                        // far, tagged with protocol id 40010.
                        AnalyticsReporter.reportEvent(
                                60000016L,
                                8,
                                byteread,
                                AnalyticsParamBuilder.create().setProtocolId(40010).build());
                    }
                })
                .setCallback(new HttpCallback<BaseData<Response_40010>>() {
                    @Override
                    public void onError(int i, @Nullable Throwable throwable) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.network_is_busy_and_try_again_later));
                    }

                    @Override
                    public void onPulled(@Nullable BaseData<Response_40010> ndData) {
                        // Only status 10000 with a non-null payload updates the screen. Other
                        // statuses leave the current data as it is, and only transport errors show
                        // a toast.
                        if (ndData != null && ndData.StatusCode == 10000) {
                            Response_40010 res = ndData.get();
                            if (res != null) {
                                showRewardData(res);
                            }
                        }
                    }
                }).execute();
    }

    /**
     * Applies title color for day/night mode.
     */
    private void applyTitleColor(View root) {
        // Uses the dayMode field, so callers must update it before calling this method.
        int color = dayMode ? R.color.uniform_text_1 : R.color.night_text_color;
        viewBinding.mainRoot.title.setTextColor(ResourceUtil.getColor(color));
    }

    /**
     * Rounds only the top corners for the reward panel.
     */
    public void applyRoundedBackground(View view, boolean day) {
        if (view == null) {
            return;
        }
        // Converts 22 dp to pixels before building the radii.
        int radius = BookPathUtil.dpToPx(22.0F);
        Context context = view.getContext();
        int fillColor = day ? Color.WHITE : Color.parseColor("#161616");
        // Eight values form four x/y radius pairs, starting at top-left and going clockwise, in
        // the order Android's rounded drawables use. The first four round the two top corners, and
        // zeros keep the bottom square.
        float[] topCornerRadius = new float[]{
                (float) radius,
                (float) radius,
                (float) radius,
                (float) radius,
                0f,
                0f,
                0f,
                0f
        };
        ViewCompat.setBackground(view, DrawableUtils.createRoundedDrawable(context, fillColor, 0, 0, topCornerRadius));
    }

    /**
     * Applies background and ViewHelper night flag from the day/night mode.
     */
    protected void applyTheme(boolean dayMode) {
        applyRoundedBackground(viewBinding.mainRoot.getRoot(), dayMode);
        // The night flag is 1 in night mode and 0 in day mode.
        ViewHelper.setNightFlag(viewBinding.mainRoot.getRoot(), !dayMode ? 1 : 0);
    }

    @Override
    protected void onDestroy() {
        // The static handler is dropped on destroy, so no later purchase can reach it. A caller
        // that wants notification must set it again before the next launch.
        rewardHandler = null;
        super.onDestroy();
    }
}
