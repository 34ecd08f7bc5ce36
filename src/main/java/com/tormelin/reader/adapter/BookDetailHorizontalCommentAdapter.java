/*
 * Shows comments as fixed-width cards built in code. onCreateViewHolder lays out a fixed tree, and
 * onBindViewHolder finds its parts by child index. The rows change through setDataList, which
 * replaces them, or removeItem, which drops one with an animation. When a CommentListener is set,
 * taps on the text, likes, reply and delete reach it with the holder, the comment and the holder's
 * current adapter position; without one, bind sets no click handlers.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.comment.CommentData;
import com.tormelin.commonlib.adapter.BaseHolder;
import com.tormelin.commonlib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's comments side by side: nick, text, likes, reply and (own comments) delete. The parts
 * report their taps to the CommentListener.
 */
public class BookDetailHorizontalCommentAdapter extends RecyclerView.Adapter<BaseHolder> {

    /**
     * The position passed to each method is read when the tap happens, not when the row was bound.
     */
    public interface CommentListener {
        void onContentClick(BaseHolder holder, CommentData comment, int position);

        void onSupportClick(BaseHolder holder, CommentData comment, int position);

        void onReplyClick(BaseHolder holder, CommentData comment, int position);

        void onDeleteClick(BaseHolder holder, CommentData comment, int position);
    }

    /**
     * The adapter's own copy: later changes to the caller's list show only after another
     * setDataList.
     */
    private final List<CommentData> comments = new ArrayList<>();
    private CommentListener commentListener;

    public void setCommentListener(CommentListener listener) {
        commentListener = listener;
    }

    public void setDataList(List<CommentData> list) {
        comments.clear();
        if (list != null) {
            comments.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * indexOf matches by equals and only the first match goes; an unknown comment is ignored. Rows
     * after index shift down without being rebound.
     */
    public void removeItem(CommentData comment) {
        int index = comments.indexOf(comment);
        if (index >= 0) {
            comments.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int padding = DensityUtils.dp2px(12f);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(padding, padding, padding, padding);
        // Each card is 260dp wide, so several sit side by side; its height wraps the content.
        card.setLayoutParams(new RecyclerView.LayoutParams(DensityUtils.dp2px(260f), ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView nick = new TextView(context);
        nick.setTextColor(Color.parseColor("#999999"));
        card.addView(nick);
        TextView content = new TextView(context);
        content.setTextColor(Color.parseColor("#101010"));
        content.setMaxLines(3);
        card.addView(content);
        LinearLayout actions = new LinearLayout(context);
        TextView support = new TextView(context);
        // Weight 1 on the like count pushes the reply and delete icons to the end of the row.
        actions.addView(support, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView reply = new ImageView(context);
        reply.setImageResource(android.R.drawable.sym_action_chat);
        actions.addView(reply);
        ImageView delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_menu_delete);
        actions.addView(delete);
        card.addView(actions);
        return new BaseHolder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        CommentData comment = comments.get(position);
        // Child order from onCreateViewHolder: card 0 nick, 1 content, 2 actions; actions 0 likes,
        // 1 reply, 2 delete. Any layout change must keep these indexes in step.
        LinearLayout card = (LinearLayout) holder.itemView;
        LinearLayout actions = (LinearLayout) card.getChildAt(2);
        ((TextView) card.getChildAt(0)).setText(comment.NickName);
        ((TextView) card.getChildAt(1)).setText(comment.Content);
        TextView support = (TextView) actions.getChildAt(0);
        support.setText(String.valueOf(comment.SupportNum));
        // A comment the user already liked shows its count in red, others in grey.
        support.setTextColor(Color.parseColor(comment.HasSupport ? "#ff2122" : "#999999"));
        // The delete icon shows only on the user's own comments (IsMine) and is GONE, taking no
        // space, on the rest.
        actions.getChildAt(2).setVisibility(comment.IsMine ? View.VISIBLE : View.GONE);
        // Without a listener no click handler is set, so taps do nothing.
        if (commentListener == null) {
            return;
        }
        // getAdapterPosition is used because removeItem shifts rows without rebinding; it can be
        // NO_POSITION (-1) while the holder is being removed.
        card.getChildAt(1).setOnClickListener(v -> commentListener.onContentClick(holder, comment, holder.getAdapterPosition()));
        support.setOnClickListener(v -> commentListener.onSupportClick(holder, comment, holder.getAdapterPosition()));
        actions.getChildAt(1).setOnClickListener(v -> commentListener.onReplyClick(holder, comment, holder.getAdapterPosition()));
        actions.getChildAt(2).setOnClickListener(v -> commentListener.onDeleteClick(holder, comment, holder.getAdapterPosition()));
    }
}
