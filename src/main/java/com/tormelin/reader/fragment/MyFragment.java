/*
 * Builds the account page by styling fixed views, wiring clicks, and filling the page from three
 * view models. UserViewModel's user data sets the name, balances, sign-in button and recharge tag.
 * MyViewModel's Action_1201 sets asset counts, charge cards, the SVIP card, the shortcut grid,
 * invitation rows and banners. MainViewModel supplies red-dot flags. Refreshes store each row's
 * click target in view tags, and onClick reads those tags back; it falls back to fixed screens
 * when an action string is missing or executeNdAction returns false. onResume reloads the action
 * data, so the observers repaint on every return to the page.
 */
package com.tormelin.reader.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.tormelin.analytics.AnalyticsEvents;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.beandata.ReportCDData;
import com.tormelin.beandata.response.Response_12041;
import com.tormelin.beandata.sign.Response_6001;
import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.beandata.user.Action_1201;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.beandata.user.UserNewCardInfoDto;
import com.tormelin.beandata.user.UserSvipDto;
import com.tormelin.beandata.user.VipData;
import com.tormelin.common.AppConfigHolder;
import com.tormelin.common.CountDownHelper;
import com.tormelin.commonlib.analytics.AnalyticsPages;
import com.tormelin.commonlib.common.ActionExecutor;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.TextTipPopup;
import com.tormelin.commonlib.common.TimeFormatUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.DateUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.commonlib.view.ScrollListenerView;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.reader.activity.SwiperBindEmailActivity;
import com.tormelin.reader.activity.PhoneLoginActivity;
import com.tormelin.reader.activity.ChangeLanguageActivity;
import com.tormelin.reader.activity.CoinBundleActivity;
import com.tormelin.reader.activity.JifenRemarkActivity;
import com.tormelin.reader.activity.PersonActivity;
import com.tormelin.reader.activity.ResetPasswordActivity;
import com.tormelin.reader.activity.SettingActivity;
import com.tormelin.reader.adapter.BtnItemAdapter;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.credit.goods.GoodsRemarkActivity;
import com.tormelin.commonlib.dialog.CommonDialog;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.pop.SignPop;
import com.tormelin.reader.suspension.SuspensionHelper;
import com.tormelin.reader.viewmodel.MainViewModel;
import com.tormelin.reader.viewmodel.MyViewModel;
import com.tormelin.reader.viewmodel.UserViewModel;
import com.tormelin.reader.webview.WebLauncher;

import java.util.List;

import imageloader.ImageLoader;
import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.MyLayoutBinding;

/**
 * The fragment is the click listener for every id in bindClickListeners and for the SVIP group,
 * and onClick dispatches on the view id.
 */
public class MyFragment extends BaseFragment<MyLayoutBinding> implements View.OnClickListener {

    /**
     * Assigned in initViews. The grid click listener, the sign-in flow and the countdown callback
     * read it later, so it must be set before any of those can fire.
     */
    UserViewModel userViewModel;
    /**
     * Created on the first non-empty banner list and reused by every later refresh.
     */
    private CBViewHolderCreator bannerAdapter;
    private CommonDialog dialog;
    /**
     * Current sign-in popup. It is replaced each time sign detail data arrives, and the sign-in
     * result observer forwards results to it.
     */
    private SignPop popup;
    /**
     * Shared by the grid click listener and both unread-count paths, which write unRead into its
     * items in place.
     */
    private BtnItemAdapter btnAdapter;

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.id.status_bar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_layout;
    }

    @Override
    public long getPositionId() {
        return 40000000L;
    }

    @Override
    protected boolean isShowBottomBar() {
        return false;
    }

    @Override
    public String getPageId() {
        return "100225";
    }

    @Override
    public CharSequence getTitle() {
        return AnalyticsPages.PageIds.MY;
    }

    @Override
    protected void initViews() {
        // The radius array is in GradientDrawable's x/y pair order (top-left, top-right,
        // bottom-right, bottom-left), so the 15dp radii round only the two left corners of the
        // sign button.
        GradientDrawable bg  = DrawableUtils.createStrokeDrawable(getActivity(),
                ResourceUtil.getColor(R.color.white), 0, 0,
                new float[]{DensityUtils.dp2px(15), DensityUtils.dp2px(15), 0, 0, 0, 0, DensityUtils.dp2px(15), DensityUtils.dp2px(15)});
        ViewCompat.setBackground(binding.toSign, bg);

        GradientDrawable bgFrame  = DrawableUtils.createRoundDrawable(getActivity(),
                ResourceUtil.getColor(R.color.white), DensityUtils.dp2px(6));
        ViewBackgroundUtil.setBackground(binding.modelCommon, bgFrame);

        // 充值优惠、会员续费等条状布局
        binding.chargeLeftGroup.getLayoutParams().height = DensityUtils.dp2px(65);
        binding.chargeRightGroup.getLayoutParams().height = DensityUtils.dp2px(65);
        binding.vipTitle.getLayoutParams().height = DensityUtils.dp2px(20);

        this.btnAdapter = new BtnItemAdapter(getActivity());
        binding.btns.setAdapter(this.btnAdapter);
        binding.btns.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Each grid cell carries its BtnItem under the style_click_wrap_data tag. Type 1 items
        // clear their badge before the item's action runs; other types just run their url.
        this.btnAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action_1201.BtnItem item = (Action_1201.BtnItem) v.getTag(R.id.style_click_wrap_data);
                if (item != null) {
                    if (item.btnType == 1) {
                        item.unRead = 0;
                        btnAdapter.notifyDataSetChanged();
                        // Setting the shared count to 0 also fires the unread observer below,
                        // which writes 0 into every type 1 item, so all such items and later
                        // action refreshes agree.
                        userViewModel.getUnreadCount().setValue(0);
                    }
                    executeNdAction(item.url);
                }
            }
        });
        userViewModel = getViewModel(UserViewModel.class);
        // Repaints the header and balances on each new user value. A null value leaves the current
        // views unchanged.
        userViewModel.getUserLiveData().observe(this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData data) {
                if (data != null) {
                    binding.name.setText(data.nickName);
                    binding.account.setText(getString(R.string.my_account_id, data.account));
                    binding.header.setHeadUrl(data.userHeadImg);
                    binding.header.setVipFrame(data.isVip, data.headFrameUrl);
                    binding.money.setText(String.valueOf(data.money));
                    binding.giftMoney.setText(String.valueOf(data.giftMoney));

                    // Once the user has signed in, the button gets the signed-in text but is then
                    // hidden; it is visible only while sign-in is still open.
                    if (data.signIn) {
                        binding.toSign.setText(R.string.signed_in);
                        binding.toSign.setVisibility(View.GONE);
                    } else {
                        binding.toSign.setText(R.string.sign_in);
                        binding.toSign.setVisibility(View.VISIBLE);
                    }

                    // An empty tag hides the badge and zeroes the recharge text's top margin. A
                    // non-empty tag gets a left-to-right gradient with 2dp left corners and 8dp
                    // right corners.
                    if(TextUtils.isEmpty(data.rechargeTag)){
                        binding.rechargeTag.setVisibility(View.GONE);
                        if(binding.rechargeTv.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                            ((ViewGroup.MarginLayoutParams)binding.rechargeTv.getLayoutParams()).topMargin = 0;
                        }
                    }else{
                        GradientDrawable gd = DrawableUtils.createGradientDrawable(getActivity(), new int[]{Color.parseColor("#ff943d"), Color.parseColor("#ff4141")}, GradientDrawable.Orientation.LEFT_RIGHT,
                                new float[]{DensityUtils.dp2px(2), DensityUtils.dp2px(2), DensityUtils.dp2px(8), DensityUtils.dp2px(8), DensityUtils.dp2px(8), DensityUtils.dp2px(8), DensityUtils.dp2px(2), DensityUtils.dp2px(2)});
                        ViewBackgroundUtil.setBackground(binding.rechargeTag, gd);
                        binding.rechargeTag.setVisibility(View.VISIBLE);
                        binding.rechargeTag.setText(data.rechargeTag);
                    }
                    // The margin is changed on the live LayoutParams object without calling
                    // setLayoutParams, so an explicit layout request is needed for the change to
                    // show.
                    binding.rechargeTv.requestLayout();
                }
            }
        });
        // Requests fresh user data. LiveData also passes the latest stored value to the observer
        // registered just above.
        userViewModel.refreshUser();
        // Copies the shared unread count into every type 1 grid item. For example, a count of 5
        // with items of types 1, 2 and 1 sets both type 1 items to 5, and the grid redraws once.
        // With no type 1 item, nothing is redrawn.
        userViewModel.getUnreadCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (btnAdapter == null) {
                    return;
                }
                boolean needUpdate = false;
                List<Action_1201.BtnItem> list = btnAdapter.getItems();
                for (Action_1201.BtnItem item : list) {
                    if (item.btnType == 1) {
                        item.unRead = integer;
                        needUpdate = true;
                    }
                }
                if (needUpdate) {
                    btnAdapter.notifyDataSetChanged();
                }
            }
        });

        // Handles only successful sign-ins and clears the stored value first. A later observer
        // therefore does not replay an old result, and the null it posts is ignored by the guard.
        userViewModel.getSignInResult().observe(this, new Observer<Response_6001>() {
            @Override
            public void onChanged(Response_6001 response_6001) {
                if (response_6001 != null && response_6001.isSign) {
                    userViewModel.getSignInResult().setValue(null);
                    if (popup != null) {
                        popup.onSignResult(response_6001);
                    }
                }
            }
        });

        bindClickListeners();

        // Main page refresh, delivered again after each loadAction in onResume or onRefreshData.
        // Exposure is tracked even when the value is null.
        getViewModel(MyViewModel.class).getActionLiveData().observe(this, new Observer<Action_1201>() {
            @Override
            public void onChanged(Action_1201 action_1201) {
                if (action_1201 != null) {
                    binding.changeLanguageGroup.setVisibility(action_1201.langListIsShow ? View.VISIBLE : View.GONE);
                    List<Action_1201.AssetItem> list = action_1201.assetItems;
                    if (list != null) {
                        // Asset items are read by position. Index 2 supplies the credit count and
                        // index 1 becomes the gift-money row's tag for onClick. A two-item list
                        // sets only the tag, and the credit text keeps its old value.
                        if (list.size() > 2) {
                            Action_1201.AssetItem item = list.get(2);
                            binding.credit.setText(String.valueOf(item.num));
                        }
                        if (list.size() > 1) {
                            binding.giftMoneyLl.setTag(list.get(1));
                        }
                    }
                    // The new-card offer takes priority over the VIP renewal card; see
                    // refreshChargeCards.
                    refreshChargeCards(action_1201.newCardInfo, action_1201.vipInfo);
                    refreshSvipCard(action_1201.svipInfo);

                    boolean showBtns = action_1201.btnItems != null && action_1201.btnItems.size() > 0;
                    binding.btns.setVisibility(showBtns ? View.VISIBLE : View.GONE);
                    if (showBtns) {
                        try {
                            // Items from a new response have no badge count yet, so the current
                            // shared unread count is copied into type 1 items before they reach
                            // the adapter. Any exception is only logged, and the items are still
                            // set.
                            for (Action_1201.BtnItem btnItem : action_1201.btnItems) {
                                if (btnItem.btnType == 1) {
                                    LiveData<Integer> unReadCount = userViewModel.getUnreadCount();
                                    if (unReadCount != null) {
                                        btnItem.unRead = unReadCount.getValue();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.printException(e);
                        }
                        btnAdapter.setItems(action_1201.btnItems);
                        if (binding.btns.getLayoutManager() instanceof GridLayoutManager) {
                            // The three-column span set in initViews is replaced by the item
                            // count, capped at four. For example, 2 items give 2 columns and 7
                            // items give 4 columns over two rows.
                            int numColumn = Math.min(4, action_1201.btnItems.size());
                            ((GridLayoutManager) binding.btns.getLayoutManager()).setSpanCount(numColumn);
                        }
                    }

                    // A non-empty invite link shows the row and is stored as its click action. The
                    // tracking position comes from the link's TrackPosition parameter; a default
                    // position is built when that parameter is empty or the link does not parse.
                    boolean showInvitationRl = TextUtils.isEmpty(action_1201.inviteFriendsLink) == false;
                    binding.myInvitationRl.setVisibility(showInvitationRl ? View.VISIBLE : View.GONE);
                    if(showInvitationRl){
                        binding.myInvitationRl.setTag(R.id.style_click_wrap_data, action_1201.inviteFriendsLink);
                        NdActionParser.NdAction action = NdActionParser.NdAction.parse(action_1201.inviteFriendsLink);
                        if(action != null){
                            String trackPosition = action.getParameter("TrackPosition");
                            if(!FormatUtil.isEmpty(trackPosition)){
                                binding.myInvitationRl.setTag(R.id.style_click_track_position, trackPosition);
                            }else{
                                binding.myInvitationRl.setTag(R.id.style_click_track_position, AnalyticsEvents.buildTrackPosition(40160100L, null));
                            }
                        }else{
                            binding.myInvitationRl.setTag(R.id.style_click_track_position, AnalyticsEvents.buildTrackPosition(40160100L, null));
                        }
                    }

                    // Same handling as the invite row, but for the invite-code link and with its
                    // own default tracking position.
                    boolean showInvitationCodeRl = TextUtils.isEmpty(action_1201.inviteFriendsCodeLink) == false;
                    binding.myInvitationCodeRl.setVisibility(showInvitationCodeRl ? View.VISIBLE : View.GONE);
                    if(showInvitationCodeRl){
                        binding.myInvitationCodeRl.setTag(R.id.style_click_wrap_data, action_1201.inviteFriendsCodeLink);
                        NdActionParser.NdAction action = NdActionParser.NdAction.parse(action_1201.inviteFriendsCodeLink);
                        if(action != null){
                            String trackPosition = action.getParameter("TrackPosition");
                            if(!FormatUtil.isEmpty(trackPosition)){
                                binding.myInvitationCodeRl.setTag(R.id.style_click_track_position, trackPosition);
                            }else{
                                binding.myInvitationCodeRl.setTag(R.id.style_click_track_position, AnalyticsEvents.buildTrackPosition(40160101L, null));
                            }
                        }else{
                            binding.myInvitationCodeRl.setTag(R.id.style_click_track_position, AnalyticsEvents.buildTrackPosition(40160101L, null));
                        }
                    }

                    // Banners are refreshed last, after all other sections are set.
                    refreshActions(action_1201);
                }
                ExposureTracker.trackExpose(binding.getRoot(), "");
            }
        });

        // Boolean resources decide whether the email and phone binding rows exist on this build;
        // the same email switch also picks the tip in getSwitchAccountTip.
        binding.bindEmail.setVisibility(ResourceUtil.getBoolean(R.bool.switch_email) ? View.VISIBLE : View.GONE);
        binding.bindPhone.setVisibility(ResourceUtil.getBoolean(R.bool.switch_phone) ? View.VISIBLE : View.GONE);

        // Every scroll step is passed to SuspensionHelper.
        binding.main.setOnScrollListener(new ScrollListenerView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                SuspensionHelper.onScroll();
            }
        });

        // Exposure is measured again only when scrolling settles, not on each scroll step.
        binding.main.setOnChangeStatusListener(new ScrollListenerView.OnChangeStatusListener() {
            @Override
            public void onStatusChange(boolean isIdle) {
                if(isIdle){
                    ExposureTracker.trackExpose(binding.getRoot(), "");
                }
            }
        });

        NestedScrollView scrollView = new NestedScrollView(getActivity());
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            }
        });

        // Forwards each non-null duration record straight to analytics, using its own position,
        // type and time.
        getViewModel(MyViewModel.class).getReportLiveData().observe(this, new Observer<ReportCDData>() {
            @Override
            public void onChanged(ReportCDData reportCDData) {
                if (reportCDData == null) {
                    return;
                }
                AnalyticsReporter.reportPlayDuration(reportCDData.position, reportCDData.type, reportCDData.time);
            }
        });

        // Each red-dot flag from MainViewModel shows or hides its badge. onClick clears these
        // flags before opening the language screen or the invitation link.
        getViewModel(MainViewModel.class).getLanguageRedPoint().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                binding.languagePoint.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
            }
        });
        getViewModel(MainViewModel.class).getInvitationRedPoint().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                binding.invitationIcon.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
            }
        });

        // The radii pairs round the top-left and bottom-right corners only, using a 6dp radius.
        int cornor =  DensityUtils.dp2px(6);
        GradientDrawable bg2 = DrawableUtils.createGradientDrawable(getActivity(), new int[]{Color.parseColor("#ffe2c2"), Color.parseColor("#ffdbb2")}, GradientDrawable.Orientation.LEFT_RIGHT, new float[]{cornor, cornor, 0, 0, cornor, cornor, 0, 0});
        binding.bundleCdv.setBackground(bg2);
        // Ticks every 1000 ms. Only the finish matters: the countdown hides itself and new user
        // data is requested, read through the field with a null check.
        binding.bundleCdv.setTickListener(1000, new CountdownView.CountdownCallback<CustomCountDowView>() {
            @Override
            public void onTick(CustomCountDowView cv, long leftTime) { }

            @Override
            public void onFinish(CustomCountDowView cv) {
                // 隐藏倒计时
                if (cv != null) {
                    cv.setVisibility(View.GONE);
                }
                UserViewModel userViewModel = MyFragment.this.userViewModel;
                if (userViewModel != null) {
                    userViewModel.refreshUser();
                }
            }
        });
    }

    // 刷新充值优惠和会员续费等布局
    private void refreshChargeCards(UserNewCardInfoDto newCardInfo, VipData vipData) {
        // Decides which card shows. With new-card info, the bundle shows and VIP is hidden. With
        // only VIP data, the VIP card shows. With neither, the whole left group is hidden and its
        // tag cleared.
        boolean isShowBundle = newCardInfo != null;
        boolean isShowVip = newCardInfo == null && vipData != null;
        setBundleVisible(isShowBundle);
        setVipVisible(isShowVip);

        // Made visible first; only the final branch hides it again.
        binding.chargeLeftGroup.setVisibility(View.VISIBLE);
        if (newCardInfo != null) {
            // The card is updated before the countdown helpers read it to show and track the
            // countdown.
            newCardInfo.updateLocal();
            CountDownHelper.showCountDown(newCardInfo, binding.bundleCdv);
            CountDownHelper.trackExposeCountDown(newCardInfo, binding.bundleCdv);
            binding.bundleTitle.setText(String.valueOf(newCardInfo.total));
            if (TextUtils.isEmpty(newCardInfo.bonusProportion)) {
                binding.bundleDisTv.setVisibility(View.GONE);
            } else {
                binding.bundleDisTv.setVisibility(View.VISIBLE);
                int radius = DensityUtils.dp2px(6);
                int disBgColor = Color.parseColor("#f36400");
                // The radii round every corner except the bottom-left.
                GradientDrawable bg = DrawableUtils.createCornerDrawable(getActivity(), disBgColor,
                        new float[]{radius, radius, radius, radius, radius, radius, 0, 0});
                binding.bundleDisTv.setBackground(bg);
                binding.bundleDisTv.setText(newCardInfo.bonusProportion);
            }
            // onClick executes this tag only when it is a String, and otherwise opens the coin
            // bundle screen.
            binding.chargeLeftGroup.setTag(newCardInfo.ndAction);
        } else if (isShowVip) {
            binding.vipTitle.setText(vipData.leftTitle);
            // A date string takes priority and is formatted; otherwise the plain right title is
            // used. An empty result hides the subtitle.
            String rightTitle = !TextUtils.isEmpty(vipData.dateTimeStr) ? TimeFormatUtil.formatDateTime(vipData.dateTimeStr) : vipData.rightTitle;
            binding.vipSubTitle.setVisibility(TextUtils.isEmpty(rightTitle) ? View.GONE : View.VISIBLE);
            binding.vipSubTitle.setText(rightTitle);
            binding.chargeLeftGroup.setTag(vipData.url);
        } else {
            binding.chargeLeftGroup.setTag(null);
            binding.chargeLeftGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the SVIP card when data exists. The card's click listener is attached here because
     * svip_group is not in bindClickListeners. The DTO is kept as a tag so onClick can choose
     * between its action and its rule popup.
     */
    private void refreshSvipCard(UserSvipDto vipData) {
        // 无数据则隐藏SVIP布局
        if (vipData == null) {
            binding.svipGroup.setVisibility(View.GONE);
            return;
        }
        binding.svipGroup.setVisibility(View.VISIBLE);
        // Without an expiry time the title comes from the DTO. With one, the formatted date is
        // placed into the end-date string resource.
        if (TextUtils.isEmpty(vipData.expireTime)) {
            binding.svipTitle.setText(vipData.title);
        } else {
            // 时间处理
            String showDate = DateUtil.formatDate(vipData.expireTime, false);
            String showText = ResourceUtil.formatString(R.string.vip_sign_card_end_date, showDate);
            binding.svipTitle.setText(showText);
        }
        binding.svipGroup.setTag(vipData);
        binding.svipGroup.setOnClickListener(this);
    }

    private void refreshActions(Action_1201 action_1201) {
        List<Action_1201.Banner> list = action_1201.banners;
        if (list != null && !list.isEmpty()) {
            binding.bannerGroup.setVisibility(View.VISIBLE);
            // Builds one holder creator that inflates a banner item and loads each banner image
            // into it. Image load failures are only logged.
            if (bannerAdapter == null) {
                bannerAdapter = new CBViewHolderCreator() {
                    @Override
                    public int getLayoutId() {
                        return R.layout.welfare_item_banner_item;
                    }

                    @Override
                    public Holder createHolder(View itemView) {
                        return new Holder<Action_1201.Banner>(itemView) {
                            private ImageView imageView;
                            @Override
                            protected void initView(View view) {
                                imageView = view.findViewById(R.id.banner);
                            }
                            @Override
                            public void updateUI(Action_1201.Banner banner) {
                                try {
                                    ImageLoader.getInstance().pullForImageView(banner.img, imageView);
                                } catch (Exception e) {
                                    LogUtils.printException(e);
                                }
                            }
                        };
                    }
                };
            }
            // Pages are reset on every refresh. The click handler reads from this refresh's banner
            // list, so positions match the pages just set.
            binding.convenientBanner.setPages(bannerAdapter, action_1201.banners)
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            String url = action_1201.banners.get(position).url;
                            executeNdAction(url);
                        }
                    })
                    .setPointViewVisible(true)
                    .setPageIndicator(new int[]{R.drawable.banner_indicator_normal, R.drawable.banner_indicator_selected});
            // Autoplay starts at 3000 ms only when it is not already running, so repeated
            // refreshes don't restart the timer.
            if (!binding.convenientBanner.isTurning()) {
                binding.convenientBanner.startTurning(3000L);
            }
            // One banner means no looping, no page dots and no autoplay. This runs after the start
            // call, so it stops the turning that was just started.
            if (action_1201.banners.size() <= 1) {
                binding.convenientBanner.setCanLoop(false).setPointViewVisible(false).stopTurning();
            }
        } else {
            binding.bannerGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Picks a tip based on which login type the build uses. With the email switch on and an empty
     * email, the email tip is returned; with it off and an empty phone, the phone tip. A missing
     * user or a bound account gives an empty string.
     */
    private String getSwitchAccountTip() {
        UserInfoData data = UserManager.getInstance().getUser();
        // 切换邮箱提示
        if (data != null) {
            if (ResourceUtil.getBoolean(R.bool.switch_email)) {
                if (TextUtils.isEmpty(data.eMail)) {
                    return "切换账号邮箱温馨提示";
                }
            } else {
                if (TextUtils.isEmpty(data.phone)) {
                    return "切换账号手机温馨提示";
                }
            }
        }
        return "";
    }

    // 切换bundle布局显示
    private void setBundleVisible(boolean isShow) {
        // The countdown and discount views follow the group. refreshChargeCards may then hide the
        // discount text again when there is no bonus text.
        binding.bundleGroup.setVisibility(isShow ? View.VISIBLE : View.GONE);
        binding.bundleCdv.setVisibility(isShow ? View.VISIBLE : View.GONE);
        binding.bundleDisTv.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    // 切换会员布局显示
    private void setVipVisible(boolean isShow) {
        binding.vipGroup.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Ids not found under the root view are skipped, so the list can name views that this layout
     * may lack. Views not in the list get no listener here.
     */
    private void bindClickListeners() {
        int[] ids = new int[] {
            R.id.header, R.id.to_sign, R.id.money, R.id.gift_money_ll, R.id.gift_money, R.id.charge_left_group,
            R.id.credit, R.id.my_exchange, R.id.change_language_group, R.id.bind_phone, R.id.bind_email, R.id.reset_password,
            R.id.help, R.id.charge_right_group, R.id.setting, R.id.my_invitation_rl, R.id.my_invitation_code_rl
        };

        for (int id : ids) {
            View view = binding.getRoot().findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click and possibly null. Several branches try a configured or tagged
        // action first and return early only when executeNdAction reports success; otherwise they
        // fall back to a fixed screen.
        Response_12041 config = AppConfigHolder.getInstance().getConfig();
        switch (v.getId()) {
            case R.id.header:
                AnalyticsReporter.reportClickPositionId(40010200);
                trackClick(40010200);
                PersonActivity.start(getActivity());
                break;
            // Tries three steps in order: the user's own bonus-center link, then the configured
            // point-center action, then the in-app sign-in popup.
            case R.id.to_sign:
                UserInfoData userInfoData = UserManager.getInstance().getUser();
                if (userInfoData != null
                        && userInfoData.bonusLink != null
                        && !TextUtils.isEmpty(userInfoData.bonusLink.userCenterActionPointCenter)) {
                    boolean isExecute = executeNdAction(userInfoData.bonusLink.userCenterActionPointCenter);
                    if (isExecute) {
                        return;
                    }
                }
                // Thanks to short-circuit evaluation, the popup path runs only when the config is
                // missing, its action is empty, or running that action fails.
                if (config == null || TextUtils.isEmpty(config.usercenterActionPointCenter) || !executeNdAction(config.usercenterActionPointCenter)) {
                    // A new one-shot observer is added on each click. On the first non-null data
                    // it removes itself and clears the value, so the next click's observer does
                    // not get old data at once.
                    userViewModel.getSignData().observe(this, new Observer<Response_6002>() {
                        @Override
                        public void onChanged(Response_6002 response_6002) {
                            if (response_6002 == null) {
                                return;
                            }
                            userViewModel.getSignData().removeObserver(this);
                            userViewModel.getSignData().setValue(null);
                            if (popup != null) {
                                popup.dismiss();
                            }
                            // Any earlier popup is dismissed before a new one is made. It is shown
                            // only while the activity is alive, and its data and listener are set
                            // after that.
                            MyFragment.this.popup = new SignPop(MyFragment.this.getActivity());
                            if (!MyFragment.this.getActivity().isFinishing() && !MyFragment.this.getActivity().isDestroyed()) {
                                popup.showPopup();
                            }
                            popup.setData(response_6002);
                            popup.setListener(new SignPop.Listener() {
                                @Override
                                public void onSign() {
                                    userViewModel.signIn();
                                }

                                @Override
                                public void onUrlClick(String url) {
                                    executeNdAction(url);
                                }
                            });
                        }
                    });
                    // Loading is requested after the observer is registered, so the result reaches
                    // it.
                    userViewModel.loadSignDetail();
                }
                break;
            case R.id.charge_right_group:
                AnalyticsReporter.reportClickPositionId(40020600);
                trackClick(40020600);
                RechargeActivity.start(getActivity());
                break;
            case R.id.gift_money:
            case R.id.gift_money_ll:
                // Both gift-money ids use the row's tag, which the action refresh set to the
                // second asset item.
                Object tag = binding.giftMoneyLl.getTag();
                if (tag instanceof Action_1201.AssetItem) {
                    Action_1201.AssetItem assetItem = (Action_1201.AssetItem)tag;
                    if (!TextUtils.isEmpty(assetItem.url)
                            && executeNdAction(assetItem.url)) {
                        return;
                    }
                }
                // The URL comes from config, or from a string resource when that is empty.
                // toPrizeType=2 is appended after "?" when the URL has no query yet, or after "&"
                // when it already has one such as a=1.
                String url = config != null ? config.myBackpackUrl : "";
                url = TextUtils.isEmpty(url) ? ResourceUtil.getString(R.string.backpack_url) : url;
                url = url.contains("?") ? (url + "&toPrizeType=2") : (url + "?toPrizeType=2");
                WebLauncher.open(getActivity(), url);
                break;
            case R.id.copy_qq_num:
                if (copyText(getString(R.string.copy_qq_num))) {
                    ToastUtil.show(ResourceUtil.formatString(R.string.has_copy_to_clipboard, getString(R.string.copy_qq_num)));
                }
                break;
            case R.id.kf_email:
                if (copyText(getString(R.string.contact_email))) {
                    ToastUtil.show(ResourceUtil.formatString(R.string.has_copy_to_clipboard, getString(R.string.contact_email)));
                }
                break;
            case R.id.kf_phone:
                {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + getString(R.string.inland_customer_service_phone));
                    intent.setData(data);
                    startActivity(intent);
                }
                break;
            case R.id.bind_email:
                // A configured bind-email action takes priority; the built-in email binding screen
                // opens only when it is missing or fails.
                if (config != null && !TextUtils.isEmpty(config.usercenterActionBindEmail)) {
                    if (executeNdAction(config.usercenterActionBindEmail)) {
                        return;
                    }
                }
                SwiperBindEmailActivity.start(getActivity());
                break;
            case R.id.bind_phone:
                PhoneLoginActivity.start(getActivity());
                break;
            case R.id.setting:
                SettingActivity.start(getActivity());
                break;
            case R.id.my_exchange:
                AnalyticsReporter.reportClickPositionId(40080000);
                trackClick(40080000);
                GoodsRemarkActivity.start(getActivity());
                break;
            case R.id.charge_left_group:
                // The tag is set by refreshChargeCards and runs through the hosting BaseActivity
                // only when it is a String. Otherwise the click is reported and the coin bundle
                // screen opens.
                if (v.getTag() instanceof String && getActivity() instanceof BaseActivity) {
                    boolean isExecute = ((BaseActivity) getActivity()).executeNdAction((String) v.getTag());
                    if (isExecute) {
                        return;
                    }
                }
                AnalyticsReporter.reportClickPositionId(40030000);
                trackClick(40030000);
                CoinBundleActivity.launch(getActivity());
                break;
            case R.id.change_language_group:
                // The language badge is cleared before the language screen opens.
                getViewModel(MainViewModel.class).hideLanguageRedPoint();
                ChangeLanguageActivity.launch(getActivity());
                break;
            case R.id.credit:
                JifenRemarkActivity.start(getActivity());
                break;
            case R.id.help:
                // The help page URL is built from the CommonConfig base URL and client product id,
                // with mt=4 added as a fixed query parameter.
                WebLauncher.open(getActivity(), CommonConfig.webPageUrl + "?client_proid=" + CommonConfig.clientProId + "&mt=4");
                break;
            case R.id.reset_password:
                ResetPasswordActivity.start(getActivity());
                break;
            case R.id.my_invitation_code_rl:
            case R.id.my_invitation_rl:
                // Both invitation rows run the link stored in their tag, but only the invite row
                // clears its red dot.
                if(v.getId() == R.id.my_invitation_rl){
                    getViewModel(MainViewModel.class).hideInvitationRedPoint();
                }
                Object tagUrl1 = v.getTag(R.id.style_click_wrap_data);
                if (tagUrl1 instanceof String) {
                    executeNdAction((String) tagUrl1);
                }
                break;
            case R.id.svip_group:
                {
                    Object svipTag = v.getTag();
                    if (svipTag instanceof UserSvipDto) {
                        UserSvipDto dto = (UserSvipDto) svipTag;
                        // Without an expiry time the card runs its action. With one, a 250dp
                        // rule-text popup is anchored to the SVIP icon and shifted left by the
                        // icon's measured width.
                        if (TextUtils.isEmpty(dto.expireTime)) {
                            ActionExecutor.execute(v, dto.ndAction);
                            return;
                        }
                        TextTipPopup tipPopup = new TextTipPopup(getContext(), dto.ruleText);
                        tipPopup.setWidth(DensityUtils.dp2px(250));
                        tipPopup.setMode(0);
                        tipPopup.setMargin(DensityUtils.dp2px(0));
                        tipPopup.showAt(binding.svipIcon, -binding.svipIcon.getMeasuredWidth(),
                                DensityUtils.dp2px(1), DensityUtils.dp2px(12));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Page-time start point. It is set in onCreate and reset in onViewCreated, so the reported
     * time runs from view creation to the first resume.
     */
    private long startTime = 0L;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Action data is reloaded on every resume, which repaints all action-driven sections
        // through their observer.
        getViewModel(MyViewModel.class).loadAction();

        // The base-class flag limits the page-time report to a single send while it stays true.
        if (!pageTimeReported) {
            pageTimeReported = true;
            AnalyticsReporter.reportPlayDuration(40000010L, 7, System.currentTimeMillis() - startTime);
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        // The load is posted to the view's message queue, so it runs after the current work on the
        // main thread. It is skipped when there is no view, and failures are only logged.
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        getViewModel(MyViewModel.class).loadAction();
                    } catch (Exception e) {
                        LogUtils.printException(e);
                    }
                }
            });
        }
    }
}
