/*
 * Pager adapter that shows one reward line per page, formatted as the nickname followed by the
 * reward amount, in day or night colors. createPageView stores a new holder as each page view's
 * tag, and bindPageView takes it back to fill the page. Clicks on the text reach this adapter's
 * onClick, which reads the reward from the view tag and passes it to the inherited
 * itemClickListener. The adapter also acts as the page transformer, moving pages vertically
 * instead of sideways.
 */
package com.tormelin.reader.chapterreward;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.beandata.readend.TodayBookUserReward;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.reader.R;
import com.tormelin.reader.adapter.AbsPagerAdapter;

import java.util.List;

public class RewardItemViewAdapter extends AbsPagerAdapter<TodayBookUserReward>
        implements View.OnClickListener, ViewPager.PageTransformer {

    private boolean dayMode = true;

    @Override
    protected void bindPageView(View convertView2, List<TodayBookUserReward> items, int page) {
        // The tag is always the holder stored in createPageView, so the cast holds for views this
        // adapter created.
        RewardItemHolder holder = (RewardItemHolder) convertView2.getTag();
        holder.bindPage(items, page, this, dayMode);
    }

    @Override
    protected View createPageView(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.read_end_reward_item, null);
        RewardItemHolder holder = new RewardItemHolder(layout);
        layout.setTag(holder);
        return layout;
    }

    /**
     * Read at bind time only, so pages already bound keep their old color until they are bound
     * again.
     */
    public void setDayMode(boolean isDayMode) {
        this.dayMode = isDayMode;
    }

    @Override
    public void onClick(View v) {
        TodayBookUserReward tag = (TodayBookUserReward) v.getTag(R.id.id_tag_key_data);
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(v, tag);
        }
    }

    @Override
    public void transformPage(@NonNull View view, float position) {
        // Each page is shifted down by position times its height and left by position times its
        // width. The horizontal part cancels the pager's normal sideways offset; for example, at
        // position 1 the next page sits one full height below instead of one width to the right.
        view.setTranslationY(view.getHeight() * position);
        view.setTranslationX(-position * view.getWidth());
    }

    public static class RewardItemHolder {

        TextView text;

        public RewardItemHolder(View convertView) {
            text = (TextView) convertView.findViewById(R.id.text);
        }

        public void bindPage(List<TodayBookUserReward> items, int page, View.OnClickListener clickListener, boolean dayMode) {
            text.setTextColor(Color.parseColor(dayMode ? "#999999" : "#444444"));
            // Reads the first element, so items must not be empty.
            TodayBookUserReward data = items.get(0);
            String nick = data.nick;
            if (!TextUtils.isEmpty(nick)) {
                // Nicknames longer than 15 characters are cut to 15 and followed by "..."; a
                // 20-character nickname becomes 18 characters.
                if (data.nick.length() > 15) {
                    nick = data.nick.substring(0, 15) + "...";
                }
            }
            text.setText(nick + " " + ResourceUtil.getFormatString(R.string.donate_donate_reward, data.rewardAmount));
            // The text view carries the reward so the adapter's onClick can hand it to the
            // listener.
            text.setTag(R.id.id_tag_key_data, data);
            text.setOnClickListener(clickListener);
        }
    }
}
