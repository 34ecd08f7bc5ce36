/*
 * Shows a payment screen of sign cards split into two horizontal lists, lets the user pick one,
 * and turns that pick into payment parameters. initViews starts the load through PayViewModel,
 * builds the adapters and then observes the pay config LiveData. Each emission of that LiveData
 * rebuilds both card lists, the tip under the selected card, the rules and the card status
 * subtitle, then asks a hosting RechargeActivity to refresh its pay buttons. The selection lives
 * in PayViewModel, so clicks, redraws and buildPayParameter all read the same state. User info
 * fills the header, and the support rows dial or copy contact details.
 */
package com.tormelin.reader.pay.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.analytics.AnalyticsEvents;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.pay.Response_1030;
import com.tormelin.beandata.response.ChargeItemOther;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.utils.DateUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.view.HighlightTextUtils;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.pay.adapter.RulesAdapter;
import com.tormelin.reader.pay.adapter.SignCardAdapter;
import com.tormelin.reader.pay.viewmodel.PayViewModel;
import com.tormelin.reader.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.List;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.SignCardFragmentLayoutBinding;

public class SignCardFragment extends PayBaseFragment<SignCardFragmentLayoutBinding> implements View.OnClickListener {

    private RulesAdapter ruleAdapter;
    /**
     * Holds the cards whose cardType is anything other than 1; plusSignCardAdapter holds the
     * cardType 1 cards.
     */
    SignCardAdapter signCardAdapter;
    SignCardAdapter plusSignCardAdapter;

    /**
     * Each list gets its own new manager because a RecyclerView LayoutManager cannot be attached
     * to two lists at once. Forcing MATCH_PARENT height on default child params makes every card
     * fill the horizontal list's height.
     */
    private RecyclerView.LayoutManager createCardLayoutManager() {
        return new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams lp = super.generateDefaultLayoutParams();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                return lp;
            }
        };
    }

    /**
     * Both adapters share the same click handling and differ only in view type, so a pick from
     * either list goes to the single selection in PayViewModel.
     */
    private void initSignCards() {
        signCardAdapter = new SignCardAdapter(getActivity());
        signCardAdapter.setViewType(0);
        signCardAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Response_1030.Response_1030_ChargeItem item = (Response_1030.Response_1030_ChargeItem) v.getTag(R.id.tab_item);
                applyChargeItem(item);
                // The reported position is the view's position plus 5, paired with the clicked
                // item's id.
                AnalyticsReporter.reportClickPosition(AnalyticsEvents.buildClickPosition(AnalyticsEvents.getViewPosition(v) + 5L, item.ItemId));
            }
        });

        binding.signCards.setAdapter(signCardAdapter);
        binding.signCards.setLayoutManager(createCardLayoutManager());

        plusSignCardAdapter = new SignCardAdapter(getActivity());
        plusSignCardAdapter.setViewType(1);
        plusSignCardAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Response_1030.Response_1030_ChargeItem item = (Response_1030.Response_1030_ChargeItem) v.getTag(R.id.tab_item);
                applyChargeItem(item);
                AnalyticsReporter.reportClickPosition(AnalyticsEvents.buildClickPosition(AnalyticsEvents.getViewPosition(v) + 5L, item.ItemId));
            }
        });

        binding.signCardsPlus.setAdapter(plusSignCardAdapter);
        binding.signCardsPlus.setLayoutManager(createCardLayoutManager());
    }

    private void initRuleList() {
        ruleAdapter = new RulesAdapter(getActivity());
        binding.ruleList.setAdapter(ruleAdapter);
        binding.ruleList.setExpanded(true);
    }

    /**
     * The wait indicator shown here is hidden by the pay config observer. Without loaded
     * categories it calls loadByType with 1; otherwise it reloads only the pay config.
     */
    private void loadPayData() {
        showWait();
        PayViewModel payViewModel = getViewModel(PayViewModel.class);
        if (!payViewModel.hasCategories()) {
            payViewModel.loadByType(1, getBookId(), getPaySource());
        } else {
            payViewModel.loadPayConfig(getBookId(), getPaySource());
        }
    }

    private void applyChargeItem(Response_1030.Response_1030_ChargeItem item) {
        PayViewModel payViewModel = getViewModel(PayViewModel.class);
        // The selection must be stored before the re-post, because the observer reads it from the
        // view model rather than from the posted value.
        payViewModel.setSelectedChargeItem(item);
        Response_1030 oldResponse = payViewModel.getPayConfig().getValue();
        // re-post the same value so observers refresh the selection
        payViewModel.getPayConfig().setValue(oldResponse);
    }

    private void observeViewModels() {
        final PayViewModel viewModel = getViewModel(PayViewModel.class);
        // Bound to the fragment's lifecycle, so updates stop once the fragment is destroyed.
        viewModel.getPayConfig().observe(SignCardFragment.this, new Observer<Response_1030>() {
            @Override
            public void onChanged(Response_1030 response) {
                hideWait();
                if (response != null) {
                    List<Response_1030.Response_1030_ChargeItem> dataList = new ArrayList<>();
                    List<Response_1030.Response_1030_ChargeItem> plusDataList = new ArrayList<>();
                    for (Response_1030.Response_1030_ChargeItem item : response.getChargeItems()) {
                        // Only cardType 1 goes to the plus list; every other value, including
                        // unexpected ones, lands in the regular list.
                        if (item.cardType == 1) {
                            plusDataList.add(item);
                        } else {
                            dataList.add(item);
                        }
                    }
                    Response_1030.Response_1030_ChargeItem selectedItem = viewModel.getSelectedChargeItem();
                    // update card list
                    signCardAdapter.setData(dataList);
                    signCardAdapter.setSelectedItem(selectedItem);
                    plusSignCardAdapter.setData(plusDataList);
                    plusSignCardAdapter.setSelectedItem(selectedItem);

                    binding.signCardTitle.setVisibility(signCardAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                    binding.signCardPlusTitle.setVisibility(plusSignCardAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);

                    // show the tip under the list that holds the selected card
                    binding.signCardsDesc.setVisibility(dataList.indexOf(selectedItem) > -1 ? View.VISIBLE : View.GONE);
                    binding.signCardsPlusDesc.setVisibility(plusDataList.indexOf(selectedItem) > -1 ? View.VISIBLE : View.GONE);
                     if (selectedItem != null) {
                         // Both tip views get the same text, but only the one under the list
                         // holding the selection is visible. Literal backslash-n sequences in Tip
                         // become <br>, which Html.fromHtml(...).toString() turns into real line
                         // breaks before highlighting.
                         binding.signCardsDesc.setText(HighlightTextUtils.highlight(getContext(), Html.fromHtml(selectedItem.Tip.replace("\\n", "<br>")).toString()));
                         binding.signCardsPlusDesc.setText(HighlightTextUtils.highlight(getContext(), Html.fromHtml(selectedItem.Tip.replace("\\n", "<br>")).toString()));
                     }

                    // update rules
                    ArrayList<Response_1030.Response_1030_Rule> rules = response.Rules;
                    ruleAdapter.setRules(rules);

                    // update sign card text
                    if (response.SignCard != null) {

                        // The selected state of the tip group and of the subtitle tracks
                        // HasMonthCard, so selected-state styling marks an active card. The card
                        // type view is hidden whenever SignCard is present.
                        binding.tipViewGroup.setSelected(response.SignCard.HasMonthCard);
                         binding.cardType.setVisibility(View.GONE);

                        String strSignCardInfo = "";

                        if (response.SignCard.HasMonthCard) {
                            // 连续包月

                            // 当前月卡 有效期
                            if (!TextUtils.isEmpty(response.SignCard.ExpireDate)) {
                                // With the English flag on, the raw date is reformatted through
                                // DateUtil; otherwise the raw string goes straight into the format
                                // template.
                                if (ResourceUtil.getBool(R.bool.use_english)) {
                                    strSignCardInfo += FormatUtil.format(ResourceUtil.getString(R.string.vip_sign_card_end_date),
                                            DateUtil.formatExpireDate(response.SignCard.ExpireDate, false));
                                } else {
                                    strSignCardInfo += FormatUtil.format(ResourceUtil.getString(R.string.vip_sign_card_end_date), response.SignCard.ExpireDate);
                                }
                            }
                            // 当前plus月卡 有效期
                            if (!TextUtils.isEmpty(response.SignCard.plusExpireDate)) {
                                // The separator is added only after earlier text, so a user with
                                // only a plus card expiry gets "date" and not " | date". Both
                                // expiry dates share the same end-date template.
                                if (!TextUtils.isEmpty(strSignCardInfo)) {
                                    strSignCardInfo += " | ";
                                }
                                if (ResourceUtil.getBool(R.bool.use_english)) {
                                    strSignCardInfo += FormatUtil.format(ResourceUtil.getString(R.string.vip_sign_card_end_date),
                                            DateUtil.formatExpireDate(response.SignCard.plusExpireDate, false));
                                } else {
                                    strSignCardInfo += FormatUtil.format(ResourceUtil.getString(R.string.vip_sign_card_end_date), response.SignCard.plusExpireDate);
                                }
                            }

                            // The vip type badge is shown only when a plus expiry date exists, and
                            // only in the month-card branch; without a month card its visibility
                            // is left unchanged.
                            binding.vipType.setVisibility(TextUtils.isEmpty(response.SignCard.plusExpireDate) ? View.GONE : View.VISIBLE);
                        } else {
                            // 没签约
                            strSignCardInfo = response.SignCard.noMonthCardRemark;
                        }
                        binding.subTitle.setText(strSignCardInfo);
                        binding.subTitle.setSelected(response.SignCard.HasMonthCard);
                    }
                }
                // Runs on every emission, including a null response, so pay buttons stay in step
                // with the current selection.
                if (getActivity() instanceof RechargeActivity) {
                    ((RechargeActivity) getActivity()).refreshPayButtons();
                }
            }
        });

        // user info
        UserViewModel userViewModel = getViewModel(UserViewModel.class);
        // Null user data is ignored, leaving the previous header, frame and nickname in place.
        userViewModel.getUserLiveData().observe(this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData userInfoData) {
                if (userInfoData != null) {
                    binding.header.setHeadUrl(userInfoData.userHeadImg);
                    binding.header.setHeadFrame(userInfoData.isVip, userInfoData.headFrameUrl);
                    binding.title.setText(userInfoData.nickName);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sign_card_fragment_layout;
    }

    @Override
    protected void initViews() {
        binding.kfGroup.copyQqNum.setText(Html.fromHtml(getString(R.string.copy_qq)));
        binding.kfGroup.kfEmail.setText(Html.fromHtml(getString(R.string.contact_email_address_tip)));
        binding.kfGroup.kfPhone.setText(Html.fromHtml(getString(R.string.inland_customer_service_phone_tip)));
        // Domestic and overseas support groups are toggled independently by boolean resources, so
        // both, one or neither can show.
        binding.kfGroup.inlandKfGroup.setVisibility(ResourceUtil.getBool(R.bool.switch_qq) ? View.VISIBLE : View.GONE);
        binding.kfGroup.abroadKfGroup.setVisibility(ResourceUtil.getBool(R.bool.switch_email) ? View.VISIBLE : View.GONE);
        // pickByTheme chooses between #666666 and #ffffff for the subtitle and title text.
        binding.subTitle.setTextColor(ColorUtils.pickByTheme(Color.parseColor("#666666"), Color.parseColor("#ffffff")));
        binding.title.setTextColor(ColorUtils.pickByTheme(Color.parseColor("#666666"), Color.parseColor("#ffffff")));
        // Both tip views get the same background, built from #f3f3f3 and a 2dp size converted to
        // pixels.
        ViewCompat.setBackground(binding.signCardsDesc, DrawableUtils.createBackground(getContext(), Color.parseColor("#f3f3f3"), 0, 0, DensityUtils.dp2px(2.0f)));
        ViewCompat.setBackground(binding.signCardsPlusDesc, DrawableUtils.createBackground(getContext(), Color.parseColor("#f3f3f3"), 0, 0, DensityUtils.dp2px(2.0f)));
        // The load may start before the observers exist; LiveData hands its latest value to an
        // observer when it is registered, so no result is lost. initRuleList and initSignCards
        // must run before observeViewModels, because onChanged uses all three adapters.
        loadPayData();
        initRuleList();
        initSignCards();
        observeViewModels();
        binding.kfGroup.kfPhone.setOnClickListener(this);
        binding.kfGroup.copyQqNum.setOnClickListener(this);
        binding.kfGroup.kfEmail.setOnClickListener(this);
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void scheduleRetry() {
    }

    @Override
    public PayParameterData getPayParameter(boolean showTip) {
        // Passing code 0 skips the alternative item id lookup, so the selected item's own ItemId
        // is used.
        return buildPayParameter(showTip, 0);
    }

    /**
     * Returns null when there is no view model, no selection, or a blocked purchase. The block
     * applies only when showTip is true and card_buy_more is false.
     */
    @Override
    public PayParameterData buildPayParameter(boolean showTip, int code) {
        PayViewModel payViewModel = getViewModel(PayViewModel.class);
        if (payViewModel != null) {
            Response_1030.Response_1030_ChargeItem selectedItem = payViewModel.getSelectedChargeItem();
            if (selectedItem != null) {
                Response_1030 response_1030 = payViewModel.getPayConfig().getValue();
                boolean monthCardExpired;
                boolean plusCardExpired;
                if (response_1030 != null) {
                    Response_1030.Response_1030_SignCard signCard = response_1030.SignCard;
                    // A card counts as expired when its expiry date is empty; a missing SignCard
                    // treats both kinds as expired. Without a config the check is skipped and the
                    // purchase goes ahead.
                    monthCardExpired = signCard == null || TextUtils.isEmpty(signCard.ExpireDate);
                    plusCardExpired = signCard == null || TextUtils.isEmpty(signCard.plusExpireDate);
                    if (!ResourceUtil.getBool(R.bool.card_buy_more) && showTip) {
                        // && binds tighter than ||, so this blocks a cardType 1 pick while the
                        // plus card has a date, or a cardType 0 pick while the month card has one.
                        // For example, cardType 1 with a non-empty plusExpireDate shows the toast
                        // and returns null. Other card types are never blocked.
                        if (selectedItem.cardType == 1 && !plusCardExpired || selectedItem.cardType == 0 && !monthCardExpired) {
                            ToastUtil.showToast(R.string.card_is_working_tip);
                            return null;
                        }
                    }
                }
                PayParameterData data = new PayParameterData();
                data.shopItemId = selectedItem.ShopItem;
                data.itemId = selectedItem.ItemId;
                // The amount is passed as the string form of NeedMoney.
                data.payMoney = selectedItem.NeedMoney + "";

                // For a non-zero code, the first allItemIdList entry with that code replaces
                // itemId; with no match the original ItemId stays. shopItemId and payMoney never
                // change here.
                if (code != 0 && selectedItem.allItemIdList != null) {
                    int size = selectedItem.allItemIdList.size();
                    for (int i = 0; i < size; i++) {
                        ChargeItemOther chargeItemOther = selectedItem.allItemIdList.get(i);
                        if (code == chargeItemOther.code) {
                            data.itemId = chargeItemOther.itemId;
                            break;
                        }
                    }
                }

                if (response_1030 != null) {
                    // Without a loaded config, paySource keeps whatever default PayParameterData
                    // gives it.
                    data.paySource = response_1030.paySource;
                }
                return data;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kf_phone:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.inland_customer_service_phone)));
                startActivity(intent);

                break;
            case R.id.copy_qq_num:
                // The toast appears only when copyToClipboard reports success.
                if (copyToClipboard(getString(R.string.copy_qq_num))) {
                    ToastUtil.showToast(ResourceUtil.formatString(R.string.has_copy_to_clipboard, getString(R.string.copy_qq_num)));
                }
                break;
            case R.id.kf_email:
                if (copyToClipboard(getString(R.string.contact_email))) {
                    ToastUtil.showToast(ResourceUtil.formatString(R.string.has_copy_to_clipboard, getString(R.string.contact_email)));
                }
                break;
        }
    }

}
