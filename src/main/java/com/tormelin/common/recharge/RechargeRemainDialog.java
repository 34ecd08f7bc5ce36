/*
 * Shows a recharge-retention offer from a Response_3709 in a bottom-rounded white dialog. It fills
 * the title, subtitle, an optional countdown, left and right ticket panels and a remark tip, and
 * runs looping decorative animations on two stars and a box. The animation loops are driven by one
 * main-looper Handler keyed by message code: 1 for a star shake, 2 for a star pulse and 3 for a
 * box shake. Each handled message starts its AnimatorSet and reposts itself, so a loop runs until
 * stopAnimations removes its messages. setData and setBuyClickListener are read when initViews
 * runs, and dismissing stops every loop and the countdown.
 */
package com.tormelin.common.recharge;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.tormelin.beandata.pay.Response_3709;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.RechargeRemainLayoutBinding;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.dialog.BaseDialogFragment;
import com.tormelin.commonlib.taghandler.LinkTagHandler;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.PriceSpanUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.frame.DeviceUtils;
import com.tormelin.localprice.LocalPriceHelper;
import viewutil.ViewHelper;

public class RechargeRemainDialog extends BaseDialogFragment {
    /**
     * Stays null when binding the layout fails, in which case initViews dismisses the dialog
     * before touching any view.
     */
    private RechargeRemainLayoutBinding binding;

    private View.OnClickListener buyClickListener;

    private Response_3709 rechargeData;

    /**
     * The handler tells the two stars apart by comparing message objects to these references by
     * identity, so they must not be reassigned while their loops run.
     */
    private AnimatorSet starScaleSet, starRotateSet, starSmallScaleSet, starSmallRotateSet;

    /**
     * Used both as the length of each shake animator and as the gap added between loop repeats.
     */
    private long shakeDuration = 200;

    /**
     * Extra pause, in milliseconds, between the end of one box shake and the start of the next.
     */
    private long boxDelay = 2 * 1000;

    /**
     * Called from the buy button after the dialog has dismissed itself; when null, tapping buy
     * only dismisses.
     */
    public void setBuyClickListener(View.OnClickListener clickListener) {
        this.buyClickListener = clickListener;
    }

    /**
     * Read once by bindData inside initViews, so it must be set before the view is created; a
     * later call does not rebind.
     */
    public void setData(Response_3709 data) {
        this.rechargeData = data;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        stopAnimations();
        if (binding != null && binding.timeDown != null) {
            binding.timeDown.stop();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.recharge_remain_layout;
    }

    /**
     * Uses the main looper, so every animator start and every repost happens on the UI thread.
     */
    Handler messageHandler;
    AnimatorSet boxShakeSet;

    @Override
    public void initViews(View dialogView) {
        // A failed bind is swallowed here; the null check below turns it into a dismiss.
        try {
            binding = RechargeRemainLayoutBinding.bind(dialogView);
        } catch (Exception ignored) {
        }
        if (binding == null) {
            dismiss();
            return;
        }

        GradientDrawable drawable = DrawableUtils.getRoundDrawable(getActivity(), Color.WHITE,
                new float[]{0, 0, 0, 0, DensityUtils.dp2px(15), DensityUtils.dp2px(15), DensityUtils.dp2px(15), DensityUtils.dp2px(15)});
        ViewBackgroundUtil.setBackground(binding.contentGroup, drawable);
        // OR-ing keeps the paint's existing flags while adding strike-through, so the left extra
        // and free-card numbers draw as crossed-out values.
        binding.leftExtNum.getPaint().setFlags(binding.leftExtNum.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        binding.leftFreeCardNum.getPaint().setFlags(binding.leftFreeCardNum.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        binding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                //旋转动作
                if (msg.what == 1 && msg.obj instanceof AnimatorSet) {
                    long rotateScaleDuration = 0, rotateSmallScaleDuration = 0;
                    // msg.obj matches only one star's rotate set, so only that star's scale
                    // duration is added. With a 1500 ms pulse, the shake repeats every 1500 + 200
                    // = 1700 ms.
                    if (msg.obj == starRotateSet && starScaleSet != null) {
                        starRotateSet.start();
                        rotateScaleDuration = starScaleSet.getDuration();
                    }
                    if (msg.obj == starSmallRotateSet && starSmallScaleSet != null) {
                        starSmallRotateSet.start();
                        rotateSmallScaleDuration = starSmallScaleSet.getDuration();
                    }
                    // Reposts the same set with the same code, so the loop continues until
                    // stopAnimations clears code 1.
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(msg.what, msg.obj),
                            rotateScaleDuration + rotateSmallScaleDuration + shakeDuration);
                }

                //缩放
                if (msg.what == 2 && msg.obj instanceof AnimatorSet) {
                    AnimatorSet animatorSet = (AnimatorSet) msg.obj;
                        animatorSet.start();
                        long duration = animatorSet.getDuration();
                        // Repeats after twice getDuration() + 200 ms. getDuration() returns the value
                        // given to setDuration() in createScaleSet, and it does not include the
                        // reversed half.
                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(msg.what, msg.obj), duration * 2 + shakeDuration);
                }

                // Code 3 is the box loop; it repeats after the set's own duration plus boxDelay.
                if (msg.what == 3 && msg.obj instanceof AnimatorSet) {
                    AnimatorSet animatorSet = (AnimatorSet) msg.obj;
                    animatorSet.start();
                    long duration = animatorSet.getDuration();
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(msg.what, msg.obj), duration + boxDelay);
                }
            }
        };
        // The pulse starts at once, with no delay.
        starScaleSet = createScaleSet(binding.star);
        starRotateSet = createRotateShakeSet(binding.star);
        messageHandler.sendMessage(messageHandler.obtainMessage(2, starScaleSet));
        // The first shake is held back by one scale duration so it starts after the pulse. Both
        // loops then repeat on their own periods.
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1, starRotateSet), starScaleSet.getDuration());

        // createScaleSet draws a new random duration on each call, so the small star usually
        // pulses on a different period from the big one.
        starSmallScaleSet = createScaleSet(binding.starSmall);
        starSmallRotateSet = createRotateShakeSet(binding.starSmall);
        messageHandler.sendMessage(messageHandler.obtainMessage(2, starSmallScaleSet));
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(1, starSmallRotateSet), starSmallScaleSet.getDuration());

        // The box gets only the shake loop, which starts at once.
        boxShakeSet = createBoxShakeSet(binding.box);
        messageHandler.sendMessage(messageHandler.obtainMessage(3, boxShakeSet));
        // Runs after the loops are scheduled and reads whatever setData stored; null data leaves
        // the layout as inflated.
        bindData(rechargeData);

        binding.doIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog dismisses before the listener runs, so the listener sees it already
                // closing.
                dismiss();
                if (buyClickListener != null) {
                    buyClickListener.onClick(v);
                }
            }
        });
    }

    private void bindData(Response_3709 data) {
        // With null data or a failed bind, every view keeps its layout defaults.
        if (data == null || binding == null) {
            return;
        }
        binding.title.setText(data.title);
        binding.title.setVisibility(TextUtils.isEmpty(data.title) ? View.GONE : View.VISIBLE);

        binding.subTitle.setText(data.subTitle);
        binding.subTitle.setVisibility(TextUtils.isEmpty(data.subTitle) ? View.GONE : View.VISIBLE);

        // Only type 2 shows the countdown. For example, seconds = 90 starts a 90 000 ms timer, and
        // multiplying by 1000L gives a long product.
        boolean hasTime = (data.type == 2);
        binding.timeDown.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        if (hasTime) {
            binding.timeDown.setOnCountdownEndListener(new CountdownView.CountdownFinishListener<CountdownView>() {
                @Override
                public void onCountdownFinish(CountdownView cv) {
                    // The allowing-state-loss variant avoids the exception a plain dismiss throws
                    // if the timer ends after the host has saved its state.
                    dismissAllowingStateLoss();
                }
            });
            binding.timeDown.start(data.seconds * 1000L);
        }

        if (data.rightTicketReturn != null) {
            // The title goes through LocalPriceHelper with clientItemId, which RemainViewModel
            // fills from its itemId.
            final String rightTitle = LocalPriceHelper.INSTANCE.getPriceText(data.rightTicketReturn.title, data.clientItemId, 0);
            ViewHelper.INSTANCE.setTextOrGone(binding.rightTitle, rightTitle);
            ViewHelper.INSTANCE.setTextOrGone(binding.rightBaseNum, data.rightTicketReturn.baseNum);
            ViewHelper.INSTANCE.setTextOrGone(binding.rightExtTitle, data.rightTicketReturn.extTitle);
            ViewHelper.INSTANCE.setTextOrGone(binding.rightExtNum, data.rightTicketReturn.extNum);
            ViewHelper.INSTANCE.setTextOrGone(binding.rightFreeCardTitle, data.rightTicketReturn.freeCardTitle);
            ViewHelper.INSTANCE.setTextOrGone(binding.rightFreeCardNum, data.rightTicketReturn.freeCardNum);
        }

        if (data.leftTicketReturn != null) {
            final String leftTitle = LocalPriceHelper.INSTANCE.getPriceText(data.leftTicketReturn.title, data.clientItemId, 0);
            ViewHelper.INSTANCE.setTextOrGone(binding.leftTitle, leftTitle);
            ViewHelper.INSTANCE.setTextOrGone(binding.leftBaseNum, data.leftTicketReturn.baseNum);
            ViewHelper.INSTANCE.setTextOrGone(binding.leftExtTitle, data.leftTicketReturn.extTitle);
            ViewHelper.INSTANCE.setTextOrGone(binding.leftExtNum, data.leftTicketReturn.extNum);
            ViewHelper.INSTANCE.setTextOrGone(binding.leftFreeCardTitle, data.leftTicketReturn.freeCardTitle);
            ViewHelper.INSTANCE.setTextOrGone(binding.leftFreeCardNum, data.leftTicketReturn.freeCardNum);
        }

        // Visibility here is the result of the setTextOrGone calls above. The free-card row gets a
        // 2 dp top margin only when the extra row above it is also shown, and none otherwise.
        boolean rightExtVisible = ViewHelper.INSTANCE.isVisible(binding.rightExtTitle) || ViewHelper.INSTANCE.isVisible(binding.rightExtNum);
        boolean rightFreeVisible = ViewHelper.INSTANCE.isVisible(binding.rightFreeCardTitle) || ViewHelper.INSTANCE.isVisible(binding.rightFreeCardNum);
        if (rightFreeVisible) {
            ViewHelper.INSTANCE.setTopMargin(binding.rightFreeCardTitle, rightExtVisible ? DeviceUtils.dpToPx(2) : 0);
        }

        // The "others" block shows when either of its two rows has content.
        ViewHelper.INSTANCE.setVisible(binding.layoutOthersRight, rightExtVisible || rightFreeVisible);
        boolean rightOthersVisible = ViewHelper.INSTANCE.isVisible(binding.layoutOthersRight);

        // When a base number is present, the title is scaled less (1.25) if the others block also
        // shows and more (1.5) if it does not; without a base number it always gets 1.5.
        if (ViewHelper.INSTANCE.isVisible(binding.rightBaseNum)) {
            ViewHelper.INSTANCE.setVisible(binding.layoutBaseRight, true);
            PriceSpanUtils.PriceSpanConfig config = new PriceSpanUtils.PriceSpanConfig();

            config.type = 0;
            config.scale = 1.1428572f;
            binding.rightBaseNum.setText(PriceSpanUtils.formatPrice(binding.rightBaseNum.getText(), config));

            config.type = 1;
            config.scale = rightOthersVisible ? 1.25F : 1.5F;
            binding.rightTitle.setText(PriceSpanUtils.formatPrice(binding.rightTitle.getText(), config));
        } else if (ViewHelper.INSTANCE.isVisible(binding.rightTitle)) {
            ViewHelper.INSTANCE.setVisible(binding.layoutBaseRight, true);
            PriceSpanUtils.PriceSpanConfig config = new PriceSpanUtils.PriceSpanConfig();

            config.type = 1;
            config.scale = 1.5F;
            binding.rightTitle.setText(PriceSpanUtils.formatPrice(binding.rightTitle.getText(), config));
        } else {
            ViewHelper.INSTANCE.setVisible(binding.layoutBaseRight, false);
        }

        // Working through both lines, the divider shows only when the base block and the others
        // block are both visible.
        boolean rightHideDivider = ViewHelper.INSTANCE.isVisible(binding.layoutBaseRight) && !rightOthersVisible;
        ViewHelper.INSTANCE.setVisible(binding.ivLineRight, ViewHelper.INSTANCE.isVisible(binding.layoutBaseRight) && !rightHideDivider);

        // The left panel mirrors the right one, with a 1 dp margin instead of 2 dp and its own
        // scales.
        boolean leftExtVisible = ViewHelper.INSTANCE.isVisible(binding.leftExtTitle) || ViewHelper.INSTANCE.isVisible(binding.leftExtNum);
        boolean leftFreeVisible = ViewHelper.INSTANCE.isVisible(binding.leftFreeCardTitle) || ViewHelper.INSTANCE.isVisible(binding.leftFreeCardNum);
        if (leftFreeVisible) {
            ViewHelper.INSTANCE.setTopMargin(binding.leftFreeCardTitle, leftExtVisible ? DeviceUtils.dpToPx(1) : 0);
        }

        ViewHelper.INSTANCE.setVisible(binding.layoutOthersLeft, leftExtVisible || leftFreeVisible);
        boolean leftOthersVisible = ViewHelper.INSTANCE.isVisible(binding.layoutOthersLeft);

        if (ViewHelper.INSTANCE.isVisible(binding.leftBaseNum)) {
            ViewHelper.INSTANCE.setVisible(binding.layoutBaseLeft, true);
            PriceSpanUtils.PriceSpanConfig config = new PriceSpanUtils.PriceSpanConfig();

            config.type = 0;
            config.scale = 1.0833334f;
            binding.leftBaseNum.setText(PriceSpanUtils.formatPrice(binding.leftBaseNum.getText(), config));

            // The left title drops from 12 dp to 11 dp text when the others block shares the
            // panel, and its price scale drops from 1.3333334 to 1.2727273.
            ViewHelper.INSTANCE.setTextSizePx(binding.leftTitle, DeviceUtils.dpToPx(leftOthersVisible ? 11 : 12));

            config.type = 1;
            config.scale = leftOthersVisible ? 1.2727273f : 1.3333334f;
            binding.leftTitle.setText(PriceSpanUtils.formatPrice(binding.leftTitle.getText(), config));
        } else if (ViewHelper.INSTANCE.isVisible(binding.leftTitle)) {
            ViewHelper.INSTANCE.setVisible(binding.layoutBaseLeft, true);
            PriceSpanUtils.PriceSpanConfig config = new PriceSpanUtils.PriceSpanConfig();

            config.type = 1;
            config.scale = 1.3333334f;
            binding.leftTitle.setText(PriceSpanUtils.formatPrice(binding.leftTitle.getText(), config));
        } else {
            ViewHelper.INSTANCE.setVisible(binding.layoutBaseLeft, false);
        }

        boolean leftHideDivider = ViewHelper.INSTANCE.isVisible(binding.layoutBaseLeft) && !leftOthersVisible;
        // As on the right, this resolves to visible only when both the base and others blocks are
        // visible.
        ViewHelper.INSTANCE.setVisible(binding.ivLineLeft, !ViewHelper.INSTANCE.isVisible(binding.layoutBaseLeft) || leftHideDivider ? false : true);

        try {
            // The remark is parsed as HTML with LinkTagHandler; any Throwable falls back to
            // showing the plain remark string.
            binding.tip.setText(Html.fromHtml(data.remark, null, new LinkTagHandler()));
        } catch (Throwable e) {
            binding.tip.setText(data.remark);
        }
        binding.tip.setVisibility(TextUtils.isEmpty(data.remark) ? View.GONE : View.VISIBLE);

        // Type 2 and type 3 recolor the tip; any other type keeps the color from the layout.
        if (data.type == 2) {
            binding.tip.setTextColor(Color.parseColor("#bc6d5c"));
        }
        if (data.type == 3) {
            binding.tip.setTextColor(Color.parseColor("#ff0000"));
        }
    }

    /**
     * Builds an endless linear spin: one full turn every 20 seconds, restarting from 0 each time.
     */
    private AnimatorSet createBoxRotateSet(View boxView) {
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(boxView, "rotation", 0f, 360);
        rotateAnimator.setDuration(20000L);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        AnimatorSet boxAnimatorSet = new AnimatorSet();
        boxAnimatorSet.play(rotateAnimator);

        return boxAnimatorSet;
    }
    private AnimatorSet createBoxShakeSet(View view){
        // Tilts 0 → 7 → 0 → −7 degrees in 200 ms, and repeat count 1 plays it twice.
        ObjectAnimator boxObjectAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 7f, 0f, -7f);
        boxObjectAnimator.setDuration(shakeDuration);
        boxObjectAnimator.setRepeatCount(1);
        AnimatorSet boxAnimatorSet = new AnimatorSet();
        boxAnimatorSet.play(boxObjectAnimator);

        return boxAnimatorSet;
    }

    /**
     * 缩放
     */
    private AnimatorSet createScaleSet(View rootView) {
        float scale = 1.1f;
        float[] scaleValues = {1, scale};
        // Math.random() lies in [0, 1), so the duration falls between 1000 ms and just under 2000
        // ms. For example, 0.5 gives 1500.
        Double sigDuration = Math.random() * 1000 + 1000;
        long duration = sigDuration.longValue();
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(rootView, "scaleX", scaleValues);
        objectAnimatorScaleX.setDuration(duration);
        // REVERSE with one repeat grows from 1 to 1.1 and then shrinks back, so one run lasts
        // twice the duration.
        objectAnimatorScaleX.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimatorScaleX.setRepeatCount(1);

        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(rootView, "scaleY", scaleValues);
        objectAnimatorScaleY.setDuration(duration);
        objectAnimatorScaleY.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimatorScaleY.setRepeatCount(1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimatorScaleX).with(objectAnimatorScaleY);
        // Setting the set's duration is what makes getDuration() return the value the handler uses
        // to schedule repeats.
        animatorSet.setDuration(duration);

        return animatorSet;
    }

    /**
     * 晃动
     */
    private AnimatorSet createRotateShakeSet(View rootView) {
        // Tilts ±5 degrees, and repeat count 1 plays it twice.
        ObjectAnimator objectAnimatorRotate = ObjectAnimator.ofFloat(rootView, "rotation", 0f, 5f, 0f, -5f);
        objectAnimatorRotate.setDuration(shakeDuration);
        objectAnimatorRotate.setRepeatCount(1);
        AnimatorSet rotateAnimatorSet = new AnimatorSet();
        rotateAnimatorSet.play(objectAnimatorRotate);
        // This applies shakeDuration to the child and makes getDuration() report it.
        rotateAnimatorSet.setDuration(shakeDuration);

        return rotateAnimatorSet;
    }

    /**
     * Pending messages are removed before the sets are cancelled, so no queued message can restart
     * a set just after it is cancelled. The null checks let this run even before initViews has
     * created the handler and sets.
     */
    public void stopAnimations() {
        if (messageHandler != null) {
            messageHandler.removeMessages(1);
            messageHandler.removeMessages(2);
            messageHandler.removeMessages(3);
        }
        cancelAnimatorSet(starScaleSet);
        cancelAnimatorSet(starRotateSet);
        cancelAnimatorSet(starSmallScaleSet);
        cancelAnimatorSet(starSmallRotateSet);
        cancelAnimatorSet(boxShakeSet);
    }

    /**
     * Accepts null, so sets that were never created are skipped.
     */
    public void cancelAnimatorSet(AnimatorSet animatorSet) {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }
}
