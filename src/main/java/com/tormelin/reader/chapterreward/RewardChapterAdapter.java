/*
 * Recycler adapter that shows chapter reward options as selectable tiles, each showing an amount
 * over a localized diamonds label. The height and day or night setting are fixed when the adapter
 * is constructed and passed to every holder it creates. Each holder also gets one shared click
 * proxy and a back-reference to the adapter. At bind time the holder asks the adapter whether its
 * item is selected. The bound item is stored as a tag on the tile under R.id.id_tag_key_data,
 * which is how a click listener that only receives the view can find the item.
 */
package com.tormelin.reader.chapterreward;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.beandata.chapterreward.Response_40010;
import com.tormelin.commonlib.adapter.AbsRecyclerAdapter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.view.HighlightTextUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.reader.R;

public class RewardChapterAdapter extends AbsRecyclerAdapter<Response_40010.RewardItem, RewardChapterAdapter.RewardChapterHolder> {

    /**
     * Can be set or replaced at any time; the proxy reads it again on every click.
     */
    private View.OnClickListener itemClickListener;

    /**
     * Only the three-argument constructor sets these two fields, and they are read once per holder
     * at creation, so they cannot change after holders exist.
     */
    private boolean resetHeight = false;
    private boolean dayMode = true;

    /**
     * One proxy is attached to every holder, so calling setItemClickListener later takes effect
     * without rebinding. A null listener means clicks are ignored.
     */
    private View.OnClickListener itemClickProxy = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    };

    public RewardChapterAdapter(Context context) {
        super(context);
    }

    public RewardChapterAdapter(Context context, boolean resetHeight, boolean dayMode) {
        super(context);
        this.resetHeight = resetHeight;
        this.dayMode = dayMode;
    }

    @Override
    protected RewardChapterHolder onCreateHolder(ViewGroup parent, int viewType) {
        RewardChapterHolder holder = new RewardChapterHolder(inflate(R.layout.read_end_reward_chapter_item), resetHeight, dayMode);
        holder.setClickListener(itemClickProxy);
        // The back-reference must be set before any bind, because bindData calls
        // adapter.isItemSelected.
        holder.setAdapter(this);
        return holder;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holds one reward tile. Its background and text colors are chosen once in the constructor,
     * and only the selection state and text change per bind.
     */
    public static class RewardChapterHolder extends AbsRecyclerAdapter.AbsViewHolder<Response_40010.RewardItem> {

        RewardChapterAdapter adapter;
        View layout;
        TextView rewardText;
        private boolean dayMode;

        public RewardChapterHolder(View itemView, boolean resetHeight, boolean dayMode) {
            super(itemView);
            this.dayMode = dayMode;
            layout = itemView.findViewById(R.id.layout);
            rewardText = (TextView) itemView.findViewById(R.id.text);

            Drawable normalDr;
            Drawable selectDr;
            // Day mode uses the gray background pair and night mode uses the other pair; the text
            // color below follows the same switch.
            if (dayMode) {
                normalDr = ResourceUtil.getDrawable(R.drawable.chapter_reward_gray_normal_bg);
                selectDr = ResourceUtil.getDrawable(R.drawable.chapter_reward_gray_select_bg);
            } else {
                normalDr = ResourceUtil.getDrawable(R.drawable.chapter_reward_normal_bg);
                selectDr = ResourceUtil.getDrawable(R.drawable.chapter_reward_select_bg);
            }
            // Normal and selected backgrounds are combined into one state drawable, so the look
            // follows layout.setSelected in bindData without swapping drawables.
            Drawable stateListDrawable = DrawableUtils.createStateDrawable(normalDr, selectDr);
            if (resetHeight) {
                // Overrides the inflated height with 70dp converted to pixels, so the layout must
                // already have layout params.
                layout.getLayoutParams().height = DensityUtils.dp2px(70.0F);
            }
            ViewBackgroundUtil.setBackground(layout, stateListDrawable);
            rewardText.setTextColor(Color.parseColor(dayMode ? "#999999" : "#61ffffff"));
        }

        @Override
        protected void bindData(Response_40010.RewardItem item) {
            // The item is tagged on the clickable layout so the click listener can recover it from
            // the view alone.
            layout.setTag(R.id.id_tag_key_data, item);
            // Selection is read from the adapter on every bind, so a recycled tile takes the state
            // of its new item rather than its previous one.
            boolean selected = adapter.isItemSelected(item);
            layout.setSelected(selected);
            StringBuilder text = new StringBuilder();
            // For a reward of 100 the text is "100", a line break, then the localized diamonds
            // string.
            text.append(item.reward).append("\n").append(ResourceUtil.getString(R.string.diamonds));
            // The 1.33 scale factor and the color picked by day or night mode are passed together
            // to HighlightTextUtils to style the two-line text.
            float ratio = 1.33F;
            CharSequence clickRewardText = HighlightTextUtils.buildScaledText(layout.getContext(),
                    text.toString(),
                    ratio,
                    ResourceUtil.getColor(dayMode ? R.color.gray_81 : R.color.red));
            rewardText.setText(clickRewardText);

        }

        public void setAdapter(RewardChapterAdapter adapter) {
            this.adapter = adapter;
        }

        public void setClickListener(View.OnClickListener onClickListener) {
            layout.setOnClickListener(onClickListener);
        }
    }
}
