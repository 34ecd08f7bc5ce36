/*
 * Runs a five-star rating dialog. Picking 4 or 5 stars shows praise mode: tapping send opens a
 * link (the bonus action, or the share URL) and submits the score. Picking 1 to 3 shows feedback
 * mode, with selectable tags and a comment box; send needs at least one tag or some text. The
 * constructor creates ScoreViews, bindViews finds the widgets and wires listeners, and bindData
 * resets the dialog to the no-star state. Tag ids picked by the user live in tagsClickedIdSet, so
 * they survive tag pages reloaded through loadPage. Network callbacks hold the dialog only weakly,
 * and release nulls the views so later callbacks find nothing to update.
 */
package com.tormelin.score;

import request.RequestBuilder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tormelin.analytics.AnalyticsEvents;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.score.EvaluateTag;
import com.tormelin.beandata.score.Response_10008;
import com.tormelin.beandata.score.Response_100081;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.view.SeekBarHelper;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.SimpleHGapItemDecorator;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.common.ViewHelper;
import com.tormelin.common.view.ViewAnimHelper;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.CommonUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.extend.HttpHelper;
import com.tormelin.extend.HttpCallback;
import com.tormelin.frame.inflate.DialogViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Dialog body for the rating flow, typed on the Response_10008 payload that the base class keeps
 * in the inherited data field. It is also the click listener for the content, skip and send views.
 */
public class AppScoreDialogViewHolder extends DialogViewHolder<Response_10008> implements View.OnClickListener
{
    /**
     * Created in the constructor, bound in bindViews and set to null in release. Almost every
     * method checks it for null first, so calls after release do nothing.
     */
    private ScoreViews views;
    /**
     * Used to open the share URL when there is no bonus action, and as the Context for formatting
     * the bonus text.
     */
    private FragmentActivity activity;

    public AppScoreDialogViewHolder(FragmentActivity context)
    {
        super(context, R.layout.layout_app_score);

        this.activity = context;
        // createViews is protected and called from the constructor, so an override runs before any
        // subclass field initializers.
        this.views = createViews();
    }

    /**
     * Sends the rating. The star, optional comment and optional tag ids become URL parameters.
     * With forSkip the dialog closes on any reply or error. Otherwise it closes only when
     * StatusCode is 10000, and any non-empty Description is shown as a toast whether or not the
     * request succeeded.
     */
    private void submitScore(int star, List<EvaluateTag> tagClickList, String content, final boolean forSkip)
    {
        // 提交评分
        RequestBuilder builder = new RequestBuilder();
        builder.put("score", star);
        // A null comment is left out. An empty comment from the feedback path is non-null, so it
        // is still sent as an empty value.
        if (content != null)
            builder.put("content", content);

        // Tag ids are joined with commas and no trailing separator. For tags with ids 3, 7 and 9
        // the loop builds "3,7,9". A null or empty list sends no tagIds parameter.
        if (tagClickList != null && tagClickList.size() > 0)
        {
            StringBuilder tagIds = new StringBuilder();
            int size = tagClickList.size();
            for (int i = 0; i < size; i++)
            {
                tagIds.append(tagClickList.get(i).id);
                if (i < size - 1)
                {
                    tagIds.append(",");
                }
            }
            builder.put("tagIds", tagIds.toString());
        }

        String param = builder.buildUrl(10009);

        // The weak reference keeps a pending request from holding the dialog in memory. Once the
        // holder is collected, both callbacks return without acting.
        final WeakReference<AppScoreDialogViewHolder> holderRef = new WeakReference<>(this);
        HttpHelper.Companion.getInstance()
                .newBuilder()
                .setResponseClass(Void.class)
                .setForceRefresh(true)
                .setRequestCode(10009)
                .setUrl(param)
                .setCallback(new HttpCallback<BaseData<Void>>()
                {
                    @Override
                    public void onPulled(BaseData<Void> ndData)
                    {
                        AppScoreDialogViewHolder holder = holderRef.get();
                        if (holder == null)
                            return;

                        // A skip closes the dialog before the payload is looked at, so even a null
                        // reply closes it.
                        if (forSkip)
                        {
                            holder.dismiss();
                            return;
                        }

                        if (ndData == null)
                            return;

                        // StatusCode 10000 is the only reply that closes the dialog after send.
                        // Any other status leaves it open so the user can try again.
                        if (ndData.StatusCode == 10000)
                        {
                            holder.dismiss();
                        }
                        if (!StringUtil.isEmpty(ndData.Description))
                            ToastUtil.showToast(ndData.Description);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable error)
                    {
                        AppScoreDialogViewHolder holder = holderRef.get();
                        if (holder == null)
                            return;

                        // A failed send leaves the dialog open and shows nothing. Only a skip is
                        // closed on error.
                        if (forSkip)
                        {
                            holder.dismiss();
                            return;
                        }
                    }
                }).request();
    }

    /**
     * Fills the tag cloud and restores the selection. A null or empty list hides the tag
     * RecyclerView. The first tag's refresh icon is shown only when the inherited data says
     * hasRefresh. This method reads the inherited data field, not a parameter, and returns early
     * while it is null.
     */
    private void bindTags(List<EvaluateTag> tags)
    {
        if (data == null)
            return;

        ScoreViews viewHolder = getViews();
        if (viewHolder == null)
            return;

        boolean show = tags != null && tags.size() > 0;

        ScoreViews.getTagList(viewHolder).setVisibility( show ? View.VISIBLE : View.GONE );

        if (show)
        {
            ScoreViews.getTagAdapter(viewHolder).setShowRefresh(data.hasRefresh);

            ArrayList<EvaluateTag> tagClicks = new ArrayList<>();

            // The new list is set before the selection is rebuilt, so the selected items are
            // objects from this list. Tags from a reloaded page are matched by id through
            // tagsClickedIdSet rather than by object identity.
            ScoreViews.getTagAdapter(viewHolder).setDataList(tags);
            for (EvaluateTag tag : tags)
            {
                // 选中的重新选中
                if (tagsClickedIdSet.contains(tag.id))
                {
                    tagClicks.add(tag);
                }
            }

            ScoreViews.getTagAdapter(viewHolder).setSelectedItems(tagClicks);
        }
    }

    private ScoreViews getViews()
    {
        return views;
    }

    /**
     * Handles the send button. With no star chosen it does nothing. For 4 or 5 stars it opens the
     * bonus action, or the share URL, and then submits only the score. For 1 to 3 stars it submits
     * the chosen tags and the comment, but returns silently if both are empty. For example, 2
     * stars with no tags and blank text sends nothing. refreshSubmitState gives the button a
     * disabled look in that same case.
     */
    private void onSendClicked()
    {
        ScoreViews viewHolder = getViews();
        if (viewHolder == null)
            return;

        List<Integer> selectedStars = viewHolder.starAdapter.getSelectedItems();
        if (selectedStars.size() == 0)
            return;

        // The star adapter's selection holds one value, set through setSelectItem in the star
        // click listener. Its first element is the chosen star, 1 to 5.
        int star = selectedStars.get(0);

        boolean forSkip = false;
        List<EvaluateTag> tags = null;
        String content = null;

        if (data == null)
            return;

        // The link opens right away, before the request is made, and the score is submitted
        // whatever the link does.
        if (star >= 4)
        {
            if (data.extraBonus != null) {
                ActionRouter.openUrlFromView(ScoreViews.getRootView(viewHolder), data.extraBonus.ndaction);
            } else  {
                CommonUtils.openUrl(activity, activity.getString(R.string.share_base_url));
            }
        }
        // 差评
        else 
        {
            tags = ScoreViews.getTagAdapter(viewHolder).getSelectedItems();
            content = ScoreViews.getCommentEdit(viewHolder).getText().toString();
            if (tags.size() == 0 && StringUtil.isEmpty(content))
                return;
        }



        submitScore(star, tags, content, forSkip);
    }

    /**
     * Handles skip. Without data or without a chosen star, the dialog just closes and no request
     * is made. Otherwise the current choice is submitted with forSkip set, so the dialog closes
     * however the request ends. For 1 to 3 stars the currently selected tags and comment go with
     * it, even when both are empty.
     */
    private void onSkipClicked()
    {
        ScoreViews viewHolder = getViews();
        if (viewHolder == null)
            return;

        if (data == null)
        {
            dismiss();
            return;
        }

        List<Integer> selectedStars = viewHolder.starAdapter.getSelectedItems();
        if (selectedStars.size() == 0)
        {
            dismiss();
            return;
        }

        int star = selectedStars.get(0);

        List<EvaluateTag> tags = null;
        String content = null;
        boolean forSkip = true;
        if (data.extraBonus != null)
        {
            StringUtil.isEmpty(data.extraBonus.btnStr);
        }

        if ( star >= 4 )
        {

        }
        else
        {
            tags = ScoreViews.getTagAdapter(viewHolder).getSelectedItems();
            content = ScoreViews.getCommentEdit(viewHolder).getText().toString();
        }

        submitScore(star, tags, content, forSkip);
    }

    /**
     * The catch covers calls after release. getViews is then null, and reading commentEdit through
     * the static accessor throws a NullPointerException, which is printed and swallowed.
     */
    private void hideKeyboard()
    {
        try
        {
            EditText commentEdit = ScoreViews.getCommentEdit(getViews());
            BitmapUtil.hideSoftInput(commentEdit);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks for another page of tags for the refresh icon. With no earlier page it sends only
     * data.index. After a page has loaded it asks for the next one. For example, a last page with
     * pageIndex 2 and pageSize 10 gives pi=3 and ps=10. pageResponse changes only when
     * applyPageData succeeds, so a failed request asks for the same page next time.
     */
    private void loadPage()
    {
        if (data == null)
            return;

        ScoreViews viewHolder = getViews();
        if (viewHolder == null)
            return;

        RequestBuilder builder = new RequestBuilder();

        Response_100081 last = pageResponse;
        if (last == null)
        {
            builder.put("index", data.index);
        }
        else
        {
            builder.put("index", last.index);
            builder.put("pi", last.pageinfo.pageIndex + 1);
            builder.put("ps", last.pageinfo.pageSize);
        }

        String param = builder.buildUrl(100081);

        final WeakReference<AppScoreDialogViewHolder> holderRef = new WeakReference<>(this);

        HttpHelper.Companion.getInstance()
                .newBuilder()
                .setResponseClass(Response_100081.class)
                .setRequestCode(100081)
                .setUrl(param)
                .setForceRefresh(true)
                .setCallback(new HttpCallback<BaseData<Response_100081>>()
                {
                    @Override
                    public void onPulled(BaseData<Response_100081> ndData)
                    {
                        // The reply is checked before the weak reference is read, so an empty
                        // reply leaves a live dialog untouched.
                        if (ndData == null || ndData.get() == null)
                            return;

                        AppScoreDialogViewHolder holder = holderRef.get();
                        if (holder == null)
                            return;

                        // On success the page replaces the tag list and the method returns before
                        // the toast. Any other status only shows Description.
                        if (ndData.StatusCode == 10000)
                        {
                            holder.applyPageData(ndData.get());
                            return;
                        }
                        ToastUtil.showToast(ndData.Description);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable error)
                    {

                    }
                }).request();
    }

    /**
     * Draws the five rating stars as plain ImageViews. An item is drawn off when nothing is
     * selected or its value is above the selected star. With 3 selected, stars 1 to 3 use the
     * active image and 4 and 5 the off image. The day flag picks between the day and night image
     * sets.
     */
    public static class StarAdapter extends AbsRecycleViewAdapter<Integer, StarAdapter.ViewHolder>
    {
        private boolean dayMode;

        public StarAdapter(Context context)
        {
            super(context);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            super.onBindViewHolder(holder, position);

            Integer star = getItem(position);
            List<Integer> selectedStars = getSelectedItems();

            boolean isOff = (selectedStars.size() == 0 || star > selectedStars.get(0));
            ((ImageView)holder.itemView).setImageResource(isOff ? (dayMode ? R.drawable.star_on_day : R.drawable.star_on_night) : (dayMode ? R.drawable.star_active_day : R.drawable.star_active_night));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            Context context = parent.getContext();
            ImageView imageView = new ImageView(context);
            // Each star is a fixed 36 by 34 dp image. The gaps between stars come from the item
            // decoration added in ScoreViews.bind.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(BitmapUtil.dip2px(36), BitmapUtil.dip2px(34.f)));
            return new ViewHolder(imageView);
        }

        /**
         * Item binding happens in the adapter's onBindViewHolder, which sets the star image, so
         * this holder's bindItem has no work to do.
         */
        public class ViewHolder extends AbsRecycleViewHolder<Integer>
        {
            public ViewHolder(View itemView)
            {
                super(itemView);
            }

            @Override
            public void bindItem(Integer data, int position)
            {

            }
        }

        /**
         * Read only when stars are bound. Items already on screen keep their image until
         * notifyDataSetChanged, which the star click listener calls, rebinds them.
         */
        public void setDayMode(boolean dayNightWork)
        {
            this.dayMode = dayNightWork;
        }
    }

    /**
     * Shows the feedback tags as pills. Only the pill at position 0 can show a refresh icon, which
     * triggers tagClickListener (loadPage, set in bindViews). The day flag and the refresh flag
     * are stored here, and the static TextViewHolder reads them through the static accessors.
     */
    public static class TagAdapter extends AbsRecycleViewAdapter<EvaluateTag, TagAdapter.TextViewHolder>
    {
        private boolean showRefresh = false;
        private boolean dayMode;
        private View.OnClickListener tagClickListener;

        public TagAdapter(Context context)
        {
            super(context);

        }

        static boolean isDayMode(TagAdapter adapter)
        {
            return adapter.dayMode;
        }

        static boolean isShowRefresh(TagAdapter adapter)
        {
            return adapter.showRefresh;
        }

        @Override
        public void onBindViewHolder(TextViewHolder holder, int position)
        {
            super.onBindViewHolder(holder, position);
        }

        @NonNull
        @Override
        public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // Inflating without a parent leaves the item with no layout params. RecyclerView then
            // uses the layout manager's generateDefaultLayoutParams, which ScoreViews.bind sets to
            // WRAP_CONTENT in both directions.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_app_score_tag, null);
            TextViewHolder holder = new TextViewHolder(view, this);
            // The listener and the day mode are read only when a holder is created.
            // setTagClickListener and setDayMode must therefore run before the first items are
            // laid out, or those holders keep the earlier values.
            holder.refreshIcon.setOnClickListener(tagClickListener);
            ViewHelper.applyDayMode(holder.itemView, dayMode);

            return holder;
        }

        public static abstract class ViewHolder extends AbsRecycleViewHolder<EvaluateTag>
        {
            public ViewHolder(View itemView)
            {
                super(itemView);
            }
        }

        public static class TextViewHolder extends TagAdapter.ViewHolder
        {
            private TagAdapter adapter;

            public TextView nameView;
            public ImageView refreshIcon;

            public TextViewHolder(View itemView, TagAdapter adapter)
            {
                super(itemView);
                this.adapter = adapter;

                Context context = itemView.getContext();


                nameView = itemView.findViewById(R.id.tag_name);
                refreshIcon = itemView.findViewById(R.id.icon_refresh);

                boolean dayMode = isDayMode(adapter);
                // Both backgrounds use a 1 dp stroke and 4 dp corners, with colors chosen by the
                // adapter's day flag when the holder is built. The normal state has no fill color.
                // The clicked state adds a tinted fill and a red stroke. bindItem sets the
                // selected state on nameView for each item.
                GradientDrawable normalDrawable = DrawableUtils.createStrokeDrawable(context, 0, Color.parseColor(dayMode ? "#ededed" : "#4d4d4d"), DensityUtils.dp2px(1), DensityUtils.dp2px(4));
                GradientDrawable clickDrawable = DrawableUtils.createStrokeDrawable(context, Color.parseColor(dayMode ? "#fff4f4" : "#333333"), Color.parseColor( dayMode ? "#ff2122" : "#d22a2a"), DensityUtils.dp2px(1), DensityUtils.dp2px(4));
                Drawable stateListDrawable = DrawableUtils.createSelectorDrawable(normalDrawable, clickDrawable);
                nameView.setBackground(stateListDrawable);
            }


            @Override
            public void bindItem(EvaluateTag evaluateTagList, int position)
            {
                nameView.setText(evaluateTagList.name);

                // Even with showRefresh on, only the first position shows the icon. Every other
                // pill hides it.
                boolean showRefresh = position == 0 && isShowRefresh(adapter);
                refreshIcon.setVisibility( showRefresh ? View.VISIBLE : View.GONE );
                boolean dayMode = isDayMode(adapter);

                refreshIcon.setImageResource(dayMode ? R.drawable.icon_refresh_day : R.drawable.icon_refresh_night);

                // Selection comes from the base adapter's selected items, which toggleSelect
                // changes in the tag click listener. The same flag drives the background state and
                // the text color, which differs for day and night.
                boolean selected = adapter.isSelected(evaluateTagList);
                nameView.setSelected(selected);
                nameView.setTextColor( Color.parseColor( dayMode  ? (selected ? "#ff2122" : "#999999") : (selected ? "#d22a2a" : "#61ffffff")));

                // Attaches analytics tracking data for this tag, keyed by the tag id, to the view
                // under the style_click_track_position tag key.
                nameView.setTag(R.id.style_click_track_position, AnalyticsEvents.buildTrackData(70070400L, "type", String.valueOf(evaluateTagList.id)));
            }
        }

        public void setDayMode(boolean dayNightWork)
        {
            this.dayMode = dayNightWork;
        }

        public void setTagClickListener(View.OnClickListener tagClickListener)
        {
            this.tagClickListener = tagClickListener;
        }

        public void setShowRefresh(boolean show)
        {
            showRefresh = show;
        }
    }

    /**
     * When false, the send button and the bonus text always use day styling, whatever the reader
     * setting is. When true, they follow ReadSettings.isDayMode. It is read again on every
     * refreshSubmitState and updateScoreView call.
     */
    private boolean dayNightMode = false;


    // 标签云 选中id
    private HashSet<Long> tagsClickedIdSet = new HashSet<>();

    /**
     * Adds a one-shot idle handler: queueIdle returns false, so the queue drops the handler after
     * one call. Looper.myQueue needs the calling thread to have a Looper, such as the main thread.
     * The handler holds the dialog only weakly.
     */
    private void postIdleUpdate()
    {
        // 空闲时读取选中的星级
        final WeakReference<AppScoreDialogViewHolder> holderRef = new WeakReference<>(this);

        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
        {
            @Override
            public boolean queueIdle()
            {
                AppScoreDialogViewHolder holder = holderRef.get();
                if (holder != null)
                    holder.checkSelectedStar();

                // 从消息队列删除这个IdleHandler，否则每次空闲都会回调
                return false;
            }
        });
    }

    // 读取选中的星级
    private void checkSelectedStar()
    {
        ScoreViews viewHolder = getViews();
        if (viewHolder == null)
            return;

        List<Integer> selectedStars = viewHolder.starAdapter.getSelectedItems();
        if (selectedStars.size() == 0)
            return;

        int star = selectedStars.get(0);
    }

    // 刷新提交按钮状态
    private void refreshSubmitState()
    {
        ScoreViews viewHolder = getViews();
        if (viewHolder == null)
            return;

        List<Integer> selectedStars = viewHolder.starAdapter.getSelectedItems();
        if (selectedStars.size() == 0)
            return;

        int star = selectedStars.get(0);

        // The reader setting is used only when dayNightMode is on. Otherwise the literal true
        // forces the day look.
        boolean dayNight = ReadSettings.getInstance().isDayMode();
        if (star >= 4)
        {
            if (dayNightMode)
            {
                SeekBarHelper.applyButtonStyle(ScoreViews.getSendButton(viewHolder), dayNight, BitmapUtil.dip2px(20));
            }
            else
            {
                SeekBarHelper.applyButtonStyle(ScoreViews.getSendButton(viewHolder), true, BitmapUtil.dip2px(20));
            }
        }
        else
        {
            List<EvaluateTag> tags = ScoreViews.getTagAdapter(viewHolder).getSelectedItems();
            String content = ScoreViews.getCommentEdit(viewHolder).getText().toString();
            if (tags.size() == 0 && StringUtil.isEmpty(content))
            {
                ScoreViews.getSendButton(viewHolder).setBackgroundResource(R.drawable.shape_cecece_y20);
                if (dayNightMode && !dayNight) {
                    ScoreViews.getSendButton(viewHolder).setTextColor(Color.parseColor("#61ffffff"));
                    ScoreViews.getSendButton(viewHolder).setBackgroundResource(R.drawable.shape_505050_y20);
                }
            }
            else
            {
                if (dayNightMode)
                {
                    SeekBarHelper.applyButtonStyle(ScoreViews.getSendButton(viewHolder), dayNight, BitmapUtil.dip2px(20));
                }
                else
                {
                    SeekBarHelper.applyButtonStyle(ScoreViews.getSendButton(viewHolder), true, BitmapUtil.dip2px(20));
                }
            }
        }

        // 输入框提示
        boolean showEditHint = star < 4 && StringUtil.isEmptyText(ScoreViews.getCommentEdit(viewHolder).getText());
        // For example, 2 stars and the comment "slow" hide the hint. 2 stars and an empty box show
        // it. 4 or 5 stars always hide it.
        ScoreViews.getEditHint(viewHolder).setVisibility( showEditHint ? View.VISIBLE : View.GONE );
    }

    /**
     * The last tag page loaded without error. It stays null until the first refresh, which makes
     * loadPage use data.index alone.
     */
    private Response_100081 pageResponse;

    /**
     * Applies a tag page. The page is stored only after the views check, so a released dialog
     * never moves paging forward. Tags are rebound with the selection restored by id, then the
     * submit button is restyled because the selection may have changed.
     */
    private void applyPageData(Response_100081 pageData)
    {
        if (pageData == null)
            return;

        ScoreViews viewHolder = getViews();
        if (viewHolder == null)
            return;

        this.pageResponse = pageData;

        bindTags(pageData.tagList);

        postIdleUpdate();
        refreshSubmitState();
    }

    /**
     * Rebuilds the title, subtitle, buttons and section visibility for a star value. The texts are
     * first reset to their defaults. The do-while(false) block lets an out-of-range star break
     * straight to the visibility step with every flag false. Star 0, used by bindData, therefore
     * shows only the default title and subtitle, with the send button hidden. lastStar is only
     * checked for being above 0.
     */
    private void updateScoreView(int star, int lastStar)
    {
        ScoreViews viewHolder = getViews();
        if (viewHolder == null)
            return;

        ScoreViews.getTitleView(viewHolder).setText(R.string.fivestar_score_title);
        ScoreViews.getSubtitleView(viewHolder).setText(R.string.fivestar_score_star_info);
        // Starts from the default subtitle, so it is kept for star 0 and for praise mode without
        // extraBonus.
        String subTitle = ResourceUtil.getString(R.string.fivestar_score_star_info);
        ScoreViews.getSendButton(viewHolder).setText(R.string.fivestar_score_praise_button);

        // 评论框可见性
        boolean isCommentEditVisible = false;
        // 标签云可见性
        boolean isTagListVisible = false;
        // 输入提示可见性
        boolean isEditHintVisible = false;
        // 奖励可见性
        boolean isBonusVisible = false;
        // 发送按钮可见性
        boolean isSendVisible = false;
        do
        {
            if (star > 5 || star < 1)
                break;

            isSendVisible = true;

            if (lastStar > 0 && data != null)
            {
                if (data.extraBonus != null) {
                    StringUtil.isEmpty(data.extraBonus.btnStr);
                }
            }

            // 去评论
            if (star >= 4)
            {
                // 隐藏键盘
                hideKeyboard();

                ScoreViews.getTitleView(viewHolder).setText(R.string.fivestar_score_praise);
                subTitle = ResourceUtil.getString(R.string.fivestar_score_praise_subtitle);

                if (data != null)
                {
                    boolean canBonus = false;

                    // canBonus equals hasButtonText, so only a non-empty btnStr changes the button
                    // text. The bonus view also needs coinsStr. For example, a btnStr with an
                    // empty coinsStr relabels the send button but keeps the bonus view hidden.
                    boolean hasButtonText = data.extraBonus != null && !StringUtil.isEmpty(data.extraBonus.btnStr);
                    canBonus |= hasButtonText;

                    boolean hasCoinsText = data.extraBonus != null && !StringUtil.isEmpty(data.extraBonus.coinsStr);

                    boolean canClickBonus = canBonus && hasCoinsText;
                    isBonusVisible = canClickBonus;
                    isSendVisible = true;

                    if (canBonus)
                    {
                        if (hasButtonText)
                        {
                            ScoreViews.getSendButton(viewHolder).setText(data.extraBonus.btnStr);
                        }

                        if (canClickBonus)
                        {
                            CharSequence text = SeekBarHelper.formatText(activity, data.extraBonus.coinsStr, 0, 0f, false, true);
                            ScoreViews.getBonusButton(viewHolder).setText(text);
                            ScoreViews.getBonusButton(viewHolder).setTextColor(Color.parseColor("#8e5800"));
                            // The night text is formatted with the same arguments as the day text.
                            // In night mode only the color changes.
                            if (dayNightMode && !ReadSettings.getInstance().isDayMode()) {
                                CharSequence nightText = SeekBarHelper.formatText(activity, data.extraBonus.coinsStr, 0, 0f, false, true);
                                ScoreViews.getBonusButton(viewHolder).setText(nightText);
                                ScoreViews.getBonusButton(viewHolder).setTextColor(Color.parseColor("#633e00"));
                            }
                        }
                        // Whenever btnStr is present, the subtitle becomes tips. If tips is empty,
                        // the subtitle is hidden at the end of this method.
                        subTitle = data.extraBonus.tips;
                    }
                }

            }
            // 去建议
            else if (star > 0)
            {
                // Feedback mode shows the comment box, the tags and the hint. refreshSubmitState,
                // called after this method by the star listener, may hide the hint again when text
                // is already entered.
                postIdleUpdate();
                ScoreViews.getSendButton(viewHolder).setText(R.string.fivestar_score_bad_feedback);
                ScoreViews.getTitleView(viewHolder).setText(R.string.fivestar_score_bad);
                isCommentEditVisible = true;
                isTagListVisible = true;
                isEditHintVisible = true;
                isSendVisible = true;

            }
        }
        while (false);

        // 评论框可见
        if ( (isCommentEditVisible ? View.VISIBLE : View.GONE) != ScoreViews.getCommentEdit(viewHolder).getVisibility() )
        {
            ScoreViews.getCommentEdit(viewHolder).setVisibility( isCommentEditVisible ? View.VISIBLE : View.GONE);
        }

        if ((isTagListVisible ? View.VISIBLE : View.GONE) != ScoreViews.getTagList(viewHolder).getVisibility())
        {
            ScoreViews.getTagList(viewHolder).setVisibility(isTagListVisible ? View.VISIBLE : View.GONE);
        }

        if ((isEditHintVisible ? View.VISIBLE : View.GONE)  != ScoreViews.getEditHint(viewHolder).getVisibility())
        {
            ScoreViews.getEditHint(viewHolder).setVisibility(isEditHintVisible ? View.VISIBLE : View.GONE);
        }

        // 领取奖励
        if ((isBonusVisible ? View.VISIBLE : View.GONE)  != ScoreViews.getBonusButton(viewHolder).getVisibility())
        {
            ScoreViews.getBonusButton(viewHolder).setVisibility( isBonusVisible ? View.VISIBLE : View.GONE );
        }

        if ((isSendVisible ? View.VISIBLE : View.GONE)  != ScoreViews.getSendButton(viewHolder).getVisibility())
        {
            ScoreViews.getSendButton(viewHolder).setVisibility(isSendVisible ? View.VISIBLE : View.GONE);
        }

        // 更新subTitle
        final boolean showSubTitle = !StringUtil.isEmpty(subTitle);
        ScoreViews.getSubtitleView(viewHolder).setVisibility( showSubTitle ? View.VISIBLE : View.GONE );
        if (showSubTitle)
            ScoreViews.getSubtitleView(viewHolder).setText(subTitle);
    }

    /**
     * Holds the dialog's widgets. Every field is null until bind runs. The static accessors read
     * fields straight from the holder they are given, so passing a null holder throws a
     * NullPointerException.
     */
    public static class ScoreViews implements AbsPopupWindow.ViewHolder
    {
        private View rootView;
        private View contentView;

        private TextView titleView;
        private TextView subtitleView;
        private RecyclerView starList;
        private TagAdapter tagAdapter;
        /**
         * Package-private, and read directly by the dialog class instead of through an accessor.
         */
        StarAdapter starAdapter;

        private View editHint;

        private EditText commentEdit;
        private RecyclerView tagList;

        private TextView bonusButton;
        private TextView sendButton;
        private View skipButton;

        public ScoreViews()
        {

        }


        @Override
        public void bind(View view)
        {
            contentView = view;
            Context context = view.getContext();

            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.sub_title);

            editHint = view.findViewById(R.id.group_edit_hint);
            commentEdit = view.findViewById(R.id.edit);

            tagList = view.findViewById(R.id.tags);
            tagAdapter = new TagAdapter(context);
            tagList.setAdapter(tagAdapter);

            // Two horizontal rows that scroll sideways. Tags fill the rows in a staggered way, and
            // the overridden default params let each pill keep its own wrapped width.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.HORIZONTAL)
            {
                @Override
                public LayoutParams generateDefaultLayoutParams()
                {
                    return new StaggeredGridLayoutManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
            };

            tagList.setLayoutManager(layoutManager);

            starList = view.findViewById(R.id.stars);
            starAdapter = new StarAdapter(context);
            // Items are the values 1 to 5, so an item's value is its star count and becomes the
            // selected value on click.
            starAdapter.setDataArray(new Integer[]{1, 2, 3, 4, 5});
            starList.setAdapter(starAdapter);
            LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            starList.setLayoutManager(manager);
            starList.addItemDecoration(new SimpleHGapItemDecorator(BitmapUtil.dip2px(23), 
                    BitmapUtil.dip2px(20), BitmapUtil.dip2px(24)));

            bonusButton = view.findViewById(R.id.bonus);
            skipButton = view.findViewById(R.id.skip);
            rootView = view.findViewById(R.id.root);

            sendButton = view.findViewById(R.id.send);
            // bind always applies the day look first. bindViews applies night styling afterwards
            // when dayNightMode is on and the reader is in night mode.
            applyDayNight(true);
        }

        /**
         * Rebuilds the backgrounds for the given mode and passes the flag to both adapters. The
         * adapters use it only on later holder creation or binding, so tag pills already created
         * keep their old colors.
         */
        public void applyDayNight(boolean isDayMode)
        {
            Context context = contentView.getContext();

            rootView.setBackground(DrawableUtils.createRoundDrawable(context, isDayMode ? Color.WHITE  : Color.parseColor("#3b3b3b"), BitmapUtil.dip2px(20)));

            float RND = BitmapUtil.dip2px(10);
            GradientDrawable bonusBackground = DrawableUtils.createGradientDrawable(context, new int[]{Color.parseColor(isDayMode ? "#ffe3b9" : "#b29f81"), Color.parseColor(isDayMode ? "#ffc684" : "#b28a5c")}, GradientDrawable.Orientation.TL_BR);
            // The eight values are x/y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left. With a 10 dp radius the first three corners are rounded
            // and bottom-left stays square.
            bonusBackground.setCornerRadii(new float[]{RND, RND, RND, RND, RND, RND, 0, 0});
            bonusButton.setBackground(bonusBackground);

             commentEdit.setBackground(DrawableUtils.createRoundDrawable(context, Color.parseColor(isDayMode ? "#fafafa" : "#333333"), BitmapUtil.dip2px(4)));

            int round = BitmapUtil.dip2px(20);


            SeekBarHelper.applyButtonStyle(sendButton, isDayMode, round);
            ViewHelper.applyDayMode(contentView, isDayMode);

            tagAdapter.setDayMode(isDayMode);
            starAdapter.setDayMode(isDayMode);


        }

        static TextView getTitleView(ScoreViews holder)
        {
            return holder.titleView;
        }
        static TextView getSubtitleView(ScoreViews holder)
        {
            return holder.subtitleView;
        }
        static EditText getCommentEdit(ScoreViews holder)
        {
            return holder.commentEdit;
        }
        static TagAdapter getTagAdapter(ScoreViews holder)
        {
            return holder.tagAdapter;
        }


        static View getRootView(ScoreViews holder)
        {
            return holder.rootView;
        }

        static View getEditHint(ScoreViews holder)
        {
            return holder.editHint;
        }

        static RecyclerView getTagList(ScoreViews holder)
        {
            return holder.tagList;
        }

        static TextView getBonusButton(ScoreViews holder)
        {
            return holder.bonusButton;
        }

        static TextView getSendButton(ScoreViews holder)
        {
            return holder.sendButton;
        }
        static View getSkipButton(ScoreViews holder)
        {
            return holder.skipButton;
        }
        static View getContentView2(ScoreViews holder)
        {
            return holder.contentView;
        }

    }

    /**
     * Skips work once released. Tags are bound from the payload, and then updateScoreView(0, 0)
     * hides the tag list and comment box again until a star is picked.
     */
    @Override
    protected void bindData(View view, Response_10008 data)
    {
        if (views == null)
            return;

        List<EvaluateTag> tagList = data == null ? null : data.tagList;

        bindTags(tagList);

        // 初始为未选星级
        updateScoreView(0, 0);
    }

    protected ScoreViews createViews()
    {
        return new ScoreViews();
    }

    /**
     * Must be set before bindViews to change the initial styling. Later changes still affect
     * refreshSubmitState and updateScoreView.
     */
    public void setDayNightMode(boolean dayNightWork)
    {
        this.dayNightMode = dayNightWork;
    }

    /**
     * Binds the widgets, applies night styling if asked to, and registers every listener. It must
     * run before star or tag interaction, since the listeners exist only after this.
     */
    @Override
    protected void bindViews(@NonNull View view) {
        if (views == null)
            return;

        views.bind(view);
        if (dayNightMode) {
            views.applyDayNight(ReadSettings.getInstance().isDayMode());
        }

        // 注册点击事件(隐藏键盘)
        ScoreViews.getContentView2(views).setOnTouchListener(new View.OnTouchListener() {
            // One Rect is reused for every touch event so no new object is made per event.
            Rect bounds = new Rect();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (views != null && ScoreViews.getRootView(views) != null) {
                    // The bounds use rootView's position in its parent, while the event
                    // coordinates are relative to contentView. The two match only when rootView is
                    // a direct child of contentView. A touch outside the card closes the keyboard.
                    bounds.set((int) ScoreViews.getRootView(views).getX(), (int) ScoreViews.getRootView(views).getY(), (int) (ScoreViews.getRootView(views).getX() + ScoreViews.getRootView(views).getWidth()), (int) (ScoreViews.getRootView(views).getY() + ScoreViews.getRootView(views).getHeight()));
                    if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                        hideKeyboard();
                    }
                }

                // Returning false leaves the event unconsumed, so click handling still runs.
                return false;
            }
        });

        ScoreViews.getContentView2(views).setOnClickListener(this);
        ScoreViews.getSendButton(views).setOnClickListener(this);
        ScoreViews.getSkipButton(views).setOnClickListener(this);

        views.starAdapter.setItemClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (views == null)
                    return;

                View RootView1 = ScoreViews.getRootView(views);
                if (RootView1 == null)
                    return;

                // The clicked star is read from the view tag. Anything that is not an Integer is
                // ignored.
                Object tag = v.getTag(R.id.style_click_wrap_data);
                if (!(tag instanceof Integer))
                    return;

                Integer selected = (Integer) tag;

                List<Integer> selectedStars = views.starAdapter.getSelectedItems();

                // 0 means no star was chosen before. Tapping the chosen star again returns early
                // and changes nothing.
                int oldSelected = selectedStars.size() == 0 ? 0 : selectedStars.get(0);

                if (oldSelected == selected)
                    return;

                views.starAdapter.setSelectItem(selected);
                // Every star's image depends on the selection, so the whole list is rebound rather
                // than one item.
                views.starAdapter.notifyDataSetChanged();

                // 更新评分控件
                updateScoreView(selected, oldSelected);

                // 更新提交按钮
                refreshSubmitState();
            }
        });

        views.tagAdapter.setItemClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Object tag = v.getTag(R.id.style_click_wrap_data);
                if (!(tag instanceof EvaluateTag))
                    return;

                EvaluateTag tagClick = (EvaluateTag) tag;

                List<EvaluateTag> selectedTags = views.tagAdapter.getSelectedItems();
                // The state is read before toggleSelect, so the id set follows the toggle: a tag
                // that was selected is removed, and any other tag is added.
                boolean isSelected = selectedTags.contains( tagClick );

                views.tagAdapter.toggleSelect(tagClick);

                if (isSelected)
                {
                    tagsClickedIdSet.remove(tagClick.id);
                }
                else
                {
                    tagsClickedIdSet.add(tagClick.id);
                }

                ViewAnimHelper.playLayoutAnim(ScoreViews.getTagList(views));

                // 更新提交按钮
                refreshSubmitState();
            }
        });

        views.tagAdapter.setTagClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });

        // 编辑框监听内容
        ScoreViews.getCommentEdit(views).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text edit restyles the send button and shows or hides the comment hint.
                refreshSubmitState();
            }
        });
        // 标签列表滚动停止时
        ScoreViews.getTagList(views).addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Schedules the idle check once the tag list stops scrolling.
                        postIdleUpdate();
                        break;
                }
            }
        });
    }

    @Override
    public void release()
    {
        super.release();

        // After this, callbacks still in flight find views null and stop, and hideKeyboard catches
        // the resulting NullPointerException.
        views = null;
    }

    @Override
    public void onClick(View v)
    {
        // Returns without acting when BitmapUtil.canClick, called with this view id and 800,
        // rejects the click.
        if (!BitmapUtil.canClick(v.getId(), 800))
            return;

        final int id = v.getId();

        if (id == R.id.content)
        {

        }
        else if (id == R.id.skip)
        {
            onSkipClicked();
        }
        else if (id == R.id.send)
        {
            onSendClicked();
        }
    }
}
