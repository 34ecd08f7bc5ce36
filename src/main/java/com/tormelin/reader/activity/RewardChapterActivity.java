/*
 * Shows the chapter reward screen for one book and sends a reward for the chosen amount. The book
 * id and optional pay source arrive as intent extras; initView binds the views and starts a load
 * through ChapterRewardViewModel, and the two observers in observeData fill the amount grid, the
 * scrolling reward feed, the top-three fan heads, the rules text and the balance. Tapping the
 * reward button calls reward, whose RewardResultCallback either shows a recharge or team-tip
 * dialog on error, or sets RESULT_OK, refreshes the user and reloads the screen's data. Every
 * handler reads the shared viewModel, rewardAdapter, barrageAdapter and rankViews fields, which
 * initView sets before anything uses them.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.tormelin.beandata.chapterreward.Response_40010;
import com.tormelin.beandata.readend.TodayBookUserReward;
import app.config.AppConfig;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.dialog.CommonDialog;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.HighlightTextUtils;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.reader.chapterreward.RewardChapterAdapter;
import com.tormelin.reader.chapterreward.RewardData;
import com.tormelin.reader.chapterreward.RewardUserHolder;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.ChapterRewardViewModel;
import com.tormelin.reader.viewmodel.UserViewModel;
import com.orient.tea.barragephoto.adapter.BarrageAdapter;
import com.orient.tea.barragephoto.model.DataSource;
import com.orient.tea.barragephoto.ui.BarrageView;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;
import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActRewardChapterLayoutBinding;
import reader.changdu.com.reader.databinding.ActRewardChapterRightBinding;

public class RewardChapterActivity extends BaseViewModelActivity<ActRewardChapterLayoutBinding> implements View.OnClickListener {

    /**
     * Feeds the scrolling reward feed; entries come from the reward data observer.
     */
    BarrageAdapter barrageAdapter;
    ChapterRewardViewModel viewModel;
    RewardChapterAdapter rewardAdapter;
    RankViews rankViews;
    /**
     * Amount the user tapped in the grid; null means the first grid item is used. The items
     * observer sets it back to null whenever a new list arrives.
     */
    private Response_40010.RewardItem selectedItem;

    public static int REWARD_REQUEST_CODE = 1111;

    /**
     * Receives the result of one doReward request. It keeps the tapped view so a retry or the
     * delayed reload can reuse it, and the ignoreTeamTip flag so a retry is not asked the same
     * question twice.
     */
    class RewardResultCallback implements BindCallback {
        private boolean ignoreTeamTip;
        private View view;

        public RewardResultCallback(View view, boolean ignoreTeamTip) {
            this.view = view;
            this.ignoreTeamTip = ignoreTeamTip;
        }

        @Override
        public void onError(String errorMessage) {
            // 错误信息格式：错误码,提示内容
            if (errorMessage.contains(",")) {
                // Everything after the first comma is joined back with commas, so a message may
                // hold commas itself. Example: "10001,Not enough, top up" gives parts ["10001",
                // "Not enough", " top up"] and the text "Not enough, top up". String.split drops
                // trailing empty parts, so a trailing comma is lost.
                String[] parts = errorMessage.split(",");
                boolean isErrorCode = "10001".equalsIgnoreCase(parts[0]);
                boolean isTeamError = "10011".equalsIgnoreCase(parts[0]);
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i < parts.length; i++) {
                    sb.append(parts[i]);
                    if (i != parts.length - 1) {
                        sb.append(",");
                    }
                }

                // Code 10001 offers a recharge dialog. Code 10011 offers a retry that skips the
                // team check, but only on the first attempt; on the retry, where ignoreTeamTip is
                // true, it falls through to a toast like any other code.
                if (isErrorCode) {
                    CommonDialog dialog = new CommonDialog(getContext(), sb.toString(), ResourceUtil.getString(R.string.think_again), ResourceUtil.getString(R.string.recharge), true);
                    dialog.setConfirmListener(new RechargeDialogListener());
                    // The dialog is shown only while the activity is still alive, since the
                    // callback may arrive after the user has left the screen.
                    if (!RewardChapterActivity.this.isFinishing() && !RewardChapterActivity.this.isDestroyed()) {
                        dialog.show();
                    }
                    dialog.updateWindow();
                } else if (isTeamError && !ignoreTeamTip) {
                    CommonDialog dialog = new CommonDialog(getContext(), sb.toString(), ResourceUtil.getString(R.string.think_again), ResourceUtil.getString(R.string.recharge), true);
                    dialog.setConfirmListener(new TeamTipDialogListener(this));
                    if (!RewardChapterActivity.this.isFinishing() && !RewardChapterActivity.this.isDestroyed()) {
                        dialog.show();
                    }
                    dialog.updateWindow();
                } else {
                    ToastUtil.show(errorMessage);
                }
            } else {
                ToastUtil.show(errorMessage);
            }
        }

        @Override
        public void onSuccess() {
            // RESULT_OK lets a caller that used startForResult know a reward went through.
            RewardChapterActivity.this.setResult(RESULT_OK);
            UserViewModel userViewModel = RewardChapterActivity.this.getViewModel(UserViewModel.class);
            userViewModel.refreshUser();
            // The screen's data is reloaded after 1200 ms rather than at once. RefreshRunnable
            // runs on the view's message queue.
            view.postDelayed(new RefreshRunnable(), 1200);
        }
    }

    /**
     * Confirming the team tip sends the same reward again with ignoreTeamTip set to true, reusing
     * the view held by the failed request's callback.
     */
    class TeamTipDialogListener implements CommonDialog.ConfirmListener {

        private final RewardResultCallback callback;

        public TeamTipDialogListener(RewardResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm(boolean b) {
            reward(callback.view, true);
        }
    }


    class RefreshRunnable implements Runnable {

        @Override
        public void run() {
            viewModel.loadData(getBookId());
        }
    }

    /**
     * Picks the recharge entry from the pay source extra. With no pay source, as when the screen
     * was opened with start, it opens the general recharge page; otherwise it opens the pay page
     * for this book with that source.
     */
    class RechargeDialogListener implements CommonDialog.ConfirmListener {

        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm(boolean b) {
            String paySource = getPaySource();
            if (TextUtils.isEmpty(paySource)) {
                RechargeActivity.startRecharge(getContext());
            } else {
                RechargeActivity.startPayPage(getActivity(), getBookId(), paySource);
            }
        }
    }

    /**
     * Holds the views of the navigation bar's right panel: the user's own rank text and three head
     * views for the top fans, in rank order.
     */
    public class RankViews {
        public TextView myRank;
        public UserHeadView rank1;
        public UserHeadView rank2;
        public UserHeadView rank3;

        public RankViews(View view) {
            ActRewardChapterRightBinding binding = ActRewardChapterRightBinding.bind(view);
            rank1 = binding.rank1;
            rank2 = binding.rank2;
            rank3 = binding.rank3;
            myRank = binding.myRank;
        }
    }

    private String getBookId() {
        // Null when the intent has no "bookId" extra; both start methods put one.
        return getIntent().getStringExtra("bookId");
    }

    private String getPaySource() {
        // Only startForResult puts this extra, so it is null after start.
        return getIntent().getStringExtra("paySource");
    }

    @Override
    protected void initData() {
    }

    private void setupRewardList() {
        // The grid shows three columns. A click reads the RewardItem stored in the cell's tag
        // under id_tag_key_data and ignores cells without one.
        rewardAdapter = new RewardChapterAdapter(this,true,true);
        rewardAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag(R.id.id_tag_key_data);
                if (tag instanceof Response_40010.RewardItem) {
                    rewardAdapter.selectItem((Response_40010.RewardItem) tag);
                    selectedItem = (Response_40010.RewardItem) tag;
                }
            }
        });
        binding.rewardList.setAdapter(rewardAdapter);
        binding.rewardList.setNumColumns(3);
        // In debug builds the grid starts with six default-constructed items. The items observer
        // replaces them when the real list arrives.
        if(AppConfig.DEBUG){
            ArrayList<Response_40010.RewardItem> items = new ArrayList<>();
            for(int i = 0; i< 6; i++){
                items.add(new Response_40010.RewardItem());
            }
            rewardAdapter.setDataList(items);
        }
    }

    /**
     * Precondition: the data list is not empty. onClick checks its size before calling this. The
     * request uses the selected item's reward, or the first item's when none was tapped.
     */
    private void reward(View view, boolean ignoreTeamTip) {
        // With the Javadoc's precondition met, get(0) cannot fail.
        Response_40010.RewardItem rewardItem = selectedItem != null ? selectedItem : (Response_40010.RewardItem) rewardAdapter.getDataList().get(0);
        viewModel.doReward(ignoreTeamTip, getBookId(), rewardItem.reward, new RewardResultCallback(view, ignoreTeamTip));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_reward_chapter_layout;
    }

    public static void start(Activity activity, String bookId) {
        Intent intent = new Intent(activity, RewardChapterActivity.class);
        intent.putExtra("bookId", bookId);
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, String bookId, String paySource) {
        Intent intent = new Intent(activity, RewardChapterActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("paySource", paySource);
        activity.startActivityForResult(intent, REWARD_REQUEST_CODE);
    }

    @Override
    public void initView() {
        // viewModel has to be set here before anything else: loadData, the rank click and the
        // reward paths all read it.
        viewModel = getViewModel(ChapterRewardViewModel.class);
        viewModel.loadData(getBookId());

        binding.navigationBar.setBackgroundAlpha(0f, true);

        // The right panel is inflated with no parent and then handed to the navigation bar, which
        // places it.
        View rightView = LayoutInflater.from(this).inflate(R.layout.act_reward_chapter_right, null);
        rankViews = new RankViews(rightView);
        binding.navigationBar.setUpRightPanel(rightView);

        rankViews.myRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Response_40010 chapterData = viewModel.getRewardData().getValue();
                if (chapterData != null) {
                    executeNdAction(chapterData.actionUrl);
                }
            }
        });

        // Height is the screen height minus 370 dp, split six ways. Example: 2000 px screen with
        // dp2px(370) = 1110 gives (2000 - 1110) / 6 = 148, and with dp2px(30) = 90 the value
        // passed to a is 58.
        int uuViewHeight = (getResources().getDisplayMetrics().heightPixels - DensityUtils.dp2px(370)) / 6;
        BarrageView.Options builder = new BarrageView.Options()
                .setGravity(7)
                .setInterval(130L)
                .setSpeed(220, 70)
                .setModel(1)
                .setRepeat(Color.WHITE)
                .a(uuViewHeight - DensityUtils.dp2px(30))
                .setClick(false);
        binding.barrage.setOptions(builder);
        // Every feed entry uses the same layout and a RewardUserHolder, whatever its data source.
        barrageAdapter = new BarrageAdapter(null,this) {
            @Override
            public int getItemLayout(DataSource dataSource) {
                return R.layout.act_reward_right_item_uu_layout;
            }
            @Override
            protected BarrageAdapter.BarrageViewHolder onCreateViewHolder(View convertView, int layoutType) {
                return new RewardUserHolder(convertView);
            }
        };
        binding.barrage.setAdapter(barrageAdapter);

        GradientDrawable gdBanner = DrawableUtils.createRoundRectDrawable(this, Color.parseColor("#ffffff"), DensityUtils.dp2px(12));
        ViewBackgroundUtil.setBackground(binding.ruleGroup, gdBanner);

        // The grid adapter and the feed adapter must exist before observeData, because the
        // observers write straight into them.
        setupRewardList();

        observeData();

        // The wait indicator stays until one of the two observers calls hideWait.
        showWait();

        binding.doReward.setOnClickListener(this);
        binding.dmSwitch.setOnClickListener(this);
        binding.closeRule.setOnClickListener(this);
        binding.addRules.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The feed is torn down before super.onDestroy, guarded in case the binding was never
        // created.
        if(binding != null){
            binding.barrage.destroy();
        }
        super.onDestroy();
    }

    private void observeData(){
        getViewModel(ChapterRewardViewModel.class).getRewardItems().observe(this, new Observer<List<Response_40010.RewardItem>>() {
            @Override
            public void onChanged(List<Response_40010.RewardItem> rewardItems) {
                // A null list only hides the wait indicator and keeps the grid as it was.
                hideWait();
                if (rewardItems != null) {
                    rewardAdapter.setDataList(rewardItems);
                    // Selection goes back to the first cell and selectedItem is cleared, so reward
                    // then uses the first item and matches what the grid shows.
                    rewardAdapter.selectPosition(0);
                    selectedItem = null;
                }
            }
        });
        getViewModel(ChapterRewardViewModel.class).getRewardData().observe(this, new Observer<Response_40010>() {
            @Override
            public void onChanged(Response_40010 response_40010) {
                hideWait();
                // A non-empty reward list is wrapped one RewardData per entry. Otherwise, if
                // anInfo is present, a single entry is built from its head image, nick and
                // message. With neither, the feed is left unchanged.
                if (response_40010.bookUserRewards != null && response_40010.bookUserRewards.size() > 0) {
                    ArrayList<RewardData> datas = new ArrayList<>();
                    for (TodayBookUserReward item : response_40010.bookUserRewards) {
                        RewardData data = new RewardData();
                        data.reward = item;
                        datas.add(data);
                    }
                    // A failure in j() is only logged, so the new entries are still passed to addList().
                    try {
                        barrageAdapter.j();
                    }catch (Exception e){
                        LogUtils.logException(e);
                    }
                    barrageAdapter.addList(datas);
                } else if(response_40010.anInfo != null){
                    RewardData data = new RewardData();
                    data.reward = new TodayBookUserReward();
                    data.reward.headImg = response_40010.anInfo.anHeadImg;
                    data.reward.nick = response_40010.anInfo.anNick;
                    data.text = response_40010.anInfo.message;
                    barrageAdapter.add(data);
                }
                ImageLoader.getInstance().pullForImageView(response_40010.bookCover, R.drawable.book_cover_empty, binding.bookCover);
                binding.addChapterNum.setText(ResourceUtil.formatString(R.string.chapter_add_num, response_40010.addMoreCount));
                binding.totalAddNum.setText(ResourceUtil.formatString(R.string.chapter_add_num, response_40010.addMoreLimit));
                // Ranks from 1 to 100 show as the number; anything above 100, or zero or negative,
                // shows "100+". Example: rank 42 gives "42 >", rank 0 gives "100+ >".
                rankViews.myRank.setText(ResourceUtil.getString(R.string.my_rank) + (response_40010.currentUserRank > 100 || response_40010.currentUserRank <= 0 ? "100+" : response_40010.currentUserRank) + " >");
                String rewardTips;
                // While more chapters can still be added, the tip carries both reward amounts.
                // Example: addMoreCount 2 and addMoreLimit 5 use reward_addtips; 5 and 5 use the
                // plain reward_tips.
                if (response_40010.addMoreCount < response_40010.addMoreLimit) {
                    rewardTips = ResourceUtil.formatString(R.string.reward_addtips,response_40010.rewardAmount, response_40010.addRewardAmount);
                } else {
                    rewardTips = ResourceUtil.getString(R.string.reward_tips);
                }
                binding.dashangDatailsInfo.setText(HighlightTextUtils.highlight(RewardChapterActivity.this, rewardTips, Color.parseColor("#ff5959")));
                // Each of the three heads shows only when the list has an entry at its index.
                // Example: two fans leave rank1 and rank2 visible and hide rank3. A null list
                // leaves the heads as they were.
                if (response_40010.topFansRank != null) {
                    UserHeadView[] rankList = new UserHeadView[]{rankViews.rank1, rankViews.rank2, rankViews.rank3};
                    for (int i = 0; i < 3; i++) {
                        boolean rankExist = i < response_40010.topFansRank.size();
                        rankList[i].setVisibility(rankExist ? View.VISIBLE : View.GONE);
                        if (rankExist) {
                            rankList[i].setHeadUrl(response_40010.topFansRank.get(i).headImg);
                            rankList[i].setHeadFrame(false,response_40010.topFansRank.get(i).headFrameImg);
                        }
                    }
                }
                if (response_40010.addMoreDetail != null) {
                    StringBuilder ruleBuilder = new StringBuilder();
                    // Rules are separated by a blank line, with none after the last. Example:
                    // ["A", "B"] gives "A\n\nB".
                    for (int i = 0; i < response_40010.addMoreDetail.size(); i++) {
                        ruleBuilder.append(response_40010.addMoreDetail.get(i).ruleStr);
                        if (i < response_40010.addMoreDetail.size() - 1) {
                            ruleBuilder.append("\n");
                            ruleBuilder.append("\n");
                        }
                    }
                    binding.ruleContent.setText(ruleBuilder.toString());
                }
                String banlanceText = ResourceUtil.getString(R.string.current_balance) + ": " + response_40010.coin + ResourceUtil.getString(R.string.coin);
                binding.banlance.setText(HighlightTextUtils.highlight(RewardChapterActivity.this, banlanceText,Color.parseColor("#ff5959")));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.do_reward:
                // The size check keeps reward's precondition; with an empty grid the tap does
                // nothing.
                if (rewardAdapter.getDataList().size() > 0) {
                    reward(v, false);
                }
                break;
            case R.id.add_rules:
                binding.ruleRoot.setVisibility(View.VISIBLE);
                break;
            case R.id.close_rule:
                binding.ruleRoot.setVisibility(View.GONE);
                break;
            case R.id.dm_switch:
                // INVISIBLE rather than GONE hides the feed but keeps its space in the layout. The
                // switch's selected state flips on every tap, independently of the feed's
                // visibility.
                binding.dmSwitch.setSelected(!binding.dmSwitch.isSelected());
                boolean show = binding.barrage.getVisibility() == View.VISIBLE;
                binding.barrage.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                break;
        }
    }
}
