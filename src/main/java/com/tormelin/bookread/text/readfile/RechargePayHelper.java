/*
 * Builds and launches recharge payments, and rewrites catalog items for a chosen pay channel. Four
 * product types (card, bonus, charge item, svip) and raw pay parameters are wrapped in PayItem
 * adapters. startPay sends any of them either to an in-app rechargecoin action or, when the
 * channel carries payParam, to ThirdPayActivity with an optional H5 order URL. The filter and
 * apply methods return copies of items re-keyed to a channel's code and drop items below the
 * channel's minMoney. The last chosen channel is kept in MMKV under two keys, written by
 * saveLastSelectedPay and read back by restoreLastSelectedPay.
 */
package com.tormelin.bookread.text.readfile;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.fenberen.pay.base.PayConfigs;
import com.fenberen.pay.base.PayManager;
import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.beandata.CardInfo;
import com.tormelin.beandata.response.ChargeBonus;
import com.tormelin.beandata.response.ChargeItemOther;
import com.tormelin.beandata.response.ChargeItem_3707;
import com.tormelin.beandata.response.StoreSvipDto;
import com.tormelin.beandata.response.SubscribeModule;
import com.tormelin.beandata.response.SvipChargeInfoDto;
import com.tormelin.beandata.response.ThirdPayInfo;
import com.tormelin.beandata.shop.RechargeGroupVo;
import com.tormelin.beandata.shop.RechargeMixingAreaVo;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.ndaction.IntentConstant;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.pay.ThirdPayActivity;
import com.tormelin.recharge.RechargeInfo;
import com.tormelin.tracking.TrackingUtils;

import app.parse.NumberParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import request.RequestBuilder;

/**
 * Holds only static helpers. The one piece of shared state is the pair of MMKV entries, so
 * saveLastSelectedPay and restoreLastSelectedPay must keep using the same keys and defaults.
 */
public class RechargePayHelper {
    /**
     * Holds the pay code of the last chosen channel. It is paired with payPmKey because a channel
     * is matched by code and pmId together.
     */
    public static final String payCodeKey = "last_user_select_pay_code";
    public static final String payPmKey = "last_user_select_pay_pm";
    /**
     * Added as request_code to each toweb action that buildLegacyPayWebUrl and buildPayWebUrl
     * produce.
     */
    public static final int requestCode = 774;

    /**
     * A null channel is saved as code 0 with an empty pmId, and a null pmId is saved as empty.
     * These match the defaults restoreLastSelectedPay reads with, so a cleared choice matches only
     * a channel with code 0 and no pmId.
     */
    public static void saveLastSelectedPay(ThirdPayInfo pay) {
        PreferenceHelper.getMmkv().putInt(payCodeKey, pay == null ? 0 : pay.code);
        PreferenceHelper.getMmkv().putString(payPmKey, pay == null || pay.pmId == null ? "" : pay.pmId);
    }

    /**
     * Shows payList in the adapter and picks the entry whose code and pmId equal the saved pair,
     * falling back to the first entry. Returns null without touching the adapter when either
     * argument is null. Example: saved code 3 with pm "" matches an entry with code 3 and pmId
     * null, because a null pmId is compared as "".
     */
    public static ThirdPayInfo restoreLastSelectedPay(AbsRecycleViewAdapter adapter, List<ThirdPayInfo> payList) {
        if (adapter == null) {
            return null;
        }

        if (payList == null) {
            return null;
        }

        // Set before the empty check so an empty list still reaches the adapter, even though the
        // method then returns null.
        adapter.setDataList(payList);

        if (payList.size() == 0) {
            return null;
        }

        int lastSelectedPayCode = PreferenceHelper.getMmkv().getInt(payCodeKey, 0);
        String lastSelectedPayPm = PreferenceHelper.getMmkv().getString(payPmKey, "");
        // Used when no entry matches the stored pair, for example when nothing has been saved yet
        // and the defaults 0 and "" are read.
        ThirdPayInfo lastSelectedPay = payList.get(0);

        // The first match wins; a later entry with the same code and pmId is never selected.
        for (ThirdPayInfo target : payList) {
            String pmId = target.pmId == null ? "" : target.pmId;
            if (target.code == lastSelectedPayCode && lastSelectedPayPm.equals(pmId)) {
                lastSelectedPay = target;
                break;
            }
        }

        // The chosen item is marked as selected in the adapter as well as returned.
        adapter.setSelectItem(lastSelectedPay);

        return lastSelectedPay;
    }

    public static String buildDefaultRechargeAction() {
        return buildRechargeAction("");
    }

    /**
     * A null book gives the default action with no book id.
     */
    public static String buildRechargeActionForBook(BookChapterInfo bookFileInfo) {
        return buildRechargeAction(bookFileInfo == null ? "" : bookFileInfo.bookId);
    }

    /**
     * A null or empty bookId gives the plain action. Otherwise the id is concatenated as is, e.g.
     * "42" gives ndaction:rechargecoin(pickchannel=1&bookid=42).
     */
    public static String buildRechargeAction(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            return "ndaction:rechargecoin(pickchannel=1&bookid=" + bookId + ")";
        }
        return "ndaction:rechargecoin(pickchannel=1)";
    }

    /**
     * Common view of a purchasable product, read by startPay, buildRechargeCoinAction,
     * buildPayWebUrl, payThirdParty and buildPayOrderUrl, so each product type needs only an
     * adapter. The builders parse getPrice as a decimal string, and payThirdParty casts getId to
     * int.
     */
    public interface PayItem {
        String getShopItemId();

        String getSensorsData();

        String getCustomData();

        String getPrice();

        int getCode();

        AnalyticsSource.Element getElement();

        long getId();

        String getItemId();

        // Item id registered under pay code 12, if any
        String getCachedItemId();
    }

    /**
     * Each payWith method below ignores a null activity or item. Otherwise it wraps the item in
     * its PayItem adapter together with the analytics element and hands it to startPay with the
     * caller's channel and source.
     */
    public static void payWithCard(Activity activity, CardInfo item, ThirdPayInfo selectedPayChannel, String paySource, AnalyticsSource.Element element) {
        if (activity == null) return;
        if (item == null) return;
        startPay(activity, new CardPayItem(item, element), selectedPayChannel, paySource);
    }

    public static void payWithBonus(Activity activity, ChargeBonus item, ThirdPayInfo selectedPayChannel, String paySource, AnalyticsSource.Element element) {
        if (activity == null) return;
        if (item == null) return;
        startPay(activity, new BonusPayItem(item, element), selectedPayChannel, paySource);
    }

    public static void payWithChargeItem(Activity activity, ChargeItem_3707 item, ThirdPayInfo selectedPayChannel, String paySource, AnalyticsSource.Element element) {
        if (activity == null) return;
        if (item == null) return;
        startPay(activity, new ChargeItemPayItem(item, element), selectedPayChannel, paySource);
    }

    public static void payWithSvip(Activity activity, StoreSvipDto item, ThirdPayInfo selectedPayChannel, String paySource, AnalyticsSource.Element element) {
        if (activity == null) return;
        if (item == null) return;
        startPay(activity, new SvipPayItem(item, element), selectedPayChannel, paySource);
    }

    /**
     * Adapts a PayParameterData with fixed answers: code 15, a null analytics element, and empty
     * sensors data and cached item id.
     */
    public static class PayParameterItem implements PayItem {
        private PayParameterData payParameter;

        public PayParameterItem(PayParameterData cardInfo) {
            this.payParameter = cardInfo;
        }

        @Override
        public String getShopItemId() {
            return String.valueOf(payParameter.shopItemId);
        }

        @Override
        public String getSensorsData() {
            return "";
        }

        @Override
        public String getCustomData() {
            return payParameter.customData;
        }

        @Override
        public String getPrice() {

            return String.valueOf(payParameter.payMoney);
        }

        @Override
        public long getId() {
            // payConfigId is a string. A null or non-numeric value throws NumberFormatException,
            // which is logged, and the id falls back to 0.
            try {
                return Long.parseLong(payParameter.payConfigId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public String getItemId() {
            return payParameter.itemId;
        }

        @Override
        public int getCode() {
            return 15;
        }

        @Override
        public AnalyticsSource.Element getElement() {
            return null;
        }

        @Override
        public String getCachedItemId() {
            return "";
        }

    }

    /**
     * Adapts a CardInfo; cachedItemId memoises the result of getCachedItemId.
     */
    public static class CardPayItem implements PayItem {
        private CardInfo cardInfo;
        private AnalyticsSource.Element element;
        private String cachedItemId = "";

        public CardPayItem(CardInfo cardInfo, AnalyticsSource.Element element) {
            this.cardInfo = cardInfo;
            this.element = element;
        }

        @Override
        public String getShopItemId() {
            return String.valueOf(cardInfo.shopItemId);
        }

        @Override
        public String getSensorsData() {
            return cardInfo.rechargeSensorsData;
        }

        @Override
        public String getCustomData() {
            return cardInfo.customData;
        }

        @Override
        public String getPrice() {
            return String.valueOf(cardInfo.price);
        }

        @Override
        public int getCode() {
            return cardInfo.code;
        }

        @Override
        public AnalyticsSource.Element getElement() {
            return element;
        }

        @Override
        public long getId() {
            return cardInfo.cardId;
        }

        @Override
        public String getItemId() {
            return cardInfo.itemId;
        }

        @Override
        public String getCachedItemId() {
            // Only a non-empty id is memoised. When the list has no code-12 entry, or that entry's
            // id is empty, the list is scanned again on every call.
            if (!TextUtils.isEmpty(cachedItemId)) {
                return cachedItemId;
            }
            // Only the first code-12 entry counts; a null card or list yields "".
            if (cardInfo != null && cardInfo.allItemIdList != null) {
                for (ChargeItemOther item : cardInfo.allItemIdList) {
                    if (item.code == 12) {
                        this.cachedItemId = item.itemId;
                        break;
                    }
                }
            }
            return cachedItemId;
        }
    }

    /**
     * Adapts a ChargeBonus; shopItem is returned directly, without String.valueOf.
     */
    public static class BonusPayItem implements PayItem {
        private ChargeBonus chargeBonus;
        private AnalyticsSource.Element element;
        private String cachedItemId = "";

        public BonusPayItem(ChargeBonus chargeBonus, AnalyticsSource.Element element) {
            this.chargeBonus = chargeBonus;
            this.element = element;
        }

        @Override
        public String getShopItemId() {
            return chargeBonus.shopItem;
        }

        @Override
        public String getSensorsData() {
            return chargeBonus.rechargeSensorsData;
        }

        @Override
        public String getCustomData() {
            return chargeBonus.customData;
        }

        @Override
        public String getPrice() {
            return String.valueOf(chargeBonus.price);
        }

        @Override
        public int getCode() {
            return chargeBonus.code;
        }

        @Override
        public AnalyticsSource.Element getElement() {
            return element;
        }

        @Override
        public long getId() {
            return chargeBonus.id;
        }

        @Override
        public String getItemId() {
            return chargeBonus.itemId;
        }

        @Override
        public String getCachedItemId() {
            // Same memoised first-match lookup as CardPayItem, over the bonus's allItemIdList.
            if (!TextUtils.isEmpty(cachedItemId)) {
                return cachedItemId;
            }
            if (chargeBonus != null && chargeBonus.allItemIdList != null) {
                for (ChargeItemOther item : chargeBonus.allItemIdList) {
                    if (item.code == 12) {
                        this.cachedItemId = item.itemId;
                        break;
                    }
                }
            }
            return cachedItemId;
        }
    }

    /**
     * Adapts a ChargeItem_3707 in the same way as CardPayItem, with the charge item's id as getId.
     */
    public static class ChargeItemPayItem implements PayItem {
        private ChargeItem_3707 chargeItem;
        private AnalyticsSource.Element element;
        private String cachedItemId = "";

        public ChargeItemPayItem(ChargeItem_3707 cardInfo, AnalyticsSource.Element element) {
            this.chargeItem = cardInfo;
            this.element = element;
        }

        @Override
        public String getShopItemId() {
            return String.valueOf(chargeItem.shopItemId);
        }

        @Override
        public String getSensorsData() {
            return chargeItem.rechargeSensorsData;
        }

        @Override
        public String getCustomData() {
            return chargeItem.customData;
        }

        @Override
        public String getPrice() {
            return String.valueOf(chargeItem.price);
        }

        @Override
        public int getCode() {
            return chargeItem.code;
        }

        @Override
        public AnalyticsSource.Element getElement() {
            return element;
        }

        @Override
        public long getId() {
            return chargeItem.id;
        }

        @Override
        public String getItemId() {
            return chargeItem.itemId;
        }

        @Override
        public String getCachedItemId() {
            // Same memoised first-match lookup, over the charge item's allItemIdList.
            if (!TextUtils.isEmpty(cachedItemId)) {
                return cachedItemId;
            }
            if (chargeItem != null && chargeItem.allItemIdList != null) {
                for (ChargeItemOther item : chargeItem.allItemIdList) {
                    if (item.code == 12) {
                        this.cachedItemId = item.itemId;
                        break;
                    }
                }
            }
            return cachedItemId;
        }
    }

    /**
     * Adapts an SVIP offer. Its allItemIdList holds SvipChargeInfoDto rather than ChargeItemOther,
     * but the code-12 lookup is the same.
     */
    public static class SvipPayItem implements PayItem {
        private StoreSvipDto storeSvipDto;
        private AnalyticsSource.Element element;
        private String cachedItemId = "";

        public SvipPayItem(StoreSvipDto cardInfo, AnalyticsSource.Element element) {
            this.storeSvipDto = cardInfo;
            this.element = element;
        }

        @Override
        public String getShopItemId() {
            return String.valueOf(storeSvipDto.shopItem);
        }

        @Override
        public String getSensorsData() {
            return storeSvipDto.rechargeSensorsData;
        }

        @Override
        public String getCustomData() {
            return storeSvipDto.customData;
        }

        @Override
        public String getPrice() {
            return String.valueOf(storeSvipDto.price);
        }

        @Override
        public int getCode() {
            return storeSvipDto.code;
        }

        @Override
        public AnalyticsSource.Element getElement() {
            return element;
        }

        @Override
        public long getId() {
            return storeSvipDto.id;
        }

        @Override
        public String getItemId() {
            return storeSvipDto.itemId;
        }

        @Override
        public String getCachedItemId() {
            if (!TextUtils.isEmpty(cachedItemId)) {
                return cachedItemId;
            }
            if (storeSvipDto != null && storeSvipDto.allItemIdList != null) {
                for (SvipChargeInfoDto item : storeSvipDto.allItemIdList) {
                    if (item.code == 12) {
                        this.cachedItemId = item.itemId;
                        break;
                    }
                }
            }
            return cachedItemId;
        }
    }

    /**
     * Checks the charge item, then the card, then the svip, and each later non-null one replaces
     * the earlier. So svip wins over card, and card wins over charge item. When all three are
     * null, nothing is started.
     */
    public static void payWithRechargePop(Activity activity, RechargeInfo rechargePopData, ThirdPayInfo selectedPayChannel, String paySource, AnalyticsSource.Element element) {
        if (activity == null) return;
        if (rechargePopData == null) return;
        PayItem payItem = null;

        ChargeItem_3707 chargeItem = rechargePopData.getChargeItem();
        if (chargeItem != null) {
            payItem = new ChargeItemPayItem(chargeItem, element);
        }
        CardInfo cardInfo = rechargePopData.getCardInfo();
        if (cardInfo != null) {
            payItem = new CardPayItem(cardInfo, element);
        }
        StoreSvipDto storeSvipDto = rechargePopData.getStoreSvipDto();
        if (storeSvipDto != null) {
            payItem = new SvipPayItem(storeSvipDto, element);
        }

        if (payItem != null) {
            startPay(activity, payItem, selectedPayChannel, paySource);
        }
    }

    /**
     * Every payWith method routes through here. With no channel, or with an empty payParam, the
     * product goes to the in-app rechargecoin action. Otherwise payThirdParty is called with
     * couponId 0.
     */
    private static void startPay(Activity activity, PayItem payItemPara, ThirdPayInfo selectedPayChannel, String paySource) {
        if (activity == null) return;
        if (payItemPara == null) return;
        if (selectedPayChannel == null || StringUtil.isEmpty(selectedPayChannel.payParam)) {
            ActionRouter.openUrl(activity, buildRechargeCoinAction(payItemPara, paySource));
        } else {
            payThirdParty(activity, payItemPara, selectedPayChannel, 0, paySource);
        }
    }

    /**
     * Takes the item's fields as separate arguments. Returns "" when payUrl is null or when no
     * channel is found for pay code 15 with type -1. Unlike buildPayWebUrl, it wraps a payUrl that
     * does not start with "http" as well. pmid is added only when non-empty, and couponid only
     * when positive.
     */
    @Deprecated
    public static String buildLegacyPayWebUrl(int payCode, String itemId, String shopItemId, int id, int money, long couponId, String payUrl, String pmid) {
        if (payUrl == null) {
            return "";
        }
        PayConfigs.Channel channel = PayManager.getInstance().getPayChannelItemByPayCodeType(15, -1);
        if (channel != null) {
            RequestBuilder builder = new RequestBuilder();
            builder.setUrl(payUrl);
            builder.addParam("payid", channel.PayId);
            builder.addParam("itemid", itemId);
            builder.addParam("shopitemid", shopItemId);
            builder.addParam("payconfigid", id);
            builder.addParam("paytype", channel.PayType);
            builder.addParam("money", money);
            if (!StringUtil.isEmpty(pmid)) {
                builder.addParam("pmid", pmid);
            }
            if (couponId > 0) {
                builder.addParam("couponid", couponId);
            }
            builder.addParam("pay_code", payCode);
            String params = builder.build();
            return new NdActionParser.Builder("toweb").add("url", params).add("request_code", RechargePayHelper.requestCode).build();
        }
        return "";
    }

    /**
     * Returns null for a null payUrl. Otherwise it adds the channel's payid and paytype when the
     * code-15 channel exists, then the item fields, pmid, couponid and pay_code. The result is
     * wrapped in a toweb action with requestCode.
     */
    public static String buildPayWebUrl(PayItem payItem, int payCode, long couponId, String payUrl, String pmid) {
        if (payUrl == null) {
            return null;
        }

        // Any URL not starting with "http" is returned unchanged without parameters; "https" URLs
        // pass this check and are built on.
        if (!payUrl.startsWith("http")) {
            return payUrl;
        }
        RequestBuilder builder = new RequestBuilder();
        builder.setUrl(payUrl);
        PayConfigs.Channel channel = PayManager.getInstance().getPayChannelItemByPayCodeType(15, -1);
        if (channel != null) {
            builder.addParam("payid", channel.PayId);
            builder.addParam("paytype", channel.PayType);
        }
        if (payItem != null) {
            // customData is parsed as JSON only to read CostKey. Invalid JSON is logged and
            // treated as absent, so costKey is skipped. Example: {"CostKey":"k1"} adds costKey=k1.
            String customData = payItem.getCustomData();
            JSONObject parseCustomData = null;
            if (!StringUtil.isEmpty(customData)) {
                try {
                    parseCustomData = new JSONObject(customData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String costKey = parseCustomData != null ? parseCustomData.optString("CostKey") : null;
            if (!StringUtil.isEmpty(costKey)) {
                builder.addParam("costKey", costKey);
            }
            builder.addParam("itemid", payItem.getItemId());
            builder.addParam("shopitemid", payItem.getShopItemId());
            builder.addParam("payconfigid", payItem.getId());
            builder.addParam("money", payItem.getPrice());
        }
        if (!StringUtil.isEmpty(pmid)) {
            builder.addParam("pmid", pmid);
        }
        if (couponId > 0) {
            builder.addParam("couponid", couponId);
        }
        builder.addParam("pay_code", payCode);
        String params = builder.build();
        return new NdActionParser.Builder("toweb").add("url", params).add("request_code", RechargePayHelper.requestCode).build();
    }

    /**
     * Turns a PayItem into the in-app rechargecoin action. element_id is added only when the item
     * has an analytics element.
     */
    private static String buildRechargeCoinAction(PayItem chargeItem, String payFrom) {
        NdActionParser.Builder builder = new NdActionParser.Builder("rechargecoin");
        builder.add("code", chargeItem.getCode());
        int money = 0;
        // The price is parsed as a float and truncated, e.g. "6.99" becomes 6. A null or
        // unparsable price leaves money at 0 instead of failing.
        try {
            money = (int) Float.parseFloat(chargeItem.getPrice());
        } catch (Throwable ignore) {
        }
        builder.add("money", money);
        builder.add(IntentConstant.SHOP_ITEMID, chargeItem.getShopItemId());
        builder.add("configid", chargeItem.getId());
        builder.add("itemid", chargeItem.getItemId());
        builder.add("paysource", payFrom);
        builder.add("customdata", chargeItem.getCustomData());
        AnalyticsSource.Element element = chargeItem.getElement();
        if (element != null) {
            builder.add("element_id", element.elementId);
        }
        builder.add("rechargesensorsdata", chargeItem.getSensorsData());
        return builder.build();
    }

    /**
     * Returns without starting anything when UserManager has no user info, when payItemPara is
     * null, or when the channel has no payParam. Otherwise it starts ThirdPayActivity with the
     * item, the channel and the order data.
     */
    private static void payThirdParty(Activity activity, PayItem payItemPara, ThirdPayInfo selectedPayChannel, long couponId, String payFrom) {
        String payOrderUrl = "";
        String rechargeJson = "";

        UserInfoData data = UserManager.getInstance().getUserInfo();
        if (data == null) {
            return;
        }

        if (payItemPara == null) {
            return;
        }

        if (selectedPayChannel != null && !TextUtils.isEmpty(selectedPayChannel.payParam)) {
            try {
                // getElement() can be null, as in PayParameterItem. The resulting exception, like
                // any failure inside buildRechargeJson, is caught and leaves rechargeJson empty.
                rechargeJson = TrackingUtils.buildRechargeJson(activity, payItemPara.getElement().elementId, payFrom, selectedPayChannel.payment_Channel, data.money, data.giftMoney, payItemPara.getSensorsData(), null);
            } catch (Exception e) {
            }
            // Only channels with isH5 set get an order URL; for the rest, payOrderUrl is passed on
            // as "".
            int payMode = selectedPayChannel.isH5 ? 1 : 0;
            if (payMode == 1) {
                payOrderUrl = buildPayOrderUrl(payItemPara, couponId, payFrom, selectedPayChannel, rechargeJson);
            }
            // getId is cast to int here, so a long id outside the int range keeps only its low 32
            // bits.
            ThirdPayActivity.Companion.start(activity, selectedPayChannel.payment_Channel, payItemPara.getPrice(), payItemPara.getItemId(), couponId, payItemPara.getShopItemId(), (int) payItemPara.getId(), payItemPara.getCustomData(), payFrom, selectedPayChannel.payParam, payOrderUrl, rechargeJson, payItemPara.getCachedItemId(), selectedPayChannel.payLinkPageType);
        }
    }

    /**
     * Returns "" unless the channel's payUrl starts with "http". payUrl is dereferenced without a
     * check, so the channel must carry one. Parameters are added in this order: channel payParam
     * entries, item and coupon fields, Amount, ExtInfo, local price entries, source, custom data,
     * user id, and the recharge JSON.
     */
    private static String buildPayOrderUrl(PayItem payItemPara, long couponId, String payFrom, ThirdPayInfo selectedPayChannel, String rechargeJson) {
        String payOrderUrl = "";
        String rawUrl = selectedPayChannel.payUrl;
        if (rawUrl.startsWith("http")) {
            String callBack = payItemPara.getCustomData();
            RequestBuilder builder = new RequestBuilder();
            builder.setUrl(rawUrl);
            try {
                // payParam is parsed with fastjson into a map of parameters. A parse failure is
                // ignored, and the remaining parameters are still added.
                builder.addParams((HashMap) JSON.parseObject(selectedPayChannel.payParam, HashMap.class));
            } catch (Throwable e) {
            }
            builder.addParam("shopItemId", payItemPara.getShopItemId());
            builder.addParam("couponid", couponId);
            String chargeItemId = payItemPara.getItemId();
            builder.addParam("ItemId", chargeItemId);
            try {
                // The price string is multiplied by 100 and truncated, e.g. "12.5" gives 1250. An
                // unparsable price leaves Amount out.
                int amount = (int) (Float.valueOf(payItemPara.getPrice()) * 100);
                builder.addParam("Amount", amount);
            } catch (Throwable e) {
            }
            try {
                if (!TextUtils.isEmpty(chargeItemId)) {
                    // Joins the app package name and the item id with a bar, e.g. package p and
                    // item id a give "p|a". Skipped when the item id is empty.
                    String extInfo = ThreadHelper.appContext.getPackageName() + "|" + chargeItemId;
                    builder.addParam("ExtInfo", extInfo);
                }
            } catch (Throwable e) {
            }
            // A non-empty code-12 cached id replaces the item id, but only for the local price
            // lookup; ItemId and ExtInfo were already added with the original id. Example: itemId
            // "a" with cached id "b" sends ItemId=a but looks up prices for "b".
            String newChargeItemId = "";
            try {
                newChargeItemId = payItemPara.getCachedItemId();
            } catch (Exception e) {

            }
            if (!TextUtils.isEmpty(newChargeItemId)) {
                chargeItemId = newChargeItemId;
            }
            if (!TextUtils.isEmpty(chargeItemId)) {
                try {
                    // Local price parameters are looked up by item id and the channel's code. An
                    // empty map adds nothing, and any exception is ignored.
                    Map<String, Object> priceParam = LocalPriceHelper.INSTANCE.getOrderParam(chargeItemId, selectedPayChannel.code);
                    if (!priceParam.isEmpty()) {
                        builder.addParams(priceParam);
                    }
                } catch (Exception e) {

                }
            }
            // The pay source is sent as PackageId and the item's custom data as CustomData.
            builder.addParam("PackageId", payFrom);
            builder.addParam("CustomData", callBack);

            // User info is read again here. UserId is left out when it is null.
            UserInfoData userInfoData = UserManager.getInstance().getUserInfo();
            if (userInfoData != null) {
                builder.addParam("UserId", userInfoData.userId);
            }

            builder.addParam("orderCreateAction", rechargeJson);
            payOrderUrl = builder.build();
        }
        return payOrderUrl;
    }

    /**
     * Delegates to applyPayChannelToSvipDto, so a null item gives null.
     */
    @NonNull
    public static StoreSvipDto applyPayChannelToSvipItem(ThirdPayInfo selectedPayChannel, StoreSvipDto item) {
        return applyPayChannelToSvipDto(selectedPayChannel, item);
    }

    /**
     * 将选中的支付渠道应用到卡片数据
     */
    public static CardInfo applyPayChannelToCard(ThirdPayInfo selectedPayChannel, CardInfo item) {
        // Returns a copy re-keyed to the channel: code is always the channel's code, and the
        // fields below come from the allItemIdList entry with that code. With no matching entry,
        // only code changes. A null channel returns the original object, not a copy.
        if (item == null) return null;
        if (selectedPayChannel == null) return item;
        CardInfo result = new CardInfo(item);
        result.code = selectedPayChannel.code;
        if (result.allItemIdList != null && !result.allItemIdList.isEmpty()) {
            // There is no break, so when several entries share the channel's code, the last one's
            // values are kept.
            for (ChargeItemOther chargeItemOther : item.allItemIdList) {
                if (chargeItemOther.code == selectedPayChannel.code) {
                    result.itemId = chargeItemOther.itemId;
                    result.cardId = chargeItemOther.id;
                    result.atOnceGetGiftStr = chargeItemOther.extStr;
                    // An empty extStr sets atOnceGetGift to 0. Otherwise extStr is parsed with
                    // NumberParser, passing the copy's current value as the second argument, e.g.
                    // "30" gives 30.
                    result.atOnceGetGift = TextUtils.isEmpty(result.atOnceGetGiftStr) ? 0 : NumberParser.parseInt(chargeItemOther.extStr, result.atOnceGetGift);
                    result.extPercent = chargeItemOther.tipStr;
                    result.tipNewStyle = chargeItemOther.tipNewStyle;
                    result.clientThirdSeal = chargeItemOther.thirdSeal;
                    result.title = chargeItemOther.title;
                    result.priceTitleFloat = chargeItemOther.priceTitleFloat;
                    result.originalTitle = chargeItemOther.originalTitle;
                    result.originalTitleFloat = chargeItemOther.originalTitleFloat;
                    result.cornerMark = chargeItemOther.cornerMark;
                    result.toPayInfo = chargeItemOther.toPayInfo;
                    result.atOnceGetMoneyStr = chargeItemOther.atOnceGetMoneyStr;
                    result.chargeType = chargeItemOther.chargeType;
                }
            }
        }
        return result;
    }

    /**
     * Uses the same copy-and-rekey scheme as applyPayChannelToCard, but for SVIP data. Button
     * text, subtitle, pay info, price, charge type and title come from the matching
     * SvipChargeInfoDto, and again the last match wins.
     */
    public static StoreSvipDto applyPayChannelToSvipDto(ThirdPayInfo selectedPayChannel, StoreSvipDto item) {
        if (item == null) return null;
        if (selectedPayChannel == null) return item;
        StoreSvipDto result = new StoreSvipDto(item);
        result.code = selectedPayChannel.code;
        if (result.allItemIdList != null && !result.allItemIdList.isEmpty()) {
            for (SvipChargeInfoDto chargeItemOther : item.allItemIdList) {
                if (chargeItemOther.code == selectedPayChannel.code) {
                    result.itemId = chargeItemOther.itemId;
                    result.btnText = chargeItemOther.btnText;
                    result.subTitle = chargeItemOther.subTitle;
                    result.toPayInfo = chargeItemOther.toPayInfo;
                    result.priceFloat = chargeItemOther.priceFloat;
                    result.chargeType = chargeItemOther.chargeType;
                    result.originalTitle = chargeItemOther.originalTitle;
                    result.subTitleIsPrice = chargeItemOther.subTitleIsPrice;
                }
            }
        }
        return result;
    }

    /**
     * Private copy-and-rekey for bonuses that takes only itemId and id from the matching entry. A
     * null channel returns item itself. When a channel is set, item must be non-null because it
     * goes straight into the copy constructor.
     */
    @NonNull
    private static ChargeBonus applyPayChannelToBonus(ThirdPayInfo selectedPayChannel, ChargeBonus item) {
        if (selectedPayChannel == null) return item;
        ChargeBonus chargeBonus = new ChargeBonus(item);
        chargeBonus.code = selectedPayChannel.code;
        if (chargeBonus.allItemIdList != null && chargeBonus.allItemIdList.size() > 0) {
            for (ChargeItemOther chargeItemOther : item.allItemIdList) {
                if (chargeItemOther.code == selectedPayChannel.code) {
                    chargeBonus.itemId = chargeItemOther.itemId;
                    chargeBonus.id = chargeItemOther.id;
                }
            }
        }
        return chargeBonus;
    }

    /**
     * 根据选中的支付渠道，筛选可用的卡片列表
     */
    public static List<CardInfo> filterCardItems(List<CardInfo> coinItems, ThirdPayInfo selectedPayChannel) {
        // Always returns a new list, empty for null input. With no channel, the original objects
        // are added. With a channel, items priced below minMoney are dropped and the rest are
        // replaced by re-keyed copies. Example: with minMoney 5, a card priced 3 is dropped and
        // one priced 5 is kept.
        List<CardInfo> filterItems = new ArrayList<>();

        if (coinItems == null) {
            return filterItems;
        }

        if (selectedPayChannel == null) {
            filterItems.addAll(coinItems);
        } else {
            for (CardInfo item : coinItems) {
                // item is dereferenced, so the list must hold no nulls when a channel is given.
                if (item.price < selectedPayChannel.minMoney) {
                    continue;
                }

                filterItems.add(applyPayChannelToCard(selectedPayChannel, item));
            }
        }

        return filterItems;
    }

    /**
     * Same rules as filterCardItems, applied to bonuses through the private
     * applyPayChannelToBonus.
     */
    public static List<ChargeBonus> filterBonusItems(List<ChargeBonus> coinItems, ThirdPayInfo selectedPayChannel) {
        List<ChargeBonus> filterItems = new ArrayList<>();

        if (coinItems == null) {
            return filterItems;
        }

        if (selectedPayChannel == null) {
            filterItems.addAll(coinItems);
        } else {
            for (ChargeBonus item : coinItems) {
                if (item.price < selectedPayChannel.minMoney) {
                    continue;
                }
                filterItems.add(applyPayChannelToBonus(selectedPayChannel, item));
            }
        }

        return filterItems;
    }

    /**
     * This version stops at the first matching entry. When allItemIdList is null or empty, it
     * returns the copy with only code changed.
     */
    public static ChargeItem_3707 applyPayChannelToChargeItem(ThirdPayInfo selectedPayChannel, ChargeItem_3707 item) {
        if (item == null) return null;
        if (selectedPayChannel == null) return item;
        ChargeItem_3707 result = new ChargeItem_3707(item);
        result.code = selectedPayChannel.code;
        if (result.allItemIdList == null || result.allItemIdList.isEmpty()) {
            return result;
        }

        for (ChargeItemOther chargeItemOther : item.allItemIdList) {
            if (chargeItemOther.code == selectedPayChannel.code) {
                result.extStr = chargeItemOther.extStr;
                result.percentage = chargeItemOther.percentage;
                result.itemId = chargeItemOther.itemId;
                result.id = chargeItemOther.id;
                result.shopPayType = chargeItemOther.shopPayType;
                result.tipStr = chargeItemOther.tipStr;
                result.tipNewStyle = chargeItemOther.tipNewStyle;
                break;
            }
        }

        return result;
    }

    /**
     * Follows filterCardItems, except that null entries are skipped when a channel is set; with no
     * channel they are kept in the result.
     */
    public static List<StoreSvipDto> filterSvipItems(List<StoreSvipDto> coinItems, ThirdPayInfo selectedPayChannel) {
        List<StoreSvipDto> filterItems = new ArrayList<>();

        if (coinItems == null) {
            return filterItems;
        }

        if (selectedPayChannel == null) {
            filterItems.addAll(coinItems);
        } else {
            for (StoreSvipDto item : coinItems) {
                if (item == null) continue;
                if (item.price < selectedPayChannel.minMoney) {
                    continue;
                }

                filterItems.add(applyPayChannelToSvipItem(selectedPayChannel, item));
            }
        }

        return filterItems;
    }

    /**
     * Changes chargeItemVo itself rather than a copy, and both arguments must be non-null. A price
     * below minMoney leaves the item untouched. code changes only when a matching entry exists,
     * whereas applyPayChannelToChargeItem always sets it.
     */
    public static void applyPayChannelInPlace(ChargeItem_3707 chargeItemVo, ThirdPayInfo payChannel) {
        if (chargeItemVo.price < payChannel.minMoney) {
            return;
        }

        if (chargeItemVo.allItemIdList != null && chargeItemVo.allItemIdList.size() > 0) {
            for (ChargeItemOther chargeItemOther : chargeItemVo.allItemIdList) {
                if (chargeItemOther.code == payChannel.code) {
                    chargeItemVo.code = payChannel.code;
                    chargeItemVo.extStr = chargeItemOther.extStr;
                    chargeItemVo.percentage = chargeItemOther.percentage;
                    chargeItemVo.itemId = chargeItemOther.itemId;
                    chargeItemVo.id = chargeItemOther.id;
                    chargeItemVo.shopPayType = chargeItemOther.shopPayType;
                    chargeItemVo.tipStr = chargeItemOther.tipStr;
                    chargeItemVo.tipNewStyle = chargeItemOther.tipNewStyle;
                    break;
                }
            }
        }
    }

    /**
     * Same rules as filterCardItems; the result is an ArrayList of copies from
     * applyPayChannelToChargeItem.
     */
    public static ArrayList<ChargeItem_3707> filterChargeItems(List<ChargeItem_3707> coinItems, ThirdPayInfo selectedPayChannel) {
        ArrayList<ChargeItem_3707> filterItems = new ArrayList<>();

        if (coinItems == null) {
            return filterItems;
        }

        if (selectedPayChannel == null) {
            filterItems.addAll(coinItems);
        } else {
            for (ChargeItem_3707 item : coinItems) {
                if (item.price < selectedPayChannel.minMoney) {
                    continue;
                }
                filterItems.add(applyPayChannelToChargeItem(selectedPayChannel, item));
            }
        }

        return filterItems;
    }

    /**
     * 根据选中的支付渠道，筛选混合区
     */
    public static List<RechargeMixingAreaVo> filterMixingAreas(List<RechargeMixingAreaVo> data, ThirdPayInfo selectedPayChannel) {
        // Returns a new list, and with no channel it holds the original entries. With a channel,
        // entries other than style 0 or a whole-book charge item are rebuilt. Each rebuilt object
        // holds only the style and that style's payload, re-keyed when getActualPriceYuan meets
        // minMoney. The price is read from getActualPriceYuan here, not from the price field used
        // by the other filters.
        List<RechargeMixingAreaVo> filterItems = new ArrayList<>();

        if (data == null) {
            return filterItems;
        }

        if (selectedPayChannel == null) {
            filterItems.addAll(data);
        } else {
            for (RechargeMixingAreaVo item : data) {
                // style 0 and whole-book purchases are kept unchanged
                if (item.style != 0 && (item.chargeItem == null || !item.chargeItem.isWholeBookBuy())) {
                    RechargeMixingAreaVo result = new RechargeMixingAreaVo();
                    result.style = item.style;
                    // Example: a style 3 entry whose svip reports 9 from getActualPriceYuan, with
                    // minMoney 10, leaves result.svip null, so the entry is dropped below.
                    switch (item.style) {
                        case 1: {
                            if (item.chargeItem != null && item.chargeItem.getActualPriceYuan() >= selectedPayChannel.minMoney) {
                                result.chargeItem = applyPayChannelToChargeItem(selectedPayChannel, item.chargeItem);
                            }
                        }
                        break;
                        case 3: {
                            if (item.svip != null && item.svip.getActualPriceYuan() >= selectedPayChannel.minMoney) {
                                result.svip = applyPayChannelToSvipItem(selectedPayChannel, item.svip);
                            }
                        }
                        break;
                        case 2: {
                            if (item.newBonus != null && item.newBonus.getActualPriceYuan() >= selectedPayChannel.minMoney) {
                                result.newBonus = applyPayChannelToCard(selectedPayChannel, item.newBonus);
                            }
                        }
                        break;
                        case 4: {
                            if (item.vip != null && item.vip.getActualPriceYuan() >= selectedPayChannel.minMoney) {
                                result.vip = applyPayChannelToSvipItem(selectedPayChannel, item.vip);
                            }
                        }
                        break;
                        default:
                            break;
                    }

                    // Each rebuilt entry is kept only if its payload was set above. Styles outside
                    // 1 to 4 reach the final continue with no payload and are dropped.
                    if (result.style == 3) {
                        if (result.svip != null) {
                            filterItems.add(result);
                        }
                        continue;
                    }
                    if (result.style == 2) {
                        if (result.newBonus != null) {
                            filterItems.add(result);
                        }
                        continue;
                    }
                    if (result.style == 1) {
                        if (result.chargeItem != null) {
                            filterItems.add(result);
                        }
                        continue;
                    }
                    if (result.style == 4) {
                        if (result.vip != null) {
                            filterItems.add(result);
                        }
                    }
                    continue;
                }

                // Reached only for style 0 or whole-book entries, which are added as the original
                // object.
                filterItems.add(item);
            }
        }

        return filterItems;
    }

    /**
     * A null channel still yields a copy whose mixingArea is a new list of the same entries.
     */
    public static RechargeGroupVo applyPayChannelToGroup(RechargeGroupVo group, ThirdPayInfo selectedPayChannel) {
        if (group == null) {
            return null;
        }
        RechargeGroupVo result = new RechargeGroupVo(group);
        result.mixingArea = filterMixingAreas(result.mixingArea, selectedPayChannel);
        return result;
    }

    /**
     * 根据选中的支付渠道，筛选充值模块列表
     */
    public static List<RechargeGroupVo> filterRechargeGroups(List<RechargeGroupVo> data, ThirdPayInfo selectedPayChannel) {
        // With no channel, the original groups are put in a new list. With a channel, each group
        // becomes a filtered copy, and a null group stays null in the result.
        List<RechargeGroupVo> filterItems = new ArrayList<>();

        if (data == null) {
            return filterItems;
        }

        if (selectedPayChannel == null) {
            filterItems.addAll(data);
        } else {
            for (RechargeGroupVo item : data) {
                filterItems.add(applyPayChannelToGroup(item, selectedPayChannel));
            }
        }

        return filterItems;
    }

    /**
     * No minimum-price filter applies here, so every module is kept. Styles 1 and 6 carry only
     * svip, style 0 only newBonus, and any other style only banner.
     */
    public static List<SubscribeModule> filterSubscribeModules(ArrayList<SubscribeModule> data, ThirdPayInfo selectedPayChannel) {
        // Each rebuilt module carries only its style and one field, so no other field of the
        // source module is copied. A null svip or newBonus stays null, because the apply methods
        // return null for a null item. With no channel, the original modules are added.
        List<SubscribeModule> filterItems = new ArrayList<>();
        if (data == null) return filterItems;
        if (selectedPayChannel == null) {
            filterItems.addAll(data);
        } else {
            for (SubscribeModule item : data) {
                SubscribeModule result = new SubscribeModule();
                result.style = item.style;
                switch (item.style) {
                    case 1:
                    case 6:
                        result.svip = applyPayChannelToSvipItem(selectedPayChannel, item.svip);
                        break;
                    case 0:
                        result.newBonus = applyPayChannelToCard(selectedPayChannel, item.newBonus);
                        break;
                    default:
                        result.banner = item.banner;
                        break;
                }

                filterItems.add(result);
            }
        }

        return filterItems;
    }
}
