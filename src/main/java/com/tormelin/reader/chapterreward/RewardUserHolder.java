/*
 * Fills one barrage item with an avatar, an optional nickname and a reward line from a RewardData.
 * The constructor looks up the views once and gives the background a rounded gray shape with a
 * 15dp radius. onBind hides the nickname view when there is no nickname. It shows the data's own
 * text when present, otherwise a formatted reward-amount string.
 */
package com.tormelin.reader.chapterreward;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.reader.R;
import com.orient.tea.barragephoto.adapter.BarrageAdapter;

/**
 * Barrage view holder for RewardData; onBind is the bind step.
 */
public class RewardUserHolder extends BarrageAdapter.BarrageViewHolder<RewardData> {

    UserHeadView avatar;
    TextView rewardText;
    TextView nickText;
    View rewardBackground;

    public RewardUserHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.avatar);
        rewardText = itemView.findViewById(R.id.text);
        nickText = itemView.findViewById(R.id.reward_nick);
        rewardBackground = itemView.findViewById(R.id.layout);
        GradientDrawable shape = DrawableUtils.createRoundDrawable(itemView.getContext(), Color.parseColor("#999999"), DensityUtils.dp2px(15.0F));
        ViewBackgroundUtil.setBackground(rewardBackground, shape);
    }

    @Override
    protected void onBind(RewardData rewardData) {
        // Starting from an empty string keeps a null nickname from reaching the text view.
        String nick = "";
        // rewardData.reward must be non-null, because its nick, rewardAmount and headImg are all
        // read.
        if (!TextUtils.isEmpty(rewardData.reward.nick)) {
            nick = rewardData.reward.nick;
        }
        boolean isNickEmpty = StringUtil.isEmpty(nick);
        // GONE rather than INVISIBLE, so an empty nickname takes no space in the item.
        nickText.setVisibility(isNickEmpty ? View.GONE : View.VISIBLE);
        if (!isNickEmpty) {
            nickText.setText(nick);
        }
        // Custom text takes priority; the formatted amount is only a fallback when text is null or
        // empty.
        if (TextUtils.isEmpty(rewardData.text)) {
            rewardText.setText(ResourceUtil.getFormatString(R.string.donate_donate_reward, rewardData.reward.rewardAmount));
        } else {
            rewardText.setText(rewardData.text);
        }

        avatar.setHeadUrl(rewardData.reward.headImg);
    }
}
