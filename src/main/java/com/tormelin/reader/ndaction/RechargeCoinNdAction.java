/*
 * Handles a "rechargecoin" action by reading the amount, item, coupon, sources and pay code from
 * the action, building a tracking JSON, and starting a payment through PayInstanceManager. Without
 * a money parameter it only opens the recharge screen for the given book. Pay ways 3 and 14 go
 * through handleInland, which needs a pay channel and fetches a dynamic key when none is found.
 * Pay ways 12 and 24 register this instance on GoogleRechargeObservable and start the payment
 * directly. Order results with this instance's hash code, and any recharge notification, end in
 * notifySuccess, which reports back to the handler, a JS handler and the WebView. The static
 * Builder and createRechargeNdAction produce action URLs of the same "rechargecoin" type.
 */
package com.tormelin.reader.ndaction;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.IDynamicListener;
import com.fenberen.pay.base.OrderObservable;
import com.fenberen.pay.base.PayConfigs;
import com.fenberen.pay.base.PayConstants;
import com.fenberen.pay.base.PayInstanceManager;
import com.fenberen.pay.base.PayManager;
import com.fenberen.pay.base.data.PayCreateOrderResult;
import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.ReaderActivity;
import com.tormelin.changdulib.LogHelper;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.ndaction.ActionHandler;
import com.tormelin.commonlib.ndaction.NdActionConstants;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.ndaction.NdActionWithLife;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.ClientUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.reader.R;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.viewmodel.UserViewModel;
import com.tormelin.reader.webview.JsActionHandler;
import com.tormelin.tracking.TrackingUtils;
import util.StringUtils;
import paysupport.PayArgs;

import java.net.URLDecoder;
import java.util.Observable;
import java.util.Observer;

public class RechargeCoinNdAction extends NdActionWithLife implements Observer{

    /**
     * Filled by TrackingUtils in shouldUrlLoading and sent as order_create_json only by the
     * three-argument jumpToPay.
     */
    private String createJson = "";
    /**
     * Holds the URL-decoded "rechargesensorsdata" parameter; it stays "" when the parameter is
     * absent or decoding fails.
     */
    private String rechargesensorsdata = "";

    /**
     * A non-numeric payMoney leaves money at 0 after the stack trace is printed. With null data,
     * only the code is set before build.
     */
    public static String createRechargeNdAction(int payType, PayParameterData data){
        Builder builder = new Builder();
        builder.setCode(payType);
        if(data!=null){
            int money = 0;
            try {
                money = Integer.parseInt(data.payMoney);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            builder.setMoney(money)
                    .setItemId(data.itemId)
                    .setShopItemId(data.shopItemId)
                    .setCouponId(data.couponId)
                    .setPaySource(data.paySource);
            builder.setCustomData(data.customData);
        }
        return builder.build();
    }


    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof OrderObservable) {
            OrderObservable orderObservable = (OrderObservable) o;
            PayCreateOrderResult data = orderObservable.getOrderData();
            // The caller hash code ties an order result to the action that started it, so results
            // for other instances are ignored. The observer is removed before handling, so this
            // instance handles that observable only once.
            if (data.callerHashCode == this.hashCode()) {
                orderObservable.deleteObserver(this);
                handleThirdRecharge(data);
            }
        }

        // Recharge notifications carry no caller check, so any notification from this observable
        // counts as success for this instance.
        if (o instanceof GoogleRechargeObservable) {
            GoogleRechargeObservable rechargeData = (GoogleRechargeObservable) o;
            rechargeData.deleteObserver(this);
            paySuccess();
        }
    }

    @Override
    public String getActionType() {
        return "rechargecoin";
    }

    /**
     * Replaced on every shouldUrlLoading call; notifySuccess reports through it.
     */
    ActionHandler handler;

    /**
     * Set by handleInland. getItemId reads its AmountLimits when no explicit item id was given.
     */
    PayConfigs.Channel channel;
    String payCode;
    String itemId = "";
    String shopItemId;
    String couponId = "";
    String paySource = "";
    String pageSource = "";
    String customData;


    /**
     * Collects recharge parameters; build writes them, together with their defaults, into an
     * ActionUrlBuilder for "rechargecoin".
     */
    public static class Builder {
        private int code;
        private String shopItemId = "";
        private int configId;
        private int money;
        private String itemId = "";
        public String paySource;
        public String couponId = "";
        public String customData;
        public String bookId;
        public int pickChannel;
        public Builder() {
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setConfigId(int configId) {
            this.configId = configId;
            return this;
        }

        public Builder setMoney(int money) {
            this.money = money;
            return this;
        }

        public Builder setShopItemId(String shopItemId) {
            this.shopItemId = shopItemId;
            return this;
        }
        public Builder setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public Builder setPaySource(String paySource) {
            this.paySource = paySource;
            return this;
        }
        public Builder setCouponId(String couponId) {
            this.couponId = couponId;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder setPickChannel(int pickChannel) {
            this.pickChannel = pickChannel;
            return this;
        }

        public Builder setBookId(String bookId) {
            this.bookId = bookId;
            return this;
        }

        public String build() {
            ActionUrlBuilder builder = new ActionUrlBuilder("rechargecoin");
            builder.put("code", code);
            builder.put(NdActionConstants.COUPON_KEY,couponId);
            builder.put("money", money);
            builder.put(NdActionConstants.SHOP_ITEM_KEY,shopItemId);
            builder.put("configid", configId);
            builder.put("itemid",itemId);
            builder.put("paysource",paySource);
            builder.put("customdata",customData);

            // A non-zero pickChannel writes the paysource key a second time, with the channel
            // number as its value.
            if(pickChannel!=0)
            builder.put("paysource",pickChannel);
            builder.put("bookid", bookId);
            return builder.build();
        }

    }


    /**
     * Detaches from GoogleRechargeObservable so that a later recharge notification does not reach
     * a destroyed action.
     */
    @Override
    public void onDestroy() {
        GoogleRechargeObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    private WebView webView;
    @Override
    protected int shouldUrlLoading(WebView view, final NdAction entity, ActionHandler handler) {
        this.handler = handler;
        webView = view;
        String money = entity.getParameter("money");
        itemId = getItemIdFromEntity(entity);
        payCode = entity.getParameter("code");
        shopItemId = entity.getParameter(NdActionConstants.SHOP_ITEM_KEY);
        // Absent coupon and paysource values become "" rather than null before they go into the
        // pay bundle.
        couponId = TextUtils.isEmpty(entity.getParameter(NdActionConstants.COUPON_KEY)) ? "" : entity.getParameter(NdActionConstants.COUPON_KEY);
        paySource = TextUtils.isEmpty(entity.getParameter("paysource")) ? "" : entity.getParameter("paysource");
        // tempPageSource is a one-shot static handoff: it is read, then cleared, so the next
        // action does not reuse it. When it is empty, the page source comes from the action
        // parameters.
        String tempPageSource = PayParameterData.tempPageSource;
        PayParameterData.tempPageSource = null;
        pageSource = tempPageSource;
        if(FormatUtil.isEmpty(pageSource)){
            pageSource = getPageSource(entity);
        }
        customData = entity.getParameter("customdata");
        String configid = TextUtils.isEmpty(entity.getParameter("configid")) ? "" : entity.getParameter("configid");
        String elementid = entity.getParameter("element_id");
        try {
            String data = entity.getParameter("rechargesensorsdata");
            if(!StringUtils.isEmpty(data)){
                rechargesensorsdata = URLDecoder.decode(data,"UTF-8");
            }
        } catch (Throwable e) {
            LogHelper.logException(e);
        }
        // No amount means no payment starts; the recharge screen opens for the book id, or for ""
        // when that id is absent.
        if(TextUtils.isEmpty(money)){
            String bookId;
            bookId = entity.getParameter("bookid");
            if(bookId==null)bookId = "";
            RechargeActivity.startWithBook(getActivity(), bookId);
            return 0;
        }
        ClientUtils.refresh();
        String channelName = "";
        // channelName feeds only the tracking JSON, and it stays "" when payCode is not a number
        // or the lookup throws.
        try {
            channelName = PayManager.getInstance().getPayChannelItemByPayCodeType(Integer.parseInt(payCode), 0).Name;
        } catch (Throwable e) {
            
        }
        int giftMoney = 0;
        int usableMoney = 0;
        // Both balances stay 0 when no user info is loaded.
        UserInfoData head = UserManager.getInstance().getUserInfo();
        if (head != null) {
            usableMoney = head.money;
            giftMoney = head.giftMoney;
        }
        createJson = TrackingUtils.buildRechargeJson(getActivity(),elementid, paySource, channelName,usableMoney,giftMoney,rechargesensorsdata,null);
        // Any pay way other than 3, 14, 12 or 24 starts nothing, and the method still returns 0.
        if (getPayWay()==3 || getPayWay()==14) {
            handleInland(money, configid);
        } else {
            if (getPayWay()==12) {
                try {
                    toGooglePay(money, configid);
                } catch (Throwable e) {
                    LogUtils.logError(e);
                }
            } else if (getPayWay()==24) {
                try {
                    toHuaweiPay(money, configid);
                } catch (Throwable e) {
                    LogUtils.logError(e);
                }
            }
        }

        return 0;
    }
    /**
     * Tries "pagesource" first, then "pageSource"; it returns null or "" when neither key has a
     * value.
     */
    protected String getPageSource(NdActionParser.NdAction entity) {
        String pageSource = "";
        try {
            pageSource = entity.getParameter("pagesource");
        } catch (Throwable e) {
            
        }
        try{
            if(TextUtils.isEmpty(pageSource)){
                pageSource = entity.getParameter("pageSource");
            }
        }catch (Throwable e){
            
        }
        return pageSource;
    }

    private PayConfigs.Channel getChannel(int payCode) {
        return PayManager.getInstance().getPayChannelItemByPayCodeType(payCode, -1);
    }

    private PayConfigs.Channel getAliChannel(int payCode) {
        return PayManager.getInstance().getPayChannelItemByPayCodeType(payCode, -1);
    }

    private PayConfigs.Channel getGoogleChannel(int payCode) {
        return PayManager.getInstance().getPayChannelItemByPayCodeType(payCode, -1);
    }
    private PayConfigs.Channel getWxChannel(int payCode) {
        return PayManager.getInstance().getPayChannelItemByPayCodeType(payCode, -1);
    }

    /**
     * A missing or non-numeric payCode is logged and yields 0, which getPayWay then maps to 12.
     */
    protected int getPayType() {
        try {
            return Integer.parseInt(payCode);
        } catch (Throwable e) {
            LogUtils.logError(e);
            return 0;
        }
    }
    /**
     * A shop item id of "0" means no shop item; it is cleared to "" in the field itself, so later
     * calls also see "".
     */
    protected String getShopItemId(String mPayMoney) {
        if (!TextUtils.isEmpty(shopItemId) && shopItemId.equalsIgnoreCase("0")) {
            shopItemId = "";
        }
        return shopItemId;
    }

    /**
     * An explicit itemId wins. Otherwise payMoney is compared as text with each amount limit of
     * the current channel; for example, "600" matches a limit whose Value is 600 and returns its
     * ItemId. The result is "" when nothing matches or there is no channel.
     */
    protected String getItemId(String payMoney) {
        if (!TextUtils.isEmpty(itemId)) {
            return itemId;
        }
        try {
            if (channel != null && channel.AmountLimits != null) {
                for (PayConfigs.AmountLimit knot : channel.AmountLimits) {
                    if (payMoney.equals(knot.Value + "")) {
                        return knot.ItemId;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return "";
    }

    /**
     * Used for inland channels: the bundle carries the channel's pay type and pay id, and startPay
     * receives getPayWay. It adds no page source, tracking JSON, sensors data or timestamp.
     */
    private void jumpToPay(String payMoney, String configId, int cd_pay_type, int cd_pay_id) {
        try {
            int payWay = getPayWay();
            Bundle bundle = new Bundle();
            bundle.putString("itemId", getItemId(payMoney));
            bundle.putString("shopItemId", getShopItemId(payMoney));
            bundle.putString("money", String.valueOf(payMoney));
            bundle.putString("configId", configId);
            bundle.putString("couponId", couponId);
            bundle.putString("pay_source", paySource);
            bundle.putString("custom_data", customData);
            bundle.putInt("cd_pay_id", cd_pay_id);
            bundle.putInt("cd_pay_type", cd_pay_type);
            PayInstanceManager.INSTANCE.startPay(payWay, getActivity(), bundle, PayArgs.startExtra);
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }
    /**
     * Used for pay ways 12 and 24. It stores the current elapsedRealtime under
     * LAST_RECHARGE_ACTION_TIME before the bundle is built, and passes the tracking JSON and page
     * source along.
     */
    private void jumpToPay(String payMoney, String configId, int payType) {
        PreferenceHelper.getInstance().putLong("LAST_RECHARGE_ACTION_TIME",SystemClock.elapsedRealtime());
        try {
            Bundle bundle = new Bundle();
            bundle.putString("itemId",getItemId(payMoney));
            bundle.putString("shopItemId",getShopItemId(payMoney));
            bundle.putString("money", String.valueOf(payMoney));
            bundle.putString("configId", configId);
            bundle.putString("couponId", couponId);
            bundle.putString("pay_source", paySource);
            bundle.putString("page_source", pageSource);
            bundle.putString("custom_data", customData);
            bundle.putString("order_create_json", createJson);
            bundle.putString("rechargesensorsdata", rechargesensorsdata);
            PayInstanceManager.INSTANCE.startPay(payType, getActivity(), bundle, PayArgs.startExtra);
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    private void toGooglePay(String money,String configid) {
        // The observer is added before the payment starts, so a completion notification sent
        // during the flow reaches update.
        GoogleRechargeObservable.getInstance().addObserver(this);
        jumpToPay(money, configid, 12);
    }
    private void toHuaweiPay(String money,String configid) {
        GoogleRechargeObservable.getInstance().addObserver(this);
        jumpToPay(money, configid, 24);
    }

    /**
     * A pay type of 0 falls back to 12.
     */
    private int getPayWay() {
        if (getPayType()!=0) {
            return getPayType();
        } else {
            return 12;
        }
    }

    private void handleInland(String money, String configid) {
        channel = getAliChannel(getPayWay());
        if(channel == null){
            channel = getChannel(getPayWay());
        }
        // With no channel configured, a wait indicator shows while a dynamic key is requested. On
        // success the lookup runs again and the payment starts only if a channel is now found. On
        // failure the wait indicator is hidden and nothing starts.
        if(channel == null){
            if(getActivity() instanceof BaseActivity)
                ((BaseActivity)getActivity()).showWait();
            getPayWay();
            PayManager.getInstance().requestGetDynamicKey(PayConstants.MERCHANT_ID, new IDynamicListener() {
                @Override
                public void onFail() {
                    if(getActivity() instanceof BaseActivity)
                        ((BaseActivity)getActivity()).hideWait();
                }

                @Override
                public void onSuccess() {
                    if(getActivity() instanceof BaseActivity)
                        ((BaseActivity)getActivity()).hideWait();
                    channel = getAliChannel(getPayWay());
                    if(channel == null){
                        channel = getChannel(getPayWay());
                    }
                    if (channel != null) {
                        jumpToPay(money, configid, channel.PayType, channel.PayId);
                    }
                }
            });
        }else if (channel != null) {
            jumpToPay(money, configid, channel.PayType, channel.PayId);
        }
    }




    /**
     * Refreshes the user through the ReaderActivity's own view model or, for another
     * FragmentActivity, through a ViewModelProvider scoped to that activity, then reports success.
     */
    private void paySuccess() {
        if(getActivity() instanceof ReaderActivity){
            ViewModel old = ((ReaderActivity) getActivity()).getViewModel(UserViewModel.class);
            ((UserViewModel)old).refreshUser();
        }else if(getActivity() instanceof FragmentActivity){
            ViewModelProvider provider = new ViewModelProvider(((FragmentActivity) getActivity()));
            UserViewModel model = provider.get(UserViewModel.class);
            model.refreshUser();

        }
        notifySuccess();
    }

    /**
     * Reports success in up to three ways: message 10000 handled synchronously by the handler,
     * message 4 carrying a js_callback for a JsActionHandler, and rechargeCallback('1') run
     * directly in the saved WebView.
     */
    private void notifySuccess() {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 10000;
            handler.handleMessage(msg);
        }
        // Hand the callback script to the JS action handler
        if(handler instanceof JsActionHandler){
            Bundle bundle = new Bundle();
            bundle.putString("js_callback","javascript:rechargeCallback('1')");
            Message response = Message.obtain(null, 4);
            response.setData(bundle);
            handler.sendMessage(response);
        }
        if(webView!=null){
            webView.evaluateJavascript("javascript:rechargeCallback('1')", null);
        }
    }

    /**
     * A null result shows the error toast, ExecType 1 reports success, and any other ExecType does
     * nothing.
     */
    private void handleThirdRecharge(PayCreateOrderResult data) {
        if (data == null) {
            ToastUtil.showRes(R.string.third_pay_request_error);
        } else {
            if (data.ExecType == 1) {
                notifySuccess();
            }
        }
    }

    /**
     * Accepts either "itemid" or "itemId", and returns "" for a null entity or when both are
     * empty.
     */
    public static String getItemId(NdActionParser.NdAction entity) {
        if(entity==null)return "";
        String result = entity.getParameter("itemid");
        if(TextUtils.isEmpty(result)){
            result = entity.getParameter("itemId");
        }
        if(TextUtils.isEmpty(result)){
            return "";
        }
        return result;

    }
}
