/*
 * Supplies the pages of a ViewPager2 card carousel and also serves as its page transformer.
 * Callers fill the list with setDataArray, may turn on looping with setLoop, and read
 * getCardHeight when sizing the pager. Every bind goes through getItem, which folds pager
 * positions back onto the card list by modulo, so looping needs no copies of the cards.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.beandata.vip.ChangxiangCard;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import reader.changdu.com.reader.R;

/**
 * The membership cards of a vertical ViewPager2 (pages fill the pager, which is sized from
 * cardHeight), showing the card user's expiry.
 * A card tap reaches the listener with the card's UserInfo1 under R.id.tag_data. When looping
 * the cards repeat 1000 times; as page transformer it shrinks and fades the cards beside the
 * current one.
 */
public class CardPageAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ViewPager2.PageTransformer {
    /**
     * With 3 cards and looping on, the pager sees 3 × 1000 = 3000 positions.
     */
    private static final int LOOP_TIMES = 1000;
    private final Context context;
    private final List<ChangxiangCard> cards = new ArrayList<>();
    private View.OnClickListener cardClickListener;
    private boolean loop;
    /**
     * This adapter only stores the height for callers, and its pages are created MATCH_PARENT.
     */
    private int cardHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public CardPageAdapter2(Context context) {
        this.context = context;
    }

    public void setOnCardClickListener(View.OnClickListener listener) {
        cardClickListener = listener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        // Looping changes getItemCount, so the pager must be told.
        notifyDataSetChanged();
    }

    public void setCardHeight(int height) {
        cardHeight = height;
    }

    public int getCardHeight() {
        return cardHeight;
    }

    public void setDataArray(List<ChangxiangCard> list) {
        // Copies into its own list, so the caller's list can change afterwards without affecting
        // the pager.
        cards.clear();
        if (list != null) {
            cards.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, so edits to it need a notify call before they show.
     */
    public List<ChangxiangCard> getDataArray() {
        return cards;
    }

    /** The card at a pager position (positions wrap round when looping), or null without cards. */
    public ChangxiangCard getItem(int position) {
        // Example: with 3 cards, position 1504 gives 1504 % 3 = 1, the second card.
        return cards.isEmpty() ? null : cards.get(position % cards.size());
    }

    @Override
    public int getItemCount() {
        // Without cards both branches give 0.
        return loop ? cards.size() * LOOP_TIMES : cards.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout card = new FrameLayout(context);
        // ViewPager2 requires its pages to fill the pager, hence MATCH_PARENT in both directions.
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        card.setBackgroundResource(R.drawable.ic_bg_card_crystal);
        TextView expiry = new TextView(context);
        expiry.setTextColor(Color.WHITE);
        int padding = DensityUtils.dp2px(16f);
        expiry.setPadding(padding, padding, padding, padding);
        // The expiry text is the card's only child, pinned to the bottom, which is why binding can
        // find it with getChildAt(0).
        card.addView(expiry, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChangxiangCard card = getItem(position);
        FrameLayout view = (FrameLayout) holder.itemView;
        // The tag may be null when the card has no userInfo1, and the text is then cleared.
        view.setTag(R.id.tag_data, card.userInfo1);
        ((TextView) view.getChildAt(0)).setText(card.userInfo1 == null ? null : card.userInfo1.expireTimeStr);
        // Every card shares one listener, which tells cards apart by the tag.
        view.setOnClickListener(cardClickListener);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // The distance is clamped at 1. For example, position 0.5 gives scaleX 0.95 and alpha 0.8,
        // and at one page or more away the card stays at 0.9 and 0.6.
        float offset = Math.min(1f, Math.abs(position));
        page.setScaleX(1f - 0.1f * offset);
        page.setAlpha(1f - 0.4f * offset);
    }
}
