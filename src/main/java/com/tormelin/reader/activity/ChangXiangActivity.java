/*
 * Shows a membership-card screen. initView wires clicks, two grids, an icon grid and a vertical
 * card pager, then asks VipViewModel for Response_33001, whose observer calls bindData to fill
 * every section. Swiping the pager re-runs updateTask, updateIcons and updateVipUser with the
 * selected card's viewType, and these read the cached Response_33001 from the view model. Tapping
 * a card or the bottom button requests Response_10301, whose observer opens VipChargePopup; a
 * success message from the pay action closes it and reloads the screen data one second later.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.beandata.vip.ChangxiangCard;
import com.tormelin.beandata.vip.IconTextItem;
import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.beandata.vip.Response_33001;
import com.tormelin.beandata.vip.UserInfo1;
import com.tormelin.beandata.vip.VipRewardTask;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.NestedScrollListenerView;
import com.tormelin.reader.adapter.BookVipAdapter;
import com.tormelin.reader.adapter.CardPageAdapter2;
import com.tormelin.reader.adapter.ChangxiangVipAdapter;
import com.tormelin.reader.adapter.HalfScreenAction;
import com.tormelin.reader.adapter.IconAdapter;
import com.tormelin.reader.pop.VipChargePopup;
import com.tormelin.reader.viewmodel.UserViewModel;
import com.tormelin.reader.viewmodel.VipViewModel;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;
import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActivityChangXiangBinding;

/**
 * 畅享卡相关的状态处理
 */
public class ChangXiangActivity extends BaseViewModelActivity<ActivityChangXiangBinding> implements View.OnClickListener {
    ChangxiangVipAdapter vipAdapter;
    /**
     * Two-column category grid; a tap opens the URL of the cateForm.vipCates entry at the same
     * position, so its order must match the list given to setData in bindData.
     */
    HalfScreenAction cateAdapter;
    BookVipAdapter bookAdapter;
    CardPageAdapter2 cardAdapter;
    IconAdapter iconAdapter;
    VipChargePopup payPopup;

    /**
     * Used both as the pager's offscreen page limit and as the largest icon count that still gets
     * one column per icon.
     */
    private final int pageLimit = 3;
    /**
     * Set in initView to a quarter of the screen height; the bottom button only appears after
     * scrolling past it, e.g. 480 px on a 1920 px tall screen.
     */
    private int scrollThreshold = 0;
    /**
     * Scroll distance past scrollThreshold over which the bottom button's alpha rises from 0 to 1.
     */
    private int fadeDistance = DensityUtils.dp2px(70);

    /**
     * Filled in onPay in the order money, shopItemId, itemId, payType, paySource; the two %d slots
     * take the int arguments.
     */
    private String checkInActionTemplate = "ndaction:tocheckincard(money=%d&shopItemId=%s&itemId=%s&payType=%d&paysource=%s)";

    @Override
    public int getLayoutId() {
        return R.layout.activity_chang_xiang;
    }

    @Override
    public void initView() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        this.scrollThreshold = displayMetrics.heightPixels / 4;

        binding.panelTask.setOnClickListener(this);
        binding.vipMore.setOnClickListener(this);
        binding.banner.setOnClickListener(this);
        binding.bookMore.setOnClickListener(this);
        binding.bottomOpen.setOnClickListener(this);

        iconAdapter = new IconAdapter(this);
        binding.panelIcons.setAdapter(iconAdapter);
        binding.panelIcons.setExpanded(true);

        cateAdapter = new HalfScreenAction(this);
        binding.panelVipCard.setNumColumns(2);
        binding.panelVipCard.setAdapter(cateAdapter);
        binding.panelVipCard.setTouchable(true);
        binding.panelVipCard.setExpanded(true);
        binding.panelVipCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception, such as no cached data yet or a missing cateForm, is swallowed,
                // so the tap does nothing.
                try {
                    Response_33001 data = ((VipViewModel) getViewModel(VipViewModel.class)).getVipData().getValue();
                    String url = data.cateForm.vipCates.get(position).url;
                    executeNdAction(url);
                } catch (Exception e) {
                }
            }
        });

        bookAdapter = new BookVipAdapter(this);
        binding.bookVipCard.setNumColumns(3);
        binding.bookVipCard.setAdapter(bookAdapter);
        binding.bookVipCard.setTouchable(true);
        binding.bookVipCard.setExpanded(true);
        // Three-column book grid; like the category grid, the position indexes bookForm.books in
        // the cached response.
        binding.bookVipCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Response_33001 data = ((VipViewModel) getViewModel(VipViewModel.class)).getVipData().getValue();
                    String url = data.bookForm.books.get(position).url;
                    executeNdAction(url);
                } catch (Exception e) {
                }
            }
        });

        // 卡片的Adapter
        cardAdapter = new CardPageAdapter2(this);
        cardAdapter.setOnCardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops a repeat tap on the same view within the window given as 1000.
                if (!ClickUtils.checkClick(view.hashCode(), 1000))
                    return;

                // The card's UserInfo1 comes from its tag_data tag; a non-empty showVipNdaction
                // wins, otherwise the pay flow starts as for the bottom button.
                UserInfo1 userInfo1 = (UserInfo1) view.getTag(R.id.tag_data);
                if (!StringUtil.isEmpty(userInfo1.showVipNdaction))
                    executeNdAction(userInfo1.showVipNdaction);
                else {
                    // E.g. trackPosition 12 gives 412; it is saved before loadPayData so
                    // showPayDialog can pass it to the popup through getTempTrackPath.
                    long id = trackPosition + 400L;
                    saveTempTrackPath(id);
                    ((VipViewModel) getViewModel(VipViewModel.class)).loadPayData();
                }
            }
        });
        // 设置可以循环
        cardAdapter.setLoop(true);

        binding.cards.setAdapter(cardAdapter);

        Drawable cardDrawable = ResourceUtil.getDrawable(R.drawable.ic_bg_card_crystal);
        // Keeps the card drawable's aspect ratio across the screen width minus a 13 dp margin on
        // each side: with 1002 px of width and a 600x300 drawable the height is 501.
        int height = (displayMetrics.widthPixels - DensityUtils.dp2px(13) * 2) * cardDrawable.getIntrinsicHeight() / cardDrawable.getIntrinsicWidth();
        // 网文样式下卡片高度缩小为90%
        cardAdapter.setCardHeight(!ResourceUtil.getBool(R.bool.setup_webnovel_style) ? height : (int) (height * 0.9f));
        // Initial pager height; bindData recomputes it from getCardHeight, which may be the 90%
        // value, and drops the 1.2 factor when only one card exists.
        binding.cards.getLayoutParams().height = (int) (height * 1.2f);

        binding.cards.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        binding.cards.setOffscreenPageLimit(pageLimit);

        // The adapter itself acts as the page transformer; bindData removes it when there is a
        // single card.
        binding.cards.setPageTransformer(cardAdapter);
        binding.cards.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Null responses make each update method fall back to the view model's cached
                // Response_33001, so nothing changes before the first load.
                ChangxiangCard cx = cardAdapter.getItem(position);
                if (cx != null) {
                    updateTask(null, cx.viewType);
                    updateIcons(null, cx.viewType);
                    updateVipUser(null, cx.viewType);
                }
            }
        });

        setupScrollListener();

        // 显示加载并请求产品数据
        showWait();

        VipViewModel viewModel = getViewModel(VipViewModel.class);
        viewModel.loadVipData();
        // Observing after loadVipData loses nothing, since LiveData delivers its current value to
        // a new observer.
        viewModel.getVipData().observe(this, new Observer<Response_33001>() {
            @Override
            public void onChanged(Response_33001 response) {
                hideWait();
                bindData(response);
            }
        });

        viewModel.getPayData().observe(this, new Observer<Response_10301>() {
            @Override
            public void onChanged(Response_10301 response) {
                // 默认页(index=0)且允许升级超级季费时，选中索引2
                int currentIndex = binding.cards.getCurrentItem() % cardAdapter.getDataArray().size();
                // On the first card, if an upgrade is allowed, the popup preselects index 2
                // instead of 0.
                if (currentIndex == 0 && response.canUpSvip()) {
                    currentIndex = 2;
                }
                showPayDialog(response, currentIndex);
            }
        });
    }

    /**
     * Builds one card from vipUInfo (viewType 0), plus a second from uInfo (viewType 1) in
     * webnovel style. viewType later picks between each paired field of the response, such as
     * rewardTaskVip or rewardTask. Sections whose form is null keep their previous content.
     */
    public void bindData(Response_33001 response) {
        UserInfo1 userInfo1 = response.uInfo;

        List<ChangxiangCard> dataSet = new ArrayList<>();
        if (ResourceUtil.getBool(R.bool.setup_webnovel_style)) {
            ChangxiangCard card = new ChangxiangCard();
            card.userInfo1 = response.vipUInfo;
            card.viewType = 0;
            dataSet.add(card);

            card = new ChangxiangCard();
            card.userInfo1 = response.uInfo;
            card.viewType = 1;
            dataSet.add(card);
        } else {
            ChangxiangCard card = new ChangxiangCard();
            card.userInfo1 = response.vipUInfo;
            card.viewType = 0;
            dataSet.add(card);
        }

        cardAdapter.setDataArray(dataSet);
        // 多于一张卡片时循环显示
        boolean loop = dataSet.size() > 1;
        binding.cards.getLayoutParams().height = (int) (cardAdapter.getCardHeight() * (loop ? 1.2f : 1.0f));
        binding.cards.setPageTransformer(loop ? cardAdapter : null);
        cardAdapter.setLoop(loop);

        // Starts in the middle of the adapter's range, offset by showVipView. If getItemCount were
        // 1000 with two cards, showVipView 1 would give position 501, which maps to the uInfo
        // card.
        binding.cards.setCurrentItem(cardAdapter.getItemCount() / dataSet.size() + response.showVipView, false);

        updateTask(response, response.showVipView);
        updateIcons(response, response.showVipView);
        updateVipUser(response, response.showVipView);

        if (response.cateForm != null) {
            binding.vipTitle.setText(response.cateForm.title);
            binding.vipMore.setText(response.cateForm.moreText);
            binding.vipMore.setTag(response.cateForm.moreUrl);
            cateAdapter.setData(response.cateForm.vipCates);
        }

        // A banner failure is only logged, so the book section below still binds.
        try {
            if (response.banner != null) {
                binding.bannerLine.setVisibility(View.VISIBLE);
                binding.banner.setVisibility(View.VISIBLE);
                // The jump URL is stored under the banner's own id, and onClick reads it back with
                // the same key.
                binding.banner.setTag(binding.banner.getId(), response.banner.jumpUrl);
                ImageLoader.getInstance().pullForImageView(response.banner.imgUrl, R.drawable.ic_placeholder_0, binding.banner);
            } else {
                binding.banner.setVisibility(View.GONE);
                binding.bannerLine.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.printThrowable(e);
        }

        if (response.bookForm != null) {
            binding.bookTitle.setText(response.bookForm.title);
            binding.bookMore.setText(response.bookForm.moreText);
            binding.bookMore.setTag(response.bookForm.moreUrl);
            bookAdapter.setData(response.bookForm.books);
        }
    }

    /**
     * 处理滚动事件，实现渐变效果
     */
    private void setupScrollListener() {
        // The bottom button is driven only when a current card exists and not both an expiry
        // string is present and webnovel style is on. With threshold 480 and fade distance 210,
        // scrollY 585 gives alpha 0.5; at or below the threshold the button is hidden.
        binding.scrollView.setOnScrollListener(new NestedScrollListenerView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                int pos = binding.cards.getCurrentItem();
                ChangxiangCard cx = null;
                // Any failure mapping the pager position, e.g. before data is bound, leaves cx
                // null and skips the update.
                try {
                    cx = cardAdapter.getItem(pos);
                } catch (Throwable e) {
                }

                if (cx != null && !(!TextUtils.isEmpty(cx.userInfo1.expireTimeStr) && ResourceUtil.getBool(R.bool.setup_webnovel_style))) {
                    if (scrollY > scrollThreshold) {
                        float alpha = (float) (scrollY - scrollThreshold) / fadeDistance;
                        binding.bottomOpen.setAlpha(alpha);
                        if (binding.bottomOpen.getVisibility() != View.VISIBLE) {
                            binding.bottomOpen.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (binding.bottomOpen.getVisibility() != View.GONE) {
                            binding.bottomOpen.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reloads the screen data after the 1000 delay, posted on bottomOpen; binding is checked both
     * before posting and when the runnable runs, and a null binding skips the reload.
     */
    private void postVipRefresh() {
        if (binding == null)
            return;

        // 1000毫秒后刷新数据
        binding.bottomOpen.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (binding != null) {
                    ((VipViewModel) getViewModel(VipViewModel.class)).loadVipData();
                }
            }
        }, 1000);
    }

    /**
     * viewType 0 selects iconVipTextItems, otherwise iconTextItems. The column count equals the
     * item count for up to pageLimit items, else 3; a null list gives 3 and an empty list gives 0.
     */
    private void updateIcons(Response_33001 response, int viewType) {
        if (response == null) {
            response = ((VipViewModel) getViewModel(VipViewModel.class)).getVipData().getValue();
        }

        if (response == null)
            return;

        ArrayList<IconTextItem> textItems = viewType == 0 ? response.iconVipTextItems : response.iconTextItems;
        iconAdapter.setData(textItems);
        binding.panelIcons.setNumColumns(textItems != null && textItems.size() <= pageLimit ? textItems.size() : 3);
    }

    /**
     * The panel is hidden when the selected task is null. A non-empty _title is preferred over
     * getTitle(), and subTitle is rendered as HTML but left unchanged when empty.
     */
    private void updateTask(Response_33001 response, int viewType) {
        if (response == null) {
            response = ((VipViewModel) getViewModel(VipViewModel.class)).getVipData().getValue();
        }

        if (response == null)
            return;

        VipRewardTask rewardTask = viewType == 0 ? response.rewardTaskVip : response.rewardTask;

        binding.panelTask.setVisibility(rewardTask == null ? View.GONE : View.VISIBLE);
        if (rewardTask != null) {
            if (TextUtils.isEmpty(rewardTask._title))
                binding.taskTitle.setText(rewardTask.getTitle());
            else
                binding.taskTitle.setText(rewardTask._title);

            if (!TextUtils.isEmpty(rewardTask.subTitle))
                binding.taskSubTitle.setText(Html.fromHtml(rewardTask.subTitle));
        }
    }

    /**
     * In webnovel style with an expiry string, the tag and alpha are left alone, yet visibility
     * and text are still set. Alpha only changes when the view is already scrolled past the
     * threshold, so otherwise it keeps its last value.
     */
    private void updateVipUser(Response_33001 response, int viewType) {
        if (response == null) {
            response = ((VipViewModel) getViewModel(VipViewModel.class)).getVipData().getValue();
        }

        if (response == null)
            return;

        UserInfo1 userInfo1 = viewType == 0 ? response.vipUInfo : response.uInfo;
        if (userInfo1 != null) {
            if (!(!TextUtils.isEmpty(userInfo1.expireTimeStr) && ResourceUtil.getBool(R.bool.setup_webnovel_style))) {
                binding.bottomOpen.setTag(R.id.tag_data, userInfo1);

                if (userInfo1.isShowVipBtn) {
                    int scroolY = binding.scrollView.getScrollY() - scrollThreshold;
                    if (scroolY > 0) {
                        // 向上滑动渐显，如果是向下滑动，不做处理
                        float alpha = (float) scroolY / fadeDistance;
                        binding.bottomOpen.setAlpha(alpha);
                    }
                }
            }

            binding.bottomOpen.setVisibility(userInfo1.isShowVipBtn ? View.VISIBLE : View.GONE);
            binding.bottomOpen.setText(userInfo1.btnTitle);
        }
    }


    /**
     * Starts this screen from the given activity with an explicit intent and no extras.
     */
    public static void start(Activity act) {
        act.startActivity(new Intent(act, ChangXiangActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_more:
            case R.id.book_more:
                // Tags are set in bindData from moreUrl; before that, the tag is null.
                executeNdAction((String) v.getTag());
                break;
            case R.id.bottomOpen:
            case R.id.open_vip:
                // Same track id as a card tap, but this path also reports it to AnalyticsReporter
                // before loading pay data.
                long id = trackPosition + 400L;
                AnalyticsReporter.reportClickPositionId(id);

                saveTempTrackPath(id);
                ((VipViewModel) getViewModel(VipViewModel.class)).loadPayData();
                break;
            case R.id.panelTask:
                Response_33001 data = ((VipViewModel) getViewModel(VipViewModel.class)).getVipData().getValue();
                if (data != null) {
                    // 区分普通用户的文案或者是vip用户有另外的文案
                    String action = "";
                    if (data.rewardTask != null)
                        action = data.rewardTask.link;

                    if (TextUtils.isEmpty(action) && data.rewardTaskVip != null)
                        action = data.rewardTaskVip.link;

                    executeNdAction(action);
                }
                break;
            case R.id.banner: {
                // Only a String stored under the banner's id triggers an action, so a banner that
                // was never bound does nothing.
                Object tag = v.getTag(v.getId());
                if (tag instanceof String)
                    executeNdAction((String) tag);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 支付弹窗
     *
     * @param response      支付信息
     * @param selectedIndex 默认选中的索引
     */
    public void showPayDialog(Response_10301 response, int selectedIndex) {
        // Blocks a second popup while one is showing, e.g. when pay data is emitted again.
        if (payPopup != null && payPopup.isShowing())
            return;

        UserViewModel userViewModel = getViewModel(UserViewModel.class);
        UserInfoData data = userViewModel.getUserLiveData().getValue();

        // The popup gets the user's vip field, or null if no UserInfoData has been loaded.
        payPopup = new VipChargePopup(this, response, data == null ? null : data.vip, selectedIndex);
        payPopup.setTrackPath(getTempTrackPath());

        // The popup is shown only while the activity is alive; the listener is attached after
        // show.
        if (!this.isFinishing() && !this.isDestroyed()) {
            payPopup.show();
        }

        payPopup.setListener(new VipChargePopup.PayCallback() {
            @Override
            public void onClose() {

            }

            @Override
            public void onPay(int payType, String shopItemId, String itemId, int money, String oldItemId, String paySource) {
                // The whole formatted action, ids included, is lowercased before it runs.
                String url = FormatUtil.format(checkInActionTemplate, money, shopItemId, itemId, payType, paySource);
                executeNdAction(url.toLowerCase(), new ActionHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // 成功后刷新数据
                        if (msg.what == 10000) {
                            if (payPopup != null)
                                payPopup.dismiss();
                            postVipRefresh();
                        }
                    }
                });
            }
        });
    }
}
