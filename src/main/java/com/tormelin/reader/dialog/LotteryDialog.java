/*
 * Runs a prize draw popup: the constructor binds up to six prize items into a grid and wires the
 * draw button, and a click starts an endless highlight loop and sends the draw request at the same
 * time. When the server answers, the highlight is slowed to a stop on the won item, and one second
 * after it stops the result panel replaces the grid. Failure, an unknown prize id or dismissal
 * cancel the animation and clear the highlight. spinAnimator, selectedItem and lotteryResult are
 * the state these steps share, written by the callbacks and read by the animation listener and
 * showResult.
 */
package com.tormelin.reader.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.credit.DateInfo;
import com.tormelin.beandata.credit.Response_40048_Items;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.ArrowPopupWindow;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.reader.R;
import com.tormelin.reader.adapter.LotteryAdapter;
import com.tormelin.reader.livedata.CreditCenterLiveData;
import com.tormelin.reader.net.response.Response_3503;
import com.tormelin.reader.net.response.Response_3512;
import com.tormelin.reader.net.response.Response_40048;

import java.util.List;

import imageloader.ImageLoader;
import request.RequestBuilder;

public class LotteryDialog extends ArrowPopupWindow<LotteryDialog.LotteryViewHolder> {

    /**
     * Milliseconds per highlight step; a free-running lap of six steps lasts 1800 ms, and the
     * final stop lasts this times its step count.
     */
    public static final long STEP_DURATION = 300L;
    /**
     * Order in which the highlight visits adapter positions; an animated value is reduced with % 6
     * to index this array, so value 3 highlights position 5.
     */
    final int[] slotOrder = {0, 1, 2, 5, 4, 3};
    final LotteryAdapter adapter;
    /**
     * Null before the first draw and after stopSpin; runSpinTo does nothing while it is null.
     */
    ValueAnimator spinAnimator;
    private BaseActivity activity;
    private final CreditCenterLiveData creditLiveData;
    /**
     * Set by spinToItem from the server result and used by showResult for the prize image.
     */
    private Response_40048_Items selectedItem;
    /**
     * Server draw result, stored before the spin stops so showResult can read its text and links.
     */
    private Response_3512 lotteryResult;

    public LotteryDialog(BaseActivity context, CreditCenterLiveData creditCenterLiveData, Response_40048 response) {
        super(context);
        adapter = new LotteryAdapter(context);
        this.activity = context;
        this.creditLiveData = creditCenterLiveData;
        LotteryViewHolder lotteryViewHolder = getViewHolder();
        lotteryViewHolder.lotteryGrid.setAdapter(adapter);
        lotteryViewHolder.lotteryGrid.setExpanded(true);//设置gridview不可滑动
        lotteryViewHolder.lotteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (response != null) {//有效剩余抽奖次数
                    if (response.canLottery) {
                        // The animation must be started before the request, because runSpinTo
                        // returns early if spinAnimator is still null when the response arrives.
                        startSpinAnimation();
                        requestLottery();
                    }
                }
            }
        });
        lotteryViewHolder.awardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//中奖
                // Runs the award log action from the initial response; bindData shows this button
                // only when that action is non-empty.
                activity.executeNdAction(response.awardLog);
            }
        });
        bindData(response);
    }

    /*绑定数据*/
    private void bindData(Response_40048 response) {

        // The grid holds at most six items, matching the six entries of slotOrder; for example,
        // eight items are cut to indexes 0 to 5.
        List<Response_40048_Items> subList = response.items.size() > 6 ? response.items.subList(0, 6) : response.items;
        adapter.setDataArray(subList);
        LotteryViewHolder lotteryViewHolder = getViewHolder();
        // Starts in draw state: the prize panel is hidden until showResult swaps the two.
        LotteryViewHolder.getPrizeLayout(lotteryViewHolder).setVisibility(View.GONE);
        LotteryViewHolder.getDrawLayout(lotteryViewHolder).setVisibility(View.VISIBLE);
        // The button keeps its click listener either way; the click handler checks canLottery
        // again.
        lotteryViewHolder.lotteryButton.setBackgroundResource(response.canLottery ? R.drawable.lottery_btn_bg : R.drawable.lottery_btn_bg_disable);
        lotteryViewHolder.awardButton.setVisibility(TextUtils.isEmpty(response.awardLog) ? View.GONE : View.VISIBLE);
    }

    private void runSpinTo(int position) {
        if (spinAnimator == null) {
            return;
        }
        // Value where the free-running loop currently is, between 0 and 6.
        int currentValue = (Integer) spinAnimator.getAnimatedValue();
        spinAnimator.cancel();
        // The end value always comes out as position + 18, three full laps past the target step;
        // from current 4 to step 2 that is 16 steps ending at 20, and 20 % 6 = 2.
        int steps = position + slotOrder.length * 3 - currentValue;
        int endValue = currentValue + steps;
        spinAnimator.setIntValues(currentValue, endValue);
        // Each remaining step keeps STEP_DURATION, so 16 steps last 4800 ms before deceleration
        // stretches the early part.
        spinAnimator.setDuration(STEP_DURATION * steps);
        // A repeat count of zero is what lets the update listener detect the final frame and
        // schedule showResult.
        spinAnimator.setRepeatCount(0);
        spinAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
        spinAnimator.start();
    }

    /*抽奖具体的动画显示*/
    private void spinToItem(Response_40048_Items item) {
        selectedItem = item;
        // Because bindData caps the adapter at six items, a found index lies in 0 to 5 and always
        // appears in slotOrder.
        int position = adapter.indexOf(item);
        if (position != -1) {
            int spinPosition = -1; //定义为我们选中的奖品
            // Turns an adapter position into the step index that highlights it, the inverse of
            // slotOrder; position 4 maps to step 4, position 3 to step 5.
            for (int i = 0; i < 6; i++) {
                if (slotOrder[i] == position) {
                    spinPosition = i;
                    break;
                }
            }
            runSpinTo(spinPosition);
        } else {
            // The won item is not in the grid, so the spin stops with no highlight and no result
            // panel.
            stopSpin();
        }
    }

    private void showResult() {
        LotteryViewHolder lotteryViewHolder = getViewHolder();
        LotteryViewHolder.getDrawLayout(lotteryViewHolder).setVisibility(View.GONE);
        LotteryViewHolder.getPrizeLayout(lotteryViewHolder).setVisibility(View.VISIBLE);
        LotteryViewHolder.getResultLayout(lotteryViewHolder).setVisibility(View.VISIBLE);
        // Hiding the draw button keeps a second draw from being started from the result screen.
        lotteryViewHolder.lotteryButton.setVisibility(View.GONE);
        // With no stored result, the text, links and close button keep their layout defaults.
        if (lotteryResult != null) {
            lotteryViewHolder.rewardText.setText(lotteryResult.rewardString);//中奖文本
            boolean hasAwardLogLink = !TextUtils.isEmpty(lotteryResult.awardLogLink);
            lotteryViewHolder.awardLogButton.setVisibility(hasAwardLogLink ? View.VISIBLE : View.GONE);
            if (hasAwardLogLink) {
                lotteryViewHolder.awardLogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.executeNdAction(lotteryResult.awardLogLink);
                        // The popup closes once the award log action has been started.
                        dismiss();
                    }
                });
            }
            LotteryViewHolder.getCloseButton(lotteryViewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            LotteryViewHolder.getGotoButton(lotteryViewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.executeNdAction(lotteryResult.gotoLink);
                }
            });
            // The go button appears only when the result carries a non-empty link.
            LotteryViewHolder.getGotoButton(lotteryViewHolder).setVisibility(!TextUtils.isEmpty(lotteryResult.gotoLink) ? View.VISIBLE : View.GONE);
        }
        // The prize image comes from the grid item matched to the result, not from the result
        // itself.
        if (selectedItem != null) {
            ImageLoader.getInstance().pullForImageView(selectedItem.imgSrc, lotteryViewHolder.rewardImage);
        }
    }

    /*开启动画*/
    private void startSpinAnimation() {
        // A repeated click discards the previous loop so two animators never drive the highlight.
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        // Runs 0 to 6 so the last frame wraps to step 0 and the next repeat starts there again.
        spinAnimator = ValueAnimator.ofInt(0, 6);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                // Grid child index i is compared with the adapter position, and each child carries
                // a LotteryAdapter.ViewHolder as its tag.
                int position = slotOrder[value % 6];
                ViewGroup lotteryGrid = getViewHolder().lotteryGrid;
                int itemCount = lotteryGrid.getChildCount();
                for (int i = 0; i < itemCount; i++) {
                    LotteryAdapter.ViewHolder viewHolder = (LotteryAdapter.ViewHolder) lotteryGrid.getChildAt(i).getTag();
                    viewHolder.selectedView.setSelected(i == position);
                }
                // During the endless loop the repeat count is INFINITE, so only the final run set
                // by runSpinTo reaches this branch.
                if (valueAnimator.getRepeatCount() == 0) {
                    if (valueAnimator.getAnimatedFraction() == 1.0f) {
                        // The one second pause leaves the stopped highlight on screen before the
                        // result panel replaces the grid.
                        LotteryViewHolder.getRootView(getViewHolder()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showResult();
                            }
                        }, 1000);
                    }
                }
            }
        });
        // One lap of six steps at 300 ms each gives 1800 ms, the same rate per step that runSpinTo
        // uses.
        spinAnimator.setDuration(STEP_DURATION * slotOrder.length);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setRepeatMode(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.start();
    }

    private void stopSpin() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            // Clearing the field makes any later runSpinTo return early, so a late response cannot
            // restart the spin.
            spinAnimator = null;
        }
        try {
            ViewGroup lotteryGrid = getViewHolder().lotteryGrid;
            int childCount = lotteryGrid.getChildCount();
            for (int i = 0; i < childCount; i++) {
                LotteryAdapter.ViewHolder viewHolder = (LotteryAdapter.ViewHolder) lotteryGrid.getChildAt(i).getTag();
                viewHolder.selectedView.setSelected(false);
            }
        } catch (Exception e) {

        }
        // Resets the adapter after the highlight on every child has been cleared.
        adapter.reset();
    }

    @Override
    protected void onDismissed() {
        // Stops the animator before the popup goes away so its listener no longer touches the grid
        // or posts showResult.
        stopSpin();
        super.onDismissed();
    }


    @Override
    protected LotteryDialog.LotteryViewHolder createViewHolder() {
        return new LotteryViewHolder();
    }


    public void requestLottery() {
        String param = new RequestBuilder().buildUrl(3512);
        HttpHelper.Companion.getClient().newBuilder()
                .setResponseClass(Response_3512.class)
                .setUrl(param)
                .setRequestCode(3512)
                .setShowLoading(true)
                .setCallback(new HttpCallback<BaseData<Response_3512>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<Response_3512> ndData) {
                        ToastUtil.showToast(ndData.Description);
                        // Only status 10000 counts as a successful draw; the description is shown
                        // as a toast in every case.
                        if (ndData.StatusCode == 10000) {

                            // Marks every date in the credit center as drawn and sets the value
                            // again so observers of the live data refresh.
                            Response_3503 value = creditLiveData.getValue();
                            if (value != null) {
                                for (DateInfo dateInfo : value.dateInfos) {
                                    dateInfo.hasLottery = true;
                                }
                                creditLiveData.setValue(value);
                            }

                            Response_3512 data = ndData.get();
                            lotteryResult = data;
                            boolean found = false;
                            // The loop does not stop at a match; with duplicate ids each match
                            // restarts the stop, and the last one decides the highlight and
                            // selectedItem.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                Response_40048_Items item = adapter.getItem(i);
                                if (item.lotteryId == data.id) {
                                    found = true;
                                    spinToItem(item);
                                }
                            }
                            if (!found) {
                                stopSpin();
                            }
                        } else {
                            stopSpin();
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                        // A network failure shows a generic message, adds the code in a debug
                        // toast, and clears the spin.
                        ToastUtil.showToast(ResourceUtil.getString(R.string.network_anomaly));
                        ToastUtil.showDebugToast("errorcode:" + code);
                        stopSpin();
                    }
                })
                .execute();
    }

    @Override
    protected View createContentView(Context context) {
        return View.inflate(context, R.layout.dialog_lottery_layout, null);
    }

    /**
     * Holds the popup's views, filled once by bind from the inflated layout; the private ones are
     * read through the static accessors below.
     */
    public static class LotteryViewHolder implements AbsPopupWindow.ViewHolder {
        ExpandableHeightGridView lotteryGrid;
        View lotteryButton;
        TextView rewardText;
        View awardLogButton;
        ImageView rewardImage;
        View awardButton;
        private View resultLayout;
        private View prizeLayout;
        private View gotoButton;
        private View drawLayout;
        private View closeButton;
        private View rootView;

        @Override
        public void bind(View content) {
            lotteryButton = content.findViewById(R.id.lottery);
            lotteryGrid = (ExpandableHeightGridView) content.findViewById(R.id.lottery_grid);
            prizeLayout = content.findViewById(R.id.prize_layout);
            resultLayout = content.findViewById(R.id.result_layout);
            drawLayout = content.findViewById(R.id.draw_layout);
            rewardText = (TextView) content.findViewById(R.id.lottery_result);
            rewardImage = (ImageView) content.findViewById(R.id.reward_image);
            awardLogButton = content.findViewById(R.id.btn_history);
            awardButton = content.findViewById(R.id.btn_history_1);
            closeButton = content.findViewById(R.id.close_button);
            gotoButton = content.findViewById(R.id.btn_ok);
            // The content root is kept so the update listener can post the delayed showResult on
            // it.
            rootView = content;
        }

        static View getCloseButton(LotteryViewHolder holder) {
            return holder.closeButton;
        }

        static View getGotoButton(LotteryViewHolder holder) {
            return holder.gotoButton;
        }


        static View getDrawLayout(LotteryViewHolder holder) {
            return holder.drawLayout;
        }

        static View getPrizeLayout(LotteryViewHolder holder) {
            return holder.prizeLayout;
        }

        static View getResultLayout(LotteryViewHolder holder) {
            return holder.resultLayout;
        }

        static View getRootView(LotteryViewHolder holder) {
            return holder.rootView;
        }
    }
}
