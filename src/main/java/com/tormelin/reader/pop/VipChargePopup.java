/*
 * Shows a bottom popup where the user picks a VIP or SVIP charge item and starts payment. The
 * constructor loads the response items into the list adapter, wires tab, item, switch, agreement
 * and open-button listeners, and ends by calling updateSelection for the preselected tab.
 * updateSelection decides which item list, adapter mode, visibility and enabled states apply for a
 * tab, and also decides upgrade mode. The pay_in_app resource flag switches between the tabbed
 * in-app layout and a layout with an explicit choice between two pay views. setListener and
 * setTrackPath set fields that the click handlers read, so call them before the popup is used.
 */
package com.tormelin.reader.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.user.VipData;
import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DownUpPopupWindow;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.WaitView;
import com.tormelin.commonlib.ndaction.NdActionLauncher;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.PayTypeHelper;
import com.tormelin.commonlib.view.DrawableTextView;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.reader.adapter.ChargeItemAdapter;
import com.tormelin.reader.utils.HtmlTextUtil;
import com.tormelin.reader.webview.WebLauncher;

import java.util.Arrays;
import java.util.List;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.LayoutChangXiangVipCahrgeBinding;

/**
 * Generic over its own ViewHolder, which DownUpPopupWindow builds through createViewHolder and
 * fills from createContentView.
 */
public class VipChargePopup extends DownUpPopupWindow<VipChargePopup.ViewHolder> {
    /**
     * Base for click analytics: the tabs report base+1 and base+2, the open button reports base+3
     * and the agreement toggle reports base+4. It stays 0 unless setTrackPath is called.
     */
    private long trackPath;
    private Response_10301 response;

    ChargeItemAdapter adapter;

    private PayCallback listener;
    /**
     * The aliPayType and wxPayType codes are what onPay receives as payType when the matching pay
     * view is selected.
     */
    private final int aliPayType = 3;
    /**
     * Starts from PayTypeHelper.get(). When in-app pay is off, a value equal to wxPayType
     * preselects the wx view and any other value preselects the ali view.
     */
    int payType = PayTypeHelper.get();
    private final int wxPayType = 14;

    /**
     * Opens the URL stored as the view's String tag, with client_proid and mt query parameters
     * appended. Views whose tag is not a String do nothing.
     */
    View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof String) {
                String url = (String) tag;
                url += "?client_proid=" + CommonConfig.clientProId + "&mt=4";
                WebLauncher.open(context, url);
            }
        }
    };

    /**
     * preSelectIndex 0 opens the VIP tab and 1 opens the SVIP tab. 2 also opens the SVIP tab, but
     * in upgrade mode when the response allows it.
     */
    public VipChargePopup(WaitView waitView, Response_10301 response, VipData vipData, int preSelectIndex) {
        super(waitView.getActivity());

        Activity activity = waitView.getActivity();

        this.response = response;

        adapter = new ChargeItemAdapter(activity);
        ViewHolder viewHolder = getViewHolder();
        viewHolder.itemList.setAdapter(adapter);
        adapter.setItems(response.getItems());

        viewHolder.vipTab.setText(response.vipTitle);
        viewHolder.svipTab.setText(response.svipTitle);

        // The resource placeholder %d becomes %s so that an HTML-coloured string can be inserted.
        // The month count falls back to 0 when the response has no upgrade info.
        String vipUpInfoFormat = ResourceUtil.getString(R.string.vip_valid_day).replace("%d", "%s");
        Response_10301.VipUpSvip vipUpSvipInfo = response.vipUpSvipInfo;
        String vipUpInfo = HtmlTextUtil.colorText(String.valueOf(vipUpSvipInfo == null ? 0 : vipUpSvipInfo.vipUpMonth), "#d27900");
        vipUpInfo = FormatUtil.format(vipUpInfoFormat, vipUpInfo);
        viewHolder.vipUpInfoView.setText(Html.fromHtml(vipUpInfo));

        // the tab is clamped, the original index still decides the upgrade mode
        int tabIndex = Math.max(0, Math.min(preSelectIndex, viewHolder.tabViews.length - 1));
        // For example, preSelectIndex 2 clamps to tabIndex 1 (the SVIP tab) while selectIndex
        // stays 2, and -1 clamps to the VIP tab.
        updateSelection(viewHolder.tabViews[tabIndex], preSelectIndex);

        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is the tab's position in tabViews, 0 or 1. A tab click therefore never
                // passes 2, so upgrade mode is entered only through preSelectIndex or the switch
                // button.
                int index = Arrays.asList(getViewHolder().tabViews).indexOf(v);
                AnalyticsReporter.reportClick(trackPath + index + 1L);
                updateSelection(v, index);
            }
        };

        for (View tab : viewHolder.tabViews) {
            tab.setOnClickListener(tabClickListener);
        }

        // Only changes which row is highlighted; the open button does not read this selection.
        viewHolder.itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Response_10301.Response_10301_ChargeItem item = adapter.getItem(position);
                adapter.setSelected(item);
                adapter.notifyDataSetChanged();
            }
        });

        // In-app mode hides the pay-way chooser. Otherwise the bottom text and auto-renew tip are
        // hidden and one pay view is preselected from payType.
        if (ResourceUtil.getBoolean(R.bool.pay_in_app)) {
            viewHolder.payWaysLayout.setVisibility(View.GONE);
        } else {
            viewHolder.bottomView.setVisibility(View.GONE);
            viewHolder.autoTipView.setVisibility(View.GONE);

            if (payType == wxPayType) {
                viewHolder.wxPayView.setSelected(true);
            } else {
                viewHolder.aliPayView.setSelected(true);
            }
        }
        viewHolder.goSvipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores repeat clicks on the same view id within 1000 ms.
                if (!ClickUtils.canClick(v.getId(), 1000)) {
                    return;
                }

                if (response != null) {
                    Response_10301.VipUpSvip vipUpSvipInfo = response.vipUpSvipInfo;
                    if (vipUpSvipInfo != null && !TextUtils.isEmpty(vipUpSvipInfo.svipWebUrl)) {
                        NdActionLauncher.from(waitView).start(null, response.vipUpSvipInfo.svipWebUrl, null, null);
                    }
                }
            }
        });
        viewHolder.switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the Boolean that updateSelection stores for upgrade mode. If it is
                // true, this passes 1 and leaves upgrade mode; if it is false, it passes 2 and
                // enters upgrade mode when canUpSvip allows it.
                boolean selected = (boolean) v.getTag();
                v.setTag(!selected);
                updateSelection(getViewHolder().svipTab, selected ? 1 : 2);
            }
        });
        viewHolder.vipUpInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips showing the upgrade popup when the activity is finishing or destroyed,
                // because there is no live window to attach to.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    new UpSvipPopup(activity, response.vipUpSvipInfo).show(v);
                }
            }
        });
        viewHolder.agreeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the agreement. The open button's enabled state then follows only the
                // check state, not the vipBtnInfo buy flags that updateSelection applied.
                AnalyticsReporter.reportClick(trackPath + 4);
                viewHolder.agreeCheck.setSelected(!viewHolder.agreeCheck.isSelected());
                viewHolder.openButton.setEnabled(viewHolder.agreeCheck.isSelected());
            }
        });
        viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on click, so an unchecked agreement shows a toast instead of
                // paying.
                if (!getViewHolder().agreeCheck.isSelected()) {
                    ToastUtil.show(R.string.agree_readermore_protocol);
                    return;
                }
                AnalyticsReporter.reportClick(trackPath + 3);
                // When neither pay view is selected, payType keeps its earlier value.
                if (viewHolder.wxPayView.isSelected()) {
                    payType = wxPayType;
                } else if (viewHolder.aliPayView.isSelected()) {
                    payType = aliPayType;
                }

                // A charge is taken only when the adapter holds exactly one item, which is then
                // used. With zero or several items, no callback is made.
                List<Response_10301.Response_10301_ChargeItem> items = adapter.getItems();
                List<Response_10301.Response_10301_ChargeItem> list
                        = (items.size() == 1) ? items : null;
                Response_10301.Response_10301_ChargeItem charge = (list != null)
                        ? list.get(0) : null;

                if (charge != null && listener != null) {
                    // shopItem is passed in the itemId position and itemId in the activityId
                    // position, with an empty charge description.
                    listener.onPay(payType, charge.shopItem, charge.itemId, charge.needMoney, "", response.paySource);
                }
            }
        });
        if (vipData != null) {
            viewHolder.vipRightTitleView.setText(vipData.rightTitle);
        }


        // Both tips open their tagged URL through tagClickListener; the tags are set just below.
        viewHolder.autoTipView.setOnClickListener(tagClickListener);
        viewHolder.vipTipView.setOnClickListener(tagClickListener);
        viewHolder.autoTipView.setTag(ResourceUtil.getString(R.string.vip_auto));
        viewHolder.vipTipView.setTag(ResourceUtil.getString(R.string.what_is_vip));
    }

    /**
     * Applies a tab choice. v is the tab view to mark selected, and selectIndex 2 together with
     * canUpSvip means SVIP upgrade mode. The method also refreshes items, adapter mode, the
     * upgrade info, the switch button and the enabled state of the agreement and open button.
     */
    private void updateSelection(View v, int selectIndex) {
        VipChargePopup.ViewHolder holder = getViewHolder();

        for (View tab : holder.tabViews) {
            tab.setSelected(v == tab);
        }

        getViewHolder().binding.scrollView.fullScroll(View.FOCUS_UP);// 滚动到顶部

        final boolean use_in_app_pay = ResourceUtil.getBoolean(R.bool.pay_in_app);
        boolean is_svip_selected = (v == holder.svipTab);

        // The SVIP note panel is visible only on the SVIP tab outside in-app mode.
        holder.svipNotePanel.setVisibility(is_svip_selected && !use_in_app_pay ? View.VISIBLE : View.GONE);

        if (!is_svip_selected) {
            holder.vipUpInfoView.setVisibility(View.GONE);

            showItems(response.vipItems);
            adapter.setMode(0);

            // Outside in-app mode, only the agreement gates the open button. In in-app mode,
            // vipIsBuy must also be true, so a null vipBtnInfo disables both the open button and
            // the agreement.
            holder.openButton.setEnabled(holder.agreeCheck.isSelected() && (!use_in_app_pay || (response.vipBtnInfo != null && response.vipBtnInfo.vipIsBuy)));
            holder.agreeCheck.setEnabled(use_in_app_pay ? response.vipBtnInfo != null && response.vipBtnInfo.vipIsBuy : true);
        } else {
            boolean canSvipUp = response.canUpSvip();// 是否超会升级的
            // Upgrade mode requires both conditions. For example, canUpSvip true with index 1
            // shows plain SVIP items, while index 2 shows upVipItems with adapter mode 1 and the
            // upgrade info line.
            holder.vipUpInfoView.setVisibility(canSvipUp && selectIndex == 2 ?
                    View.VISIBLE : View.GONE);

            List<Response_10301.Response_10301_ChargeItem> items = canSvipUp && selectIndex == 2 ? response.upVipItems : response.getItems();

            adapter.setMode(canSvipUp && selectIndex == 2 ? 1 : 0);
            showItems(items);

            holder.switchButton.setText(canSvipUp && selectIndex == 2 ? R.string.renew_vip : R.string.vip_to_svip_v2);
            // The switch is shown only when an upgrade is possible. Its text offers the other
            // mode: renew while upgrading, upgrade otherwise.
            holder.switchButton.setVisibility(canSvipUp ? View.VISIBLE : View.GONE);
            // Read by the switch button's click handler to know which mode to flip to.
            holder.switchButton.setTag(canSvipUp && selectIndex == 2);

            boolean enabled = true;
            if (use_in_app_pay) {
                // In in-app mode, the upgrade flag or the plain SVIP flag decides whether buying
                // is allowed. Outside in-app mode, enabled stays true.
                boolean b = response.vipBtnInfo != null && ((canSvipUp && selectIndex == 2)
                        ? response.vipBtnInfo.upSvipIsBuy
                        : response.vipBtnInfo.svipIsBuy);

                enabled = enabled && b;
            }
            holder.openButton.setEnabled(holder.agreeCheck.isSelected() && enabled);
            holder.agreeCheck.setEnabled(enabled);
        }
    }

    /**
     * Replaces the adapter items and preselects the first one. An empty list selects nothing.
     */
    private void showItems(List<Response_10301.Response_10301_ChargeItem> list) {
        adapter.setItems(list);
        if (list.size() > 0) {
            adapter.setSelected(list.get(0));
        }
    }

    @Override
    protected VipChargePopup.ViewHolder createViewHolder() {
        return new VipChargePopup.ViewHolder();
    }

    public void setListener(PayCallback listener) {
        this.listener = listener;
    }

    public void setTrackPath(long trackPath) {
        this.trackPath = trackPath;
    }

    @Override
    protected View createContentView(Context context) {
        // Inflated without a parent; the popup base class attaches it.
        return LayoutInflater.from(context).inflate(R.layout.layout_chang_xiang_vip_cahrge, null);
    }

    /**
     * onPay receives the pay code, the charge identifiers, the amount and the response's
     * paySource.
     */
    public interface PayCallback {
        void onPay(int payType, String itemId, String activityId, int money, String chargeDes,
                   String paySource);

        void onClose();
    }

    /**
     * Holds the bound views and styles them once in bind. It also acts as the click listener that
     * makes the two pay views exclusive.
     */
    public static class ViewHolder implements DownUpPopupWindow.DownUpViewHolder, View.OnClickListener {
        LayoutChangXiangVipCahrgeBinding binding;

        ExpandableHeightListView itemList;
        DrawableTextView wxPayView, aliPayView;
        LinearLayout payWaysLayout;
        TextView bottomView, switchButton;
        TextView agreeCheck, vipTipView, openButton, autoTipView, vipRightTitleView;

        TextView vipTab, svipTab;
        View[] tabViews;
        TextView goSvipButton, vipUpInfoView;

        LinearLayout svipNotePanel;

        View tabsView;

        @Override
        public void bind(View contentView) {
            binding = LayoutChangXiangVipCahrgeBinding.bind(contentView);

            itemList = binding.items;
            wxPayView = binding.wxPay;
            aliPayView = binding.aliPay;
            payWaysLayout = binding.payWays;
            agreeCheck = binding.readEd;
            vipTipView = binding.vipTip;
            bottomView = binding.bottomAnd;
            autoTipView = binding.autoTip;
            openButton = binding.doOpen;

            vipRightTitleView = binding.vipRightTitleTip;

            vipTab = binding.tabVip;
            svipTab = binding.tabSvip;
            // The order fixes the tab indexes used elsewhere: 0 for VIP and 1 for SVIP.
            tabViews = new View[]{vipTab, svipTab};

            goSvipButton = binding.goSvip;
            switchButton = binding.switchVip;
            svipNotePanel = binding.panelSvipNote;

            vipUpInfoView = binding.vipUpInfo;
            tabsView = binding.vipTabs;

            itemList.setExpanded(true);
            itemList.setTouchable(true);

            // When disabled, the open button gets a grey round rect and grey text; when enabled,
            // it uses the btn_ok_selector drawable and white text.
            ViewCompat.setBackground(openButton,
                    DrawableUtils.createEnabledDrawable(DrawableUtils.createRoundRect(contentView.getContext(), Color.parseColor("#d4d4d4"), 0),
                            openButton.getContext().getResources().getDrawable(R.drawable.btn_ok_selector)

                    )
            );
            openButton.setTextColor(ColorUtils.createEnabledColorList(Color.parseColor("#666666"), ResourceUtil.getColor(R.color.white)));

            // Each tab gets its own selected/unselected text colour and background, so
            // tab.setSelected alone restyles it.
            svipTab.setTextColor(ColorUtils.createSelectedColorList(ResourceUtil.getColor(R.color.rainbow_white), Color.parseColor("#b37101")));
            Drawable tabBackground = DrawableUtils.createSelectedDrawable(
                    DrawableUtils.createRoundRect(contentView.getContext(), Color.parseColor("#e5e5e5"), 0),
                    DrawableUtils.createRoundRect(contentView.getContext(), Color.parseColor("#f3f3f3"), 0)
            );
            ViewBackgroundUtil.setBackground(svipTab, tabBackground);

            vipTab.setTextColor(ColorUtils.createSelectedColorList(ResourceUtil.getColor(R.color.rainbow_white), Color.parseColor("#b37101")));
            tabBackground = DrawableUtils.createSelectedDrawable(
                    DrawableUtils.createRoundRect(contentView.getContext(), Color.parseColor("#e5e5e5"), 0),
                    DrawableUtils.createRoundRect(contentView.getContext(), Color.parseColor("#f3f3f3"), 0)
            );
            ViewCompat.setBackground(vipTab, tabBackground);

            // The agreement starts checked, so the open button is usable unless purchase flags
            // disable it.
            agreeCheck.setSelected(true);

            final boolean use_in_app_pay = ResourceUtil.getBoolean(R.bool.pay_in_app);
            // The tabs appear only in in-app mode. The note panel set here is overridden by
            // updateSelection, which the constructor calls right after binding.
            tabsView.setVisibility(use_in_app_pay ? View.VISIBLE : View.GONE);
            svipNotePanel.setVisibility(use_in_app_pay ? View.VISIBLE : View.GONE);

            aliPayView.setOnClickListener(this);
            wxPayView.setOnClickListener(this);
            binding.payHelpHintView.setText(Html.fromHtml(ResourceUtil.getString(R.string.pay_without_member)));

            binding.payTip.setVisibility(!ResourceUtil.getBoolean(R.bool.pay_in_app)?View.GONE:View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            int sourceId = v.getId();

            // Selecting one pay view deselects the other, so at most one is selected after a
            // click.
            if (sourceId == R.id.ali_pay || sourceId == R.id.wx_pay) {
                aliPayView.setSelected(v == aliPayView);
                wxPayView.setSelected(v == wxPayView);
            }
        }
    }
}
