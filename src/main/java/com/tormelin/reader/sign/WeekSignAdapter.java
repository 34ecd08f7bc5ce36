/*
 * Binds a list of sign-in days into cells of two layouts; the item marked isLastDay gets type 1.
 * Each bind runs the same steps in order. updateSignStatus sets the unsigned overlay and the
 * cell's alpha. updateDayItem sets the cell background and starts or stops a pulse animation kept
 * in the view's tag. applyTopRoundBackground rounds the tips area. bindData then fills the texts.
 * Reward amounts are written as HTML with a fontc tag for the plus sign, rendered through
 * LinkTagHandler. Holders are recycled, so every step sets both the shown and the hidden state.
 */
package com.tormelin.reader.sign;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;

import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.commonlib.adapter.BaseAdapter;
import com.tormelin.commonlib.adapter.BaseHolder;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.taghandler.LinkTagHandler;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.HighlightTextUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.reader.R;

public class WeekSignAdapter extends BaseAdapter<Response_6002.SignItem> {

    /**
     * Layouts are passed in the order normal day, then last day, matching the 1 that
     * getItemViewType returns for the last day.
     */
    public WeekSignAdapter() {
        super(null, new int[]{R.layout.item_weeksign, R.layout.item_weeksign_newvip});
    }

    //循环缩放动画
    private AnimatorSet createPulseAnimator(View view, int type) {
        // Type 0 pulses between scale 1 and 1.1, and any other type between 1 and 1.03. Each
        // direction takes 1000 ms; REVERSE with INFINITE repeat keeps it going until cancelled. X
        // and Y play together, so the view grows evenly.
        float[] values;
        if (type == 0)
            values = new float[]{1f, 1.1f};
        else
            values = new float[]{1f, 1.03f};
        //横向拉伸动画
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", values);
        scaleX.setDuration(1000);
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);


        //纵向拉伸动画
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", values);
        scaleY.setDuration(1000);
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY);
        return animatorSet;
    }

    /**
     * Builds one block per reward kind, JiFen, money and gift, each only when its total plus extra
     * is positive. Blocks are separated by <br>. A block holds the total, a plus sign in a fontc
     * tag, the extra, then its label on the next line. For example, totalGainJiFen 10,
     * extGainJiFen 5 and totalGainMoney 20 give "10+5", the tip8 label, "20", then the tip10
     * label.
     */
    private SpannableString buildRewardText(BaseHolder holder, Response_6002.SignItem signItem) {
        StringBuilder value = new StringBuilder();
        if ((signItem.extGainJiFen + signItem.totalGainJiFen) > 0) {
            if (value.length() > 0)
                value.append("<br>");
            if (signItem.totalGainJiFen > 0)
                value.append(signItem.totalGainJiFen);

            if (signItem.extGainJiFen > 0) {
                // With no total, the plus is left out, so only the extra amount shows.
                if (signItem.totalGainJiFen > 0)
                    value.append("<fontc color='#000000' size ='11'>+</fontc>");

                value.append(signItem.extGainJiFen);
            }
            value.append("<br>");
            value.append(ResourceUtil.getString(R.string.item_sign_tip8));

        }
        if ((signItem.extGainMoney + signItem.totalGainMoney) > 0) {
            if (value.length() > 0)
                value.append("<br>");
            if (signItem.totalGainMoney > 0)
                value.append(signItem.totalGainMoney);

            if (signItem.extGainMoney > 0) {
                if (signItem.totalGainMoney > 0)
                    value.append("<fontc color='#000000' size ='11'>+</fontc>");

                value.append(signItem.extGainMoney);
            }
            value.append("<br>");
            value.append(ResourceUtil.getString(R.string.item_sign_tip10));
        }
        if ((signItem.extGainGift + signItem.totalGainGift) > 0) {
            if (value.length() > 0)
                value.append("<br>");
            if (signItem.totalGainGift > 0)
                value.append(signItem.totalGainGift);

            if (signItem.extGainGift > 0) {
                if (signItem.totalGainGift > 0)
                    value.append("<fontc color='#000000' size ='11'>+</fontc>");

                value.append(signItem.extGainGift);
            }
            value.append("<br>");
            value.append(ResourceUtil.getString(R.string.item_sign_tip11));
        }
        // One color is applied over the whole text, and then a relative size of 1.2.
        SpannableString spannableString = HighlightTextUtils.applyColor(holder.getContext(), Html.fromHtml(value.toString(), null, new LinkTagHandler()), ResourceUtil.getColor(R.color.color_white_000000));
        return HighlightTextUtils.applyRelativeSize(holder.getContext(), spannableString, 1.2f);
    }

    /**
     * 更新每一天的状态
     * @param holder
     * @param signItem
     * @param type
     */
    private void updateDayItem(BaseHolder holder, Response_6002.SignItem signItem, int type) {
        try {
            final View flContainer = holder.getView(R.id.fl_container);

            // A recycled view may still be mid-pulse, so its scale goes back to 1 before the
            // animator stored in its tag is reused or stopped.
            resetScale(flContainer);

            AnimatorSet animatorSet = null;
            if (flContainer.getTag(R.id.sign_animator_tag) instanceof AnimatorSet) {
                animatorSet = (AnimatorSet) flContainer.getTag(R.id.sign_animator_tag);
            }

            // 未签到
            if (signItem.isToday && !signItem.hasSigned) {
                // cancel followed by start restarts the stored pulse from the beginning. Only
                // today's unsigned cell pulses; every other cell stops any pulse it inherited.
                if (animatorSet != null) {
                    flContainer.clearAnimation();
                    animatorSet.cancel();
                    animatorSet.start();
                } else {
                    AnimatorSet animator = createPulseAnimator(flContainer, type);
                    animator.start();
                    flContainer.setTag(R.id.sign_animator_tag, animator);
                }
            } else if (animatorSet != null) {
                flContainer.clearAnimation();
                animatorSet.cancel();
            }

            // Today's cell uses a drawable resource for type 0, or a five-color gradient running
            // bottom to top for type 1. Every other day gets a white round drawable built with
            // 5dp.
            if (signItem.isToday) {
                if (type == 0) {
                    ViewBackgroundUtil.setBackground(flContainer, ResourceUtil.getDrawable(R.drawable.back_signday_bg_today));
                } else if (type == 1) {
                    GradientDrawable gradientDrawable = DrawableUtils.createGradientDrawable(holder.getContext(),
                            new int[]{
                                    Color.parseColor("#feffc64e"),
                                    Color.parseColor("#feffbd27"),
                                    Color.parseColor("#feffb400"),
                                    Color.parseColor("#ffd777"),
                                    Color.parseColor("#fff9ed"),
                            },
                            GradientDrawable.Orientation.BOTTOM_TOP,
                            0.0f,
                            0.0f,
                            0,
                            0,
                            DensityUtils.dp2px(5.0f));
                    ViewBackgroundUtil.setBackground(flContainer, gradientDrawable);
                }
            } else {
                ViewBackgroundUtil.setBackground(flContainer, DrawableUtils.createRoundDrawable(holder.getContext(), ResourceUtil.getColor(R.color.color_white_ffffff), DensityUtils.dp2px(5)));
            }


        } catch (Exception exc) {
            // Errors in one cell are only logged, so the rest of the list still binds.
            LogUtils.logException(exc);
        }
    }

    //设置上半一部分的背景
    private void applyTopRoundBackground(BaseHolder holder) {
        try {
            final View flTop = holder.getView(R.id.tvSingTips);
            // The corner array holds eight values in pairs. The first and third pairs are 5dp and
            // the other two pairs are 0.
            GradientDrawable gradientDrawable = DrawableUtils.createCornerDrawable(flTop.getContext(),
                    Color.parseColor("#d9ffe3de"),
                    0,
                    0,
                    new float[]{

                            DensityUtils.dp2px(5f),
                            DensityUtils.dp2px(5f),
                            0,
                            0,
                            DensityUtils.dp2px(5f),
                            DensityUtils.dp2px(5f),
                            0,
                            0,
                    });

            ViewBackgroundUtil.setBackground(flTop, gradientDrawable);

        } catch (Exception exc) {
            LogUtils.logException(exc);
        }
    }

    private void updateSignStatus(BaseHolder holder, Response_6002.SignItem signItem) {
        try {

            final View viewSigned = holder.getView(R.id.flSignedBg);

            // The flSignedBg overlay shows on every unsigned day, but only today's gets the
            // stroked background. Signed days hide it.
            if (!signItem.hasSigned) {
                if (signItem.isToday) {//今天没签到
                    GradientDrawable gradientDrawable = DrawableUtils.createStrokeDrawable(holder.getContext(),
                            ResourceUtil.getColor(R.color.color_white_f7),
                            Color.parseColor("#d14222"),
                            DensityUtils.dp2px(2.0f),
                            DensityUtils.dp2px(4f));
                    ViewBackgroundUtil.setBackground(viewSigned, gradientDrawable);
                }

                viewSigned.setVisibility(View.VISIBLE);
            } else {
                viewSigned.setVisibility(View.GONE);
            }

            final View flContainer = holder.getView(R.id.fl_container);
            // Signed days and today stay opaque. Any other day, such as an unsigned earlier day or
            // a later one, is drawn at 0.75 alpha.
            flContainer.setAlpha((signItem.hasSigned || signItem.isToday) ? 1f : 0.75f);

        } catch (Exception exc) {
            LogUtils.logException(exc);
        }
    }

    private void resetScale(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or null item defers to the base adapter's type.
        if (null != mListData) {
            Response_6002.SignItem item = mListData.get(position);
            if (null != item && item.isLastDay)
                return 1;
        }

        return super.getItemViewType(position);
    }

    @Override
    protected void bindData(BaseHolder holder, Response_6002.SignItem item, int position) {
        // The type is read again here, so the helpers and the branches below follow the same
        // layout as the holder.
        int viewType = getItemViewType(position);

        //每天的状态
        updateSignStatus(holder, item);

        //背景与动画
        updateDayItem(holder, item, viewType);

        //上半一部分的背景
        applyTopRoundBackground(holder);


        // Type 0 shows the tip, the combined reward text, and the signed mark only once the day is
        // signed.
        if (viewType == 0) {
            holder.setText(R.id.tvSingTips, item.title);
            holder.setText(R.id.tv_desc, buildRewardText(holder, item));

            holder.setVisibility(R.id.ivSingImg, !item.hasSigned ? View.GONE : View.VISIBLE);//已签到标志
        } else if (viewType == 1) {
            holder.setText(R.id.tvSingTips, item.title);
            // In type 1, each reward kind gets its own section, shown only when total plus extra
            // is positive. The plus sits on its own line: total 10 and extra 5 render as 10, +, 5
            // on three lines. The line spacing (1dp added, multiplier 0.6) pulls those lines
            // together.
            if ((item.extGainJiFen + item.totalGainJiFen) > 0) {
                holder.setVisibility(R.id.tx_readicon, View.VISIBLE);//阅豆图标
                StringBuilder value = new StringBuilder();

                if (item.totalGainJiFen > 0)
                    value.append(item.totalGainJiFen);

                if (item.extGainJiFen > 0) {
                    if (item.totalGainJiFen > 0) {
                        value.append("<br>");
                        value.append("<fontc color='#f14827'>+</fontc>");
                        value.append("<br>");
                    }

                    value.append(item.extGainJiFen);
                }

                holder.setText(R.id.textview_readbeans, Html.fromHtml(value.toString(), null, new LinkTagHandler()));//抵用阅豆
                holder.getTextView(R.id.textview_readbeans).setLineSpacing(DensityUtils.dp2px(1), 0.6f);
            } else {
                holder.setVisibility(R.id.tx_readicon, View.GONE);
            }

            if ((item.extGainMoney + item.totalGainMoney) > 0) {//奖励是否包含阅币
                // The first divider shows only when both the JiFen and money sections show.
                if ((item.extGainJiFen + item.totalGainJiFen) > 0) {//包含阅豆奖励
                    holder.setVisibility(R.id.ly_line, View.VISIBLE);//分割线
                }else {
                    holder.setVisibility(R.id.ly_line, View.GONE);
                }
                holder.setVisibility(R.id.ly_readmon, View.VISIBLE);//阅币UI显示
                StringBuilder value = new StringBuilder();
                if (item.totalGainMoney > 0)
                    value.append(item.totalGainMoney);

                if (item.extGainMoney > 0) {
                    if (item.totalGainMoney > 0) {
                        value.append("<br>");
                        value.append("<fontc color='#f14827'>+</fontc>");
                        value.append("<br>");
                    }

                    value.append(item.extGainMoney);
                }

                holder.setText(R.id.textview_readmon, Html.fromHtml(value.toString(), null, new LinkTagHandler()));
                holder.getTextView(R.id.textview_readmon).setLineSpacing(DensityUtils.dp2px(1), 0.6f);
            } else {
                holder.setVisibility(R.id.ly_readmon, View.GONE);
                holder.setVisibility(R.id.ly_line, View.GONE);
            }

            if ((item.extGainGift + item.totalGainGift) > 0) {// 包含礼物奖励
                // The second divider shows when the gift section appears together with either
                // earlier section. With no gift, both gift views are hidden so a recycled holder
                // does not keep them.
                if (((item.extGainMoney + item.totalGainMoney) > 0) || ((item.extGainJiFen + item.totalGainJiFen) > 0)){//包含阅币/阅豆奖励
                    holder.setVisibility(R.id.ly_line1, View.VISIBLE);//分割线
                }else {
                    holder.setVisibility(R.id.ly_line1, View.GONE);
                }
                holder.setVisibility(R.id.ly_summer_jp, View.VISIBLE);//礼物
                StringBuilder value = new StringBuilder();
                if (item.totalGainGift > 0)
                    value.append(item.totalGainGift);

                if (item.extGainGift > 0) {
                    if (item.totalGainGift > 0) {
                        value.append("<br>");
                        value.append("<fontc color='#f14827'>+</fontc>");
                        value.append("<br>");
                    }
                    value.append(item.extGainGift);
                }

                holder.setText(R.id.textview_summer_jp, Html.fromHtml(value.toString(), null, new LinkTagHandler()));
                holder.getTextView(R.id.textview_summer_jp).setLineSpacing(DensityUtils.dp2px(1), 0.6f);
            } else {
                holder.setVisibility(R.id.ly_summer_jp, View.GONE);
                holder.setVisibility(R.id.ly_line1, View.GONE);
            }
        }
    }
}
