/*
 * Shows a full-width, frameless dialog that asks the user to rate the app with one to five stars.
 * For one to three stars it also asks for feedback tags or typed advice before posting the result.
 * setData must run before the view is built, because initView reads the stored response and mode
 * flag when it binds ScoreViews, wires every listener, fills the tag list and resets the UI to the
 * no-star state. Star clicks drive updateScoreUi and updateButtons, tag clicks keep selectedTagIds
 * in step so selections survive tag pages loaded by fetchTagPage, and both send and skip end in
 * submitScore, whose async callback may dismiss the dialog.
 */
package com.tormelin.score;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tormelin.analytics.TrackUtils;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.score.AppEvaluateExtraBonus;
import com.tormelin.beandata.score.EvaluateTag;
import com.tormelin.beandata.score.Response_10008;
import com.tormelin.beandata.score.Response_100081;
import com.tormelin.bookread.R;
import com.tormelin.bookread.common.view.ShapeUtils;
import com.tormelin.bookread.text.readfile.SimpleHGapItemDecorator;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.common.SkinUtils;
import com.tormelin.common.view.ViewEffects;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResUtils;
import com.tormelin.commonlib.common.ViewBinder;
import com.tormelin.commonlib.dialog.BaseDialogFragment;
import com.tormelin.commonlib.net.NetParams;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.UrlUtils;
import com.tormelin.extend.PullCallback;
import com.tormelin.extend.DataRequest;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as its own click listener for the content area and the send and skip buttons, with onClick
 * routing each id to its handler.
 */
public class AppScorePopupWindow extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Response passed in through setData. It supplies the initial tags, the index for the first
     * tag page, the hasRefresh flag and extraBonus; while it is null, send does nothing and skip
     * only dismisses.
     */
    private Response_10008 scoreResponse;
    /**
     * Last tag page applied. Once set, fetchTagPage asks for the page after it instead of starting
     * again from scoreResponse.index.
     */
    private Response_100081 pageResponse;
    /**
     * Set to null in onDestroyView, so every method that goes through getViews returns early once
     * the view is gone.
     */
    private ScoreViews views;
    /**
     * When false, the theme stays at day and button styles are forced to the day look; when true,
     * ReadSettings decides the mode at each use.
     */
    private boolean dayNightMode = false;
    /**
     * Ids of chosen tags, kept apart from the adapter so a tag picked on one page is selected
     * again if a later page contains the same id.
     */
    private HashSet<Long> selectedTagIds = new HashSet<>();
    boolean scoreSubmitted = false;

    public AppScorePopupWindow() {
        // Together with setCanceledOnTouchOutside(false) in onCreateDialog, outside taps do not
        // close the dialog; ScoreViews is created here because initView returns early when views
        // is null.
        setCancelOutside(false);
        views = new ScoreViews();
    }

    /**
     * Posts the score with optional content and tag ids. When isCancel is set (skip path), the
     * dialog closes after any response or error. Otherwise it closes only when StatusCode is
     * 10000, and any non-empty Description is shown as a toast.
     */
    private void submitScore(int score, List<EvaluateTag> tags, String content, boolean isCancel) {
        NetParams params = new NetParams();
        params.put("score", score);

        // The four and five star paths pass null content, so only the score, plus tags when given,
        // is sent.
        if (content != null) {
            params.put("content", content);
        }

        // An empty tag list adds no tagIds parameter at all, the same as null.
        if (tags != null && tags.size() > 0) {
            StringBuilder builder = new StringBuilder();
            int size = tags.size();
            for (int i = 0; i < size; i++) {
                EvaluateTag tag = tags.get(i);

                builder.append(tag.id);

                // Commas go only between entries: tags with ids 3, 7 and 12 produce "3,7,12", with
                // no trailing comma.
                if (i < size - 1)
                    builder.append(",");
            }

            params.put("tagIds", builder.toString());
        }

        // The same code, 10009, is passed to buildUrl and to setRequestCode below.
        String url = params.buildUrl(10009);

        // The callback holds only a weak reference, so a pending request does not keep the
        // fragment alive; each callback stops if it has been collected.
        final WeakReference<AppScorePopupWindow> weakSelf = new WeakReference<>(this);

        DataRequest
                .Companion.getInstance()
                .newRequest()
                .setResultClass(Void.class)
                .setAsync(true)
                .setRequestCode(10009)
                .setUrl(url)
                .setCallback(new PullCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        AppScorePopupWindow window = weakSelf.get();
                        if (window == null)
                            return;

                        if (isCancel) {
                            window.dismiss();
                        } else {
                            // On the send path a null response leaves the dialog open and shows
                            // nothing.
                            if (ndData == null) {
                                return;
                            }

                            if (ndData.StatusCode == 10000) {
                                window.dismiss();
                            }

                            // The toast is shown whatever the status code, so a rejected send
                            // leaves the dialog open with the server's message.
                            if (!com.tormelin.bookread.lib.util.StringUtils.isEmpty(ndData.Description)) {
                                ToastUtils.show(ndData.Description);
                            }

                        }
                    }

                    @Override
                    public void onError(int resultCode, @Nullable Throwable errorInfo) {
                        AppScorePopupWindow window = weakSelf.get();
                        if (window == null)
                            return;

                        // On the send path an error leaves the dialog open, so the user can press
                        // send again.
                        if (isCancel) {
                            window.dismiss();
                        }

                    }
                })
                .request();
    }

    /**
     * Hides the tag list when there are no tags, returning before the adapter is touched.
     * Otherwise it loads the tags and rebuilds the adapter's selection from selectedTagIds.
     */
    private void bindTags(List<EvaluateTag> tags) {
        ScoreViews vh = getViews();
        if (vh == null)
            return;

        boolean visible = tags != null && tags.size() > 0;

        int visibility = !visible ? View.GONE : View.VISIBLE;

        vh.tagsList.setVisibility(visibility);

        if (!visible)
            return;

        // The refresh flag always comes from scoreResponse, even when the tags come from a later
        // page. Callers reach this line only with scoreResponse set.
        vh.tagAdapter.setShowRefresh(scoreResponse.hasRefresh);

        // rebind tags
        List<EvaluateTag> selectedTags = new ArrayList<EvaluateTag>();
        vh.tagAdapter.setDataList(tags);
        for (EvaluateTag evaluateTag : tags) {
            if (selectedTagIds.contains(evaluateTag.id)) {
                selectedTags.add(evaluateTag);
            }
        }
        vh.tagAdapter.setSelectedItems(selectedTags);
    }

    /**
     * The first selected star is the score. With no star, no response, or a low score with neither
     * tags nor text, the click does nothing, matching the grey button that updateButtons shows.
     */
    private void onSendClicked() {
        ScoreViews vh = getViews();
        if (vh == null)
            return;

        List<Integer> selectedScores = vh.starAdapter.getSelectedItems();
        if (selectedScores.size() == 0)
            return;

        int star = selectedScores.get(0);

        if (scoreResponse == null)
            return;

        List<EvaluateTag> tags = null;
        String content = null;

        // 1 - 3
        if (star < 4) {
            tags = vh.tagAdapter.getSelectedItems();
            content = vh.editInput.getText().toString();

            // 标签和意见都没选
            if (tags.size() == 0 && com.tormelin.bookread.lib.util.StringUtils.isEmpty(content)) {
                return;
            }

            submitScore(star, tags, content, false);
        } else {
            // 4 - 5
            if (scoreResponse.extraBonus != null) {
                com.tormelin.commonlib.common.ActionUtils.execute(vh.rootLayout, scoreResponse.extraBonus.ndaction);
            } else {
                //默认执行分享操作
                UrlUtils.openUrl(getActivity(), getString(R.string.share_base_url));
            }

            submitScore(star, tags, content, false);
        }
    }

    /**
     * Skip posts with isCancel set, so the dialog closes once the request finishes either way.
     * With no response or no star chosen, it closes at once without a request.
     */
    private void onSkipClicked() {
        ScoreViews vh = getViews();
        if (vh == null)
            return;

        if (scoreResponse == null) {
            dismiss();
            return;
        }

        List<Integer> selectedScores = vh.starAdapter.getSelectedItems();
        if (selectedScores.size() == 0) {
            dismiss();
            return;
        }

        int star = selectedScores.get(0);

        AppEvaluateExtraBonus extraBonus = scoreResponse.extraBonus;
        if (extraBonus != null) {
            com.tormelin.bookread.lib.util.StringUtils.isEmpty(extraBonus.btnStr);
        }

        List<EvaluateTag> tags = null;
        String advise = null;

        // For one to three stars, whatever was entered goes along. An empty tag list adds no
        // tagIds, but empty text is still sent as an empty content value.
        if (star < 4) {
            tags = vh.tagAdapter.getSelectedItems();
            advise = vh.editInput.getText().toString();
        }

        submitScore(star, tags, advise, true);
    }

    /**
     * The catch also absorbs the NullPointerException raised when views is already null after
     * onDestroyView.
     */
    private void hideKeyboard() {
        try {
            UiUtils.hideKeyboard(getViews().editInput);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call sends only scoreResponse.index. Later calls send the stored page's index with
     * pi one past its pageIndex and the same ps; for example pageIndex 2 and pageSize 6 give pi=3
     * and ps=6. On StatusCode 10000 the page goes to applyTagPage; other codes show Description as
     * a toast, and errors leave the current tags in place.
     */
    private void fetchTagPage() {
        if (scoreResponse == null)
            return;

        ScoreViews vh = getViews();
        if (vh == null)
            return;

        NetParams params = new NetParams();

        if (pageResponse == null) {
            params.put("index", scoreResponse.index);
        } else {
            params.put("index", pageResponse.index);
            params.put("pi", pageResponse.pageinfo.pageIndex + 1);
            params.put("ps", pageResponse.pageinfo.pageSize);
        }

        String url = params.buildUrl(100081);

        final WeakReference<AppScorePopupWindow> weakSelf = new WeakReference<>(this);

        DataRequest
                .Companion.getInstance()
                .newRequest()
                .setResultClass(Response_100081.class)
                .setRequestCode(100081)
                .setUrl(url)
                .setAsync(true)
                .setCallback(new PullCallback<BaseData<Response_100081>>() {
                    @Override
                    public void onPulled(BaseData<Response_100081> ndData) {
                        // A null body or payload is dropped before the weak reference is even
                        // read.
                        if (ndData == null || ndData.get() == null)
                            return;

                        AppScorePopupWindow window = weakSelf.get();
                        if (window == null)
                            return;

                        if (ndData.StatusCode == 10000) {
                            window.applyTagPage(ndData.get());
                        } else {
                            ToastUtils.show(ndData.Description);
                        }
                    }

                    @Override
                    public void onError(int resultCode, @Nullable Throwable errorInfo) {

                    }
                })
                .request();

    }

    /**
     * Queues refreshStars for the next time the calling thread's message queue goes idle. The
     * callers are all UI callbacks, whose thread has the Looper that Looper.myQueue needs.
     */
    private void scheduleRefreshStars() {
        final WeakReference<AppScorePopupWindow> weakSelf = new WeakReference<>(this);

        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                AppScorePopupWindow window = weakSelf.get();
                if (window != null) {
                    window.refreshStars();
                }
                // Returning false removes the handler after one run, so each schedule call
                // refreshes once.
                return false;
            }
        });
    }

    private void refreshStars() {
        ScoreViews vh = getViews();
        if (vh == null)
            return;

        List<Integer> selectedScores = vh.starAdapter.getSelectedItems();
        if (selectedScores.size() == 0)
            return;
    }

    /**
     * Restyles the send button and the hint from the current star, tags and text. It runs after a
     * star click, a tag toggle, each text edit and each applied tag page; with no star chosen it
     * changes nothing.
     */
    private void updateButtons() {
        ScoreViews vh = getViews();
        if (vh == null)
            return;

        List<Integer> selectedScores = vh.starAdapter.getSelectedItems();
        if (selectedScores.size() == 0)
            return;

        int star = selectedScores.get(0);
        boolean dayMode = com.tormelin.bookread.setting.ReadSettings.getInstance().isDayMode();

        if (star < 4) {
            List<EvaluateTag> tags = vh.tagAdapter.getSelectedItems();
            String advise = vh.editInput.getText().toString();

            // 标签和意见都没选
            if (tags.size() == 0 && com.tormelin.bookread.lib.util.StringUtils.isEmpty(advise)) {
                // Nothing entered for a low score gives the grey background. The dark shape and
                // faded text apply only when dayNightMode is on and ReadSettings reports night.
                vh.sendView.setBackgroundResource(R.drawable.shape_cecece_y20);
                if (dayNightMode) {
                    if (!dayMode) {
                        vh.sendView.setTextColor(Color.parseColor("#61ffffff"));
                        vh.sendView.setBackgroundResource(R.drawable.shape_505050_y20);
                    }
                }
            } else {
                // With input present, or for four and five stars, the normal button style is used,
                // forced to the day look when dayNightMode is off.
                if (dayNightMode)
                    ShapeUtils.applyButtonStyle(vh.sendView, dayMode, UiUtils.dp2px(20f));
                else
                    ShapeUtils.applyButtonStyle(vh.sendView, true, UiUtils.dp2px(20f));
            }
        } else {
            if (dayNightMode)
                ShapeUtils.applyButtonStyle(vh.sendView, dayMode, UiUtils.dp2px(20f));
            else
                ShapeUtils.applyButtonStyle(vh.sendView, true, UiUtils.dp2px(20f));
        }

        // The hint shows only for one to three stars with no typed text. For example, two stars
        // with tags chosen but an empty box still shows it.
        boolean hasAdvise = !com.tormelin.bookread.lib.util.StringUtils.isEmptyText(vh.editInput.getText());
        vh.hintGroup.setVisibility(star >= 4 || hasAdvise ? View.GONE : View.VISIBLE);

    }

    /**
     * Stores the page so the next fetch continues after it, binds its tags, and restyles the send
     * button to match the new selection.
     */
    private void applyTagPage(Response_100081 response) {
        if (response == null)
            return;

        ScoreViews vh = getViews();
        if (vh == null)
            return;

        pageResponse = response;
        bindTags(response.tagList);

        scheduleRefreshStars();

        updateButtons();
    }

    /**
     * Resets title, subtitle and send text to their defaults, then overrides them by score. Every
     * show flag starts false, so the score of 0 passed from initView hides the edit box, tags,
     * hint, bonus and send button and leaves only the stars.
     */
    private void updateScoreUi(int score, int lastScore) {
        ScoreViews vh = getViews();
        if (vh == null)
            return;

        vh.titleView.setText(R.string.fivestar_score_title);

        vh.subTitleView.setText(R.string.fivestar_score_star_info);

        String subTitleStr = ResUtils.getString(R.string.fivestar_score_star_info);

        vh.sendView.setText(R.string.fivestar_score_praise_button);

        boolean showEdit = false;
        boolean showTaglist = false;
        boolean showHint = false;
        boolean showBonus = false;
        boolean showSend = false;

        if (score <= 5 && score >= 1) {
            if (lastScore > 0) {
                if (scoreResponse != null && scoreResponse != null) {
                    AppEvaluateExtraBonus extraBonus = scoreResponse.extraBonus;
                    if (extraBonus != null) {
                        com.tormelin.bookread.lib.util.StringUtils.isEmpty(extraBonus.btnStr);
                    }
                }
            }

            // Four and five stars remove the edit box, so the keyboard is hidden first.
            if (score >= 4) { // 4-5星
                hideKeyboard();

                vh.titleView.setText(R.string.fivestar_score_praise);

                subTitleStr = ResUtils.getString(R.string.fivestar_score_praise_subtitle);

                if (scoreResponse != null) {
                    // The bonus shows in steps. A non-empty btnStr replaces the send text and
                    // makes tips the subtitle, and a non-empty coinsStr as well also shows
                    // bonusView. For example, btnStr set and coinsStr empty give the custom button
                    // and tips, but no bonus label.
                    boolean buy = scoreResponse.extraBonus != null;
                    boolean buy_show = buy && !com.tormelin.bookread.lib.util.StringUtils.isEmpty(scoreResponse.extraBonus.btnStr);
                    boolean coin_show = buy_show && !com.tormelin.bookread.lib.util.StringUtils.isEmpty(scoreResponse.extraBonus.coinsStr);

                    showBonus = coin_show;
                    if (buy_show) {
                        if (buy_show)
                            vh.sendView.setText(scoreResponse.extraBonus.btnStr);
                        if (coin_show) {
                            vh.bonusView.setText(ShapeUtils.formatStyledText(getActivity(), scoreResponse.extraBonus.coinsStr, 0, 0.0f, false, true));
                            vh.bonusView.setTextColor(Color.parseColor("#8e5800"));
                            // The night text colour is applied only when dayNightMode is on and
                            // ReadSettings reports night.
                            if (dayNightMode) {
                                if (!com.tormelin.bookread.setting.ReadSettings.getInstance().isDayMode()) {
                                    vh.bonusView.setText(ShapeUtils.formatStyledText(getActivity(), scoreResponse.extraBonus.coinsStr, 0, 0.0f, false, true));
                                    vh.bonusView.setTextColor(Color.parseColor("#633e00"));
                                }
                            }
                        }
                        // An empty tips value hides the subtitle through the hasSubTitle check
                        // below.
                        subTitleStr = scoreResponse.extraBonus.tips;
                    }
                }
            } else {
                // One to three stars show the edit box, tags and hint. The star click listener
                // then runs updateButtons, which may hide the hint again when text is already
                // typed.
                if (score > 0) {  // 1-3星
                    showEdit = true;
                    showTaglist = true;
                    showHint = true;

                    scheduleRefreshStars();

                    vh.sendView.setText(R.string.fivestar_score_bad_feedback);

                    vh.titleView.setText(R.string.fivestar_score_bad);
                }
            }

            // The send button shows for any score from 1 to 5.
            showSend = true;
        }

        // Each visibility is written only when it differs from the view's current one.
        if ((showEdit ? View.VISIBLE : View.GONE) != vh.editInput.getVisibility()) {
            vh.editInput.setVisibility(showEdit ? View.VISIBLE : View.GONE);
        }

        if ((showTaglist ? View.VISIBLE : View.GONE) != vh.tagsList.getVisibility()) {
            vh.tagsList.setVisibility(showTaglist ? View.VISIBLE : View.GONE);
        }

        if ((showHint ? View.VISIBLE : View.GONE) != vh.hintGroup.getVisibility()) {
            vh.hintGroup.setVisibility(showHint ? View.VISIBLE : View.GONE);
        }

        if ((showBonus ? View.VISIBLE : View.GONE) != vh.bonusView.getVisibility()) {
            vh.bonusView.setVisibility(showBonus ? View.VISIBLE : View.GONE);
        }

        if ((showSend ? View.VISIBLE : View.GONE) != vh.sendView.getVisibility()) {
            vh.sendView.setVisibility(showSend ? View.VISIBLE : View.GONE);
        }

        // The subtitle is hidden rather than shown empty when the chosen string is empty.
        boolean hasSubTitle = !com.tormelin.bookread.lib.util.StringUtils.isEmpty(subTitleStr);
        vh.subTitleView.setVisibility(hasSubTitle ? View.VISIBLE : View.GONE);
        if (hasSubTitle)
            vh.subTitleView.setText(subTitleStr);

    }

    /**
     * Only stores the values. initView reads them when the view is built, so calling this
     * afterwards does not change a view already shown.
     */
    public void setData(Response_10008 response, boolean dayNightWork) {
        dayNightMode = dayNightWork;
        scoreResponse = response;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Repeat clicks on the same view id are throttled with an 800 ms window, while the
        // tracking call below runs on every click, throttled or not.
        if (UiUtils.isClickAllowed(v.getId(), 800)) {
            int id = v.getId();
            // The content area has this listener only so its taps are taken and ignored here.
            if (id == R.id.content) {
                // clicks on the content area are ignored
            } else if (id == R.id.skip) {
                onSkipClicked();
            } else if (id == R.id.send) {
                onSendClicked();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Pan mode shifts the window instead of resizing it when the keyboard opens for the edit
        // box.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super runs, so idle handlers and network callbacks arriving later find no
        // views and return.
        views = null;
        super.onDestroyView();
    }

    /**
     * bind runs first because every listener below reads the bound views. bind already applied the
     * day theme, so the theme is applied again only in dayNightMode. The last two calls fill the
     * tags and show the no-star state.
     */
    @Override
    public void initView(View contentView) {
        ScoreViews vh = getViews();
        if (vh == null) return;

        vh.bind(contentView);

        if (dayNightMode) {
            vh.applyTheme(com.tormelin.bookread.setting.ReadSettings.getInstance().isDayMode());
        }


        // Bounds come from rootLayout's position in its parent and are compared with the touch
        // point in contentView. A touch outside the card hides the keyboard, and returning false
        // lets the click still reach onClick.
        vh.contentView.setOnTouchListener(new View.OnTouchListener() {
            Rect touchBounds = new Rect();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (views != null && views.rootLayout != null) {
                    touchBounds.set((int) views.rootLayout.getX(),
                            (int) views.rootLayout.getY(),
                            (int) (views.rootLayout.getX() + views.rootLayout.getWidth()),
                            (int) (views.rootLayout.getY() + views.rootLayout.getHeight())
                    );

                    if (!touchBounds.contains((int) event.getX(), (int) event.getY())) {
                        hideKeyboard();
                    }
                }
                return false;
            }
        });
        vh.contentView.setOnClickListener(this);
        vh.sendView.setOnClickListener(this);
        vh.skipView.setOnClickListener(this);

        // The star value is read from the Integer stored under style_click_wrap_data. Tapping the
        // current star does nothing. For example, moving from 2 to 5 selects 5, redraws the stars,
        // calls updateScoreUi(5, 2) for the praise layout, then restyles the send button.
        vh.starAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Every early return still makes the tracking call so each click is recorded.
                if (views == null || views.rootLayout == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                Object object = v.getTag(R.id.style_click_wrap_data);

                if (object instanceof Integer) {
                    Integer value = (Integer) object;

                    List<Integer> selectedScores = views.starAdapter.getSelectedItems();

                    int score = 0;
                    if (selectedScores.size() != 0) {
                        score = selectedScores.get(0);
                    }

                    // 选择没有变化
                    if (score == value) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    views.starAdapter.setSelectItem(value);
                    views.starAdapter.notifyDataSetChanged();

                    int curScore = value;
                    int lastScore = score;

                    updateScoreUi(curScore, lastScore);

                    updateButtons();
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        vh.tagAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Object object = v.getTag(R.id.style_click_wrap_data);
                if (object instanceof EvaluateTag) {
                    EvaluateTag value = (EvaluateTag) object;

                    EvaluateTag tag = value;

                    // Selection is read before the toggle, so a tag that was selected has its id
                    // removed from selectedTagIds and an unselected one has it added.
                    List<EvaluateTag> selectedTags = views.tagAdapter.getSelectedItems();

                    boolean selected = selectedTags.contains(tag);

                    views.tagAdapter.toggleSelectItem(tag);

                    if (selected) {
                        selectedTagIds.remove(tag.id);
                    } else {
                        selectedTagIds.add(tag.id);
                    }

                    ViewEffects.animateLayout(views.tagsList);

                    updateButtons();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Tapping the refresh icon on the first tag loads the next tag page.
        vh.tagAdapter.setRefreshClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                fetchTagPage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        vh.editInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each edit restyles the send button and the hint, so the button changes as soon as
            // text is typed or cleared.
            @Override
            public void afterTextChanged(Editable s) {
                updateButtons();
            }
        });

        vh.tagsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When the tag list stops scrolling, a star refresh is queued for the next idle
                // moment.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleRefreshStars();
                }
            }
        });
        // A missing response passes null, which hides the tag list.
        bindTags(scoreResponse == null ? null : scoreResponse.tagList);

        updateScoreUi(0, 0);
    }

    private ScoreViews getViews() {
        return views;
    }

    protected ScoreViews createViews() {
        return new ScoreViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_app_score;
    }

    @Override
    protected boolean isFullWidth() {
        return true;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Holds the dialog's view references and both adapters. bind must run before applyTheme,
     * because applyTheme reads contentView, rootLayout, bonusView, editInput, sendView and the
     * adapters.
     */
    public static class ScoreViews implements ViewBinder.Initializer {
        private View contentView, rootLayout;
        private TextView titleView;
        private TextView subTitleView;
        private View hintGroup, skipView;
        private TextView sendView;
        private EditText editInput;
        private TextView bonusView;
        private RecyclerView tagsList;
        private RecyclerView starsList;
        StarAdapter starAdapter;
        private TagAdapter tagAdapter;


        @Override
        public void bind(View contentView) {
            this.contentView = contentView;
            Context context = contentView.getContext();

            titleView = contentView.findViewById(R.id.title);
            subTitleView = contentView.findViewById(R.id.sub_title);
            hintGroup = contentView.findViewById(R.id.group_edit_hint);
            editInput = contentView.findViewById(R.id.edit);

            tagsList = contentView.findViewById(R.id.tags);

            tagAdapter = new TagAdapter(context);
            tagsList.setAdapter(tagAdapter);

            // Tags are laid out in two rows that scroll sideways. The default params are
            // overridden to wrap_content so each tag takes the width of its own text.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    return new StaggeredGridLayoutManager.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                }
            };
            tagsList.setLayoutManager(layoutManager);

            starsList = contentView.findViewById(R.id.stars);

            starAdapter = new StarAdapter(context);
            // Each item's value is its score, so the star tapped gives the number sent.
            starAdapter.setDataArray(new Integer[]{1, 2, 3, 4, 5});
            starsList.setAdapter(starAdapter);
            starsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            starsList.addItemDecoration(new SimpleHGapItemDecorator(UiUtils.dp2px(23), UiUtils.dp2px(20), UiUtils.dp2px(24)));

            bonusView = contentView.findViewById(R.id.bonus);

            skipView = contentView.findViewById(R.id.skip);

            rootLayout = contentView.findViewById(R.id.root);

            sendView = contentView.findViewById(R.id.send);

            // Always starts with the day theme; initView applies night afterwards when
            // dayNightMode needs it.
            applyTheme(true);

        }

        /**
         * Rebuilds the backgrounds, applies the skin and passes the mode to both adapters. Tag
         * holders build their border drawables once, when created, from the adapter's mode, so
         * holders created before a change keep their old borders.
         */
        public void applyTheme(boolean dayMode) {
            Context context = contentView.getContext();

            rootLayout.setBackground(DrawableUtils.createRoundRect(context, dayMode ? Color.WHITE : Color.parseColor("#3b3b3b"), UiUtils.dp2px(20)));

            GradientDrawable bgGradientDrawable = DrawableUtils.createGradient(context, new int[]{
                    Color.parseColor(dayMode ? "#ffe3b9" : "#b29f81"),
                    Color.parseColor(dayMode ? "#ffc684" : "#b28a5c")
            }, GradientDrawable.Orientation.TL_BR);
            int radius = UiUtils.dp2px(10);
            // The eight values are x and y radius pairs for top-left, top-right, bottom-right and
            // bottom-left. They round the first three corners by 10 dp and leave bottom-left
            // square.
            bgGradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, 0, 0});
            bonusView.setBackground(bgGradientDrawable);


            int editBgColor = Color.parseColor(dayMode ? "#fafafa" : "#333333");
            GradientDrawable editBgDrawable = DrawableUtils.createRoundRect(context, editBgColor, UiUtils.dp2px(4));

            editInput.setBackground(editBgDrawable);


            ShapeUtils.applyButtonStyle(sendView, dayMode, UiUtils.dp2px(20));


            SkinUtils.applySkin(contentView, dayMode);


            tagAdapter.setDayMode(dayMode);
            starAdapter.setDayMode(dayMode);

        }


    }

    /**
     * Shows feedback tags, whose selection is tracked by the base adapter through isSelected and
     * toggleSelectItem. Only the first item can carry the refresh icon, and only when showRefresh
     * is set.
     */
    public static class TagAdapter extends AbsRecycleViewAdapter<EvaluateTag, TagAdapter.TextViewHolder> {
        private boolean dayMode;
        private View.OnClickListener tagClickListener;
        private boolean showRefresh = false;//是否显示换一换

        public TagAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_app_score_tag, null);

            TextViewHolder holder = new TextViewHolder(itemView, this);

            // The refresh listener is attached when a holder is created. initView sets it before
            // any tags are bound, so every holder gets it.
            holder.refreshIcon.setOnClickListener(tagClickListener);

            SkinUtils.applySkin(holder.itemView, dayMode);

            return holder;
        }

        @Override
        public void onBindViewHolder(TextViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }

        public void setDayMode(boolean dayNightMode) {
            this.dayMode = dayNightMode;
        }

        public abstract static class ViewHolder extends AbsRecycleViewHolder<EvaluateTag> {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        public static class TextViewHolder extends ViewHolder {

            public TextView tagName;
            public ImageView refreshIcon;
            private TagAdapter adapter;

            public TextViewHolder(View itemView, TagAdapter adapter) {
                super(itemView);
                this.adapter = adapter;

                Context context = itemView.getContext();
                tagName = itemView.findViewById(R.id.tag_name);
                refreshIcon = itemView.findViewById(R.id.icon_refresh);

                // The mode is read once here, so the border colours follow the adapter's mode at
                // the time the holder is made.
                boolean day = adapter.dayMode;
                GradientDrawable normalDrawable = DrawableUtils.createStrokeRoundRect(context, Color.TRANSPARENT, Color.parseColor(day ? "#ededed" : "#4d4d4d"), DensityUtils.dp2px(1), DensityUtils.dp2px(4));
                GradientDrawable pressedDrawable = DrawableUtils.createStrokeRoundRect(context, Color.parseColor(day ? "#fff4f4" : "#333333"), Color.parseColor(day ? "#ff2122" : "#d22a2a"), DensityUtils.dp2px(1), DensityUtils.dp2px(4));
                // The selector switches between the two borders on the selected state that
                // bindData sets on tagName.
                tagName.setBackground(DrawableUtils.createSelectedSelector(normalDrawable, pressedDrawable));
            }

            @Override
            public void bindData(EvaluateTag data, int position) {
                tagName.setText(data.name);

                // The refresh icon is shown only at position 0 and only when showRefresh is set.
                boolean visible = position == 0 && adapter.showRefresh;
                refreshIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
                refreshIcon.setImageResource(adapter.dayMode ? R.drawable.icon_refresh_day : R.drawable.icon_refresh_night);

                boolean selected = adapter.isSelected(data);
                tagName.setSelected(selected);
                // Text colour depends on both selection and mode, four cases in all.
                tagName.setTextColor(Color.parseColor(adapter.dayMode ? selected ? "#ff2122" : "#999999"
                        : selected ? "#d22a2a" : "#61ffffff"));

                // Attaches tracking data carrying this tag's id to the tag view.
                tagName.setTag(R.id.style_click_track_position, TrackUtils.buildTrackData(70070400L, "type", String.valueOf(data.id)));
            }
        }

        public void setRefreshClickListener(View.OnClickListener onClickListener) {
            this.tagClickListener = onClickListener;
        }

        public void setShowRefresh(boolean b) {
            showRefresh = b;
        }
    }

    /**
     * Draws the five stars as plain ImageViews. It reads the selection kept by the base adapter,
     * which the outer star click listener sets through setSelectItem.
     */
    public static class StarAdapter extends AbsRecycleViewAdapter<Integer, StarAdapter.ViewHolder> {

        private boolean dayMode;

        public StarAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            Integer item = getItem(position);

            List<Integer> selectedScores = getSelectedItems();
            int selectedScore = selectedScores.size() == 0 ? 0 : selectedScores.get(0);

            // Example: with 3 selected, items 1 to 3 use the star_active drawables and 4 and 5 use
            // star_on; with nothing selected, all five use star_on.
            boolean active = selectedScores.size() == 0 || item > selectedScore;

            ((ImageView) holder.itemView).setImageResource(active ? dayMode ? R.drawable.star_on_day : R.drawable.star_on_night : dayMode ? R.drawable.star_active_day : R.drawable.star_active_night);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Each star is a 36 by 34 dp ImageView built in code, with no layout file.
            ImageView itemView = new ImageView(context);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(UiUtils.dp2px(36), UiUtils.dp2px(34)));

            return new ViewHolder(itemView);
        }

        public void setDayMode(boolean dayNightMode) {
            this.dayMode = dayNightMode;
        }

        public class ViewHolder extends AbsRecycleViewHolder<Integer> {
            public ViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * Left empty because the star image is set in onBindViewHolder.
             */
            @Override
            public void bindData(Integer data, int position) {
            }
        }
    }

}
