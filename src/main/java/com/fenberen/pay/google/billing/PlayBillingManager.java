package com.fenberen.pay.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fenberen.pay.base.IPayCallback;
import com.fenberen.pay.base.PayConfigs;
import com.fenberen.pay.base.PayManager;
import com.fenberen.pay.google.billing.local.DefaultPlayBillingListener;
import com.fenberen.pay.google.billing.local.FixOrderService;
import com.fenberen.pay.google.billing.local.IProductSearchResult;
import com.fenberen.pay.google.billing.local.IProductSearchV3Result;
import com.fenberen.pay.google.billing.local.OrderDBExecutor;
import com.fenberen.pay.google.billing.local.OrderFixer;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.user.UserLiveData;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.net.utils.NetExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 应用内支付类。
 * 支持应用内产品以及自动续订订阅
 */

public class PlayBillingManager implements PurchasesUpdatedListener, BillingClientStateListener {


    private static String LOG_TAG = PlayBillingManager.class.getSimpleName();
    /**
     * Created by instantiateAndConnectToPlayBillingService and null until
     * startDataSourceConnections runs. Only searchHistory and endDataSourceConnections check it
     * for null, so the other calls need a connection started first.
     */
    private BillingClient mBillingClient;
    /**
     * Target of reports, errors and purchase events; may be null, so call sites check it before
     * use. It is read when each async callback runs, so replacing or unregistering it also changes
     * where callbacks already in flight are delivered.
     */
    private OnPlayBillingListener mOnPlayBillingListener;
    /**
     * Application context, used for the package name and to build the BillingClient.
     */
    private Context mContext;

    //////////////////////////内部错误码//////////////////
    public final static int ERROR_CODE_UNKNOWN = 1;//App内部使用
    /**
     * Like the other ERROR_CODE constants, this goes in the first argument of onError, while the
     * second argument carries the Play response code, so the same number can mean different things
     * in the two positions.
     */
    public final static int ERROR_CODE_SERVICE_UNAVAILABLE = 2;//App内部使用
    public final static int ERROR_CODE_SUBSCRIPTION_NOT_SUPPORTED = 3;//App内部使用
    public final static int ERROR_CODE_QUERY_SKU_DETAILS_FAILED = 4;//App内部使用
    public final static int ERROR_CODE_USER_CANCELED = 5;//App内部使用
    public final static int ERROR_CODE_PURCHASE_FAILED = 6;//App内部使用
    public final static int ERROR_CODE_CONSUME_OR_ACKNOWLEDGE_FAILED = 7;//App内部使用
    /**
     * Retry cap for consume and acknowledge. The first call passes 0, and a failed attempt retries
     * while its number is below 3, so a request runs at most four times (attempts 0, 1, 2, 3)
     * before onError.
     */
    private int MAX_RETRY_TIME = 3;
    private IPayCallback iPayCallback;
    //当前的购买类型
    private String currentProductType;
    /**
     * When non-null at setup success, starts the owned-purchase scan; fixProgress calls complete
     * on it once and then clears it.
     */
    private ProcessInterface fiXProcessInterface;
    /**
     * Set by the two scan callbacks and reset by setFiXProcessInterface and fixProgress; volatile
     * so a write on one thread is seen by reads on another.
     */
    private volatile boolean fixInAppDone = false;
    private volatile boolean fixSubItemDone = false;
    /**
     * Extra listener notified of consume or acknowledge success only for purchases finished with
     * isFix true, in addition to mOnPlayBillingListener.
     */
    private OnPlayBillingListener defaultBillingListener;

    /**
     * The constructor is private, so this is the only way to get an instance; each call makes a
     * new manager with no BillingClient yet.
     */
    public static PlayBillingManager create(final Context context) {
        return new PlayBillingManager(context);
    }

    private PlayBillingManager(Context context) {
        //使用应用级上下文来避免内存泄漏
        this.mContext = context.getApplicationContext();
        defaultBillingListener = new DefaultPlayBillingListener();
    }


    /**
     * 获取交易记录
     *
     * @param skuType
     * @param listener
     */
    public void searchHistory(String skuType, PurchaseHistoryResponseListener listener) {
        // Before a connection is started this returns at once and the listener is never called.
        if (null == mBillingClient) {
            return;
        }
        QueryPurchaseHistoryParams.Builder params =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(skuType);
        // The history arrives asynchronously on the listener; in this class it is used by the
        // response-code-5 branch of onPurchasesUpdated.
        mBillingClient.queryPurchaseHistoryAsync(params.build(), listener);
    }

    /**
     * 在线获取自定义的商品信息。
     *
     * @param skuList
     * @param type
     * @param searchResult
     */
    public void searchProduct(String skuList, final String type, IProductSearchResult searchResult) {
        // The skuList argument is used as a single product id, so the query always asks for
        // exactly one product of the given type.
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(skuList)
                        .setProductType(type).build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        // No null check on mBillingClient here, so startDataSourceConnections must have run first.
        mBillingClient.queryProductDetailsAsync(
                params, new ProductDetailsResponseListener() {

                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult temp, @NonNull List<ProductDetails> list) {
                        // The map starts with code, msg and skuType, but on response 0 it is
                        // replaced by the details-only map from wrapProductDetails, so the report
                        // then carries just the details JSON.
                        Map<String, Object> map = wrapBillResult(temp);
                        map.put("skuType", type);
                        // 0 is the library's OK code. Any other code, including -2 (feature not
                        // supported), which purchase uses to switch to the SkuDetails path,
                        // reaches searchResult with null details.
                        if (temp.getResponseCode() == 0) {
                            map = wrapProductDetails(list);
                            if (list != null) {
                                ProductDetails ProductDetails = null;
                                // Takes the first entry whose product id equals the requested id.
                                // An empty list or no match leaves it null, so searchResult gets
                                // code 0 with null details, which purchase reports as a failed
                                // detail lookup.
                                for (ProductDetails tempItem : list) {
                                    if (tempItem != null && tempItem.getProductId().equals(skuList)) {
                                        ProductDetails = tempItem;
                                        break;
                                    }
                                }
                                if (searchResult != null) {
                                    if (ProductDetails != null) {
                                        searchResult.onSearchComplete(temp.getResponseCode(), ProductDetails);
                                    } else {
                                        searchResult.onSearchComplete(temp.getResponseCode(), null);
                                    }
                                }
                            } else {
                                if (searchResult != null) {
                                    searchResult.onSearchComplete(temp.getResponseCode(), null);
                                }

                            }
                        } else {
                            if (searchResult != null) {
                                searchResult.onSearchComplete(temp.getResponseCode(), null);
                            }
                        }
                        // The report is sent after searchResult returns, so work started inside
                        // that callback, such as launching the purchase flow, happens before this
                        // report.
                        if (mOnPlayBillingListener != null) {
                            mOnPlayBillingListener.onReport(99990031L, map);
                        }
                    }
                });
    }

    /**
     * 在线获取自定义的商品信息。
     *
     * @param skuList
     * @param type
     * @param searchResult
     */

    public void searchProductForV3(String skuList, final String type, IProductSearchV3Result searchResult) {
        // Same single-id lookup through the older SkuDetails API; purchase uses it only when the
        // ProductDetails query answered -2.
        ArrayList<String> products = new ArrayList<>();
        products.add(skuList);

        SkuDetailsParams params =
                SkuDetailsParams.newBuilder()
                        .setSkusList(products)
                        .setType(type)
                        .build();
        mBillingClient.querySkuDetailsAsync(params, new
                SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult temp, List<SkuDetails> list) {
                        Map<String, Object> map = wrapBillResult(temp);
                        // Unlike searchProduct, failures here never call searchResult; a non-OK
                        // code, an empty list or no matching id goes to onError with
                        // ERROR_CODE_QUERY_SKU_DETAILS_FAILED. searchResult is invoked only with
                        // code 0 and a matched SkuDetails.
                        if (temp.getResponseCode() != 0) {
                            if (mOnPlayBillingListener != null) {
                                mOnPlayBillingListener.onError(ERROR_CODE_QUERY_SKU_DETAILS_FAILED,
                                        temp.getResponseCode(), temp.getDebugMessage(), new Exception("onSkuDetailsResponse"));
                            }
                        } else {
                            // On success the report map becomes the details JSON, and skuType is
                            // added further down to whichever map is in use, so every report from
                            // this method carries the type.
                            map = wrapSkuDetails(list);
                            if (list != null && !list.isEmpty()) {
                                SkuDetails skuDetails = null;
                                // Process the result.
                                for (SkuDetails tempItem : list) {
                                    // The first entry whose sku equals the requested id wins; null
                                    // entries are skipped.
                                    if (tempItem != null && tempItem.getSku().equals(skuList)) {
                                        skuDetails = tempItem;
                                        break;
                                    }
                                }
                                if (skuDetails != null) {
                                    if (searchResult != null) {
                                        searchResult.onSearchComplete(temp.getResponseCode(), skuDetails);
                                    }
                                } else {
                                    if (mOnPlayBillingListener != null) {
                                        mOnPlayBillingListener.onError(ERROR_CODE_QUERY_SKU_DETAILS_FAILED,
                                                temp.getResponseCode(), temp.getDebugMessage(), new Exception("onSkuDetailsResponse"));
                                    }
                                }

                            } else {
                                if (mOnPlayBillingListener != null) {
                                    // The message names the requested id and appends the debug
                                    // message from Google Play, to help trace a product missing
                                    // from the Play configuration.
                                    mOnPlayBillingListener.onError(ERROR_CODE_QUERY_SKU_DETAILS_FAILED,
                                            temp.getResponseCode(), "未能查到itemId = " + skuList + "请检查配置---google信息:" + temp.getDebugMessage(), new Exception("onSkuDetailsResponse"));
                                }
                            }
                        }
                        map.put("skuType", type);
                        if (mOnPlayBillingListener != null) {
                            mOnPlayBillingListener.onReport(99990030L, map);

                        }
                    }
                });
    }


    /**
     * 与google服务器取得连接。
     */

    public void startDataSourceConnections() {
        // Builds a new BillingClient on each call and starts connecting; the setup result arrives
        // later in onBillingSetupFinished.
        instantiateAndConnectToPlayBillingService();
    }


    /**
     * 断开连接
     */

    public void endDataSourceConnections() {
        // Does nothing if no client has been created yet.
        if (mBillingClient != null)
            mBillingClient.endConnection();
    }

    /**
     * 连接到Google Play服务
     *
     * @return 成功: true; 失败: false.
     */
    private boolean connectToPlayBillingService() {
        // Returns true only when a connection attempt was started. It returns false if the client
        // is already ready, or if startConnection threw, which is logged and swallowed.
        try {
            if (!mBillingClient.isReady()) {
                mBillingClient.startConnection(this);
                return true;
            }
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return false;
    }

    /**
     * 实例化构建在线服务数据
     */
    private void instantiateAndConnectToPlayBillingService() {

        // Pending purchases are enabled and this object is set as the purchase listener, so
        // onPurchasesUpdated receives every purchase result for this client;
        // connectToPlayBillingService also registers it for setup and disconnect events.
        mBillingClient = BillingClient
                .newBuilder(mContext.getApplicationContext())
                .enablePendingPurchases()
                .setListener(this).build();
        connectToPlayBillingService();
    }

    /**
     * 检测是否支持订阅类型的商品。
     *
     * @return
     */
    private boolean isSubscriptionSupported() {
        // -1 is the library's service-disconnected code. A reconnect is started, but this call
        // still returns false, so the current subscription purchase or scan treats subscriptions
        // as unsupported.
        BillingResult billingResult =
                mBillingClient.isFeatureSupported("subscriptions");
        if (billingResult.getResponseCode() == -1) {
            connectToPlayBillingService();
        } else {
            if (billingResult.getResponseCode() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // The setup result is reported before it is handled, whatever its code.
        if (mOnPlayBillingListener != null) {
            mOnPlayBillingListener.onReport(99990020L, wrapBillResult(billingResult));
        }
        switch (billingResult.getResponseCode()) {
            // On success, a pending fix process starts the owned-purchase scan before the listener
            // hears setup succeeded; the scan's results arrive later through their own callbacks.
            case 0:
                if (fiXProcessInterface != null) {
                    queryPurchasesAsync();
                }
                if (mOnPlayBillingListener != null) {
                    mOnPlayBillingListener.onBillingSetupSuccess();
                }
                break;
            // Response code 3 maps to ERROR_CODE_SERVICE_UNAVAILABLE, and every other non-OK code
            // to ERROR_CODE_UNKNOWN; the Play code and debug message are passed on in both cases.
            case 3:
                if (mOnPlayBillingListener != null) {
                    mOnPlayBillingListener.onError(ERROR_CODE_SERVICE_UNAVAILABLE, billingResult
                            .getResponseCode(), billingResult.getDebugMessage(), new Exception("onBillingSetupFinished"));
                }
                break;
            default:
                if (mOnPlayBillingListener != null) {
                    mOnPlayBillingListener.onError(ERROR_CODE_UNKNOWN, billingResult.getResponseCode(),
                            billingResult.getDebugMessage(), new Exception("onBillingSetupFinished"));
                }
                break;
        }
    }


    /**
     * Only one listener is kept; registering replaces any earlier one.
     */
    public void registerOnPlayBillingListener(OnPlayBillingListener listener) {
        mOnPlayBillingListener = listener;
    }

    public void unregisterOnPlayBillingListener() {
        mOnPlayBillingListener = null;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A disconnect is reported, then signalled as onError with -1 for both codes, an empty
        // message and no exception.
        if (mOnPlayBillingListener != null) {
            mOnPlayBillingListener.onReport(99990080L, null);
        }
        if (mOnPlayBillingListener != null) {
            mOnPlayBillingListener.onError(-1, -1, "", null);
        }
    }

    /**
     * One-time purchases have no earlier item, so the old item id and token are passed as empty
     * strings.
     */
    private void purchase(final Activity activity, final String skuId, final String skuType, final
    String cdOrderId) {
        purchase(activity, skuId, skuType, cdOrderId, "", "");
    }

    /**
     * 应用内商品的购买过程。
     *
     * @param cdOrderId 透传参数，请以计费参数为准
     */

    public void purchaseInApp(final GooglePlayBillingPayActivity activity, final String mItemId, final
    String cdOrderId) {
        // "inapp" is the library's product type for one-time products; the stored type later
        // decides how codes 5 and 7 are handled in onPurchasesUpdated.
        purchase(activity, mItemId, "inapp", cdOrderId);
    }

    /**
     * 自动续订商品的购买过程。
     */

    public void purchaseSubs(final GooglePlayBillingPayActivity activity, final String skuId, final
    String cdOrderId, String oldItemId, String oldToken) {
        // Support is checked first. If the client is disconnected, this starts a reconnect and
        // still reports ERROR_CODE_SUBSCRIPTION_NOT_SUPPORTED with response code 3 for this
        // attempt.
        if (isSubscriptionSupported()) {
            purchase(activity, skuId, "subs", cdOrderId, oldItemId, oldToken);
        } else {
            if (mOnPlayBillingListener != null) {
                mOnPlayBillingListener.onError(ERROR_CODE_SUBSCRIPTION_NOT_SUPPORTED, 3, "", new
                        Exception("purchaseSubs"));
            }
        }
    }

    /**
     * Verifies the purchase JSON against its signature with the bundled public key; any exception
     * counts as invalid, and processPurchases skips invalid purchases.
     */
    private boolean isSignatureValid(Purchase purchase) {
        try {
            return Security.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, purchase
                    .getOriginalJson(), purchase.getSignature());
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
        return false;
    }

    /**
     * Builds "package~userId~channel~" from the pay user id and the channel configured for pay
     * code type 12. For package com.a.b, user 42 and PayId 7 the result is "com.a.b~42~7~";
     * without a channel item it is "com.a.b~42~~".
     */
    private String generateDeveloperPayload() {

        String userId = PayManager.getInstance().getPayUserId();
        PayConfigs.Channel mChannel = PayManager.getInstance().getPayChannelItemByPayCodeType
                (12, -1);
        String packageName = mContext.getPackageName();
        String channelId = mChannel == null ? "" : (mChannel.PayId + "");
        //未取到支付用户id时使用当前登录用户的id
        if (TextUtils.isEmpty(userId) && UserManager.getInstance().getUser() != null) {
            if (UserLiveData.getInstance().getValue() != null) {
                userId = UserLiveData.getInstance().getValue().userId + "";
            }
        }
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        //拼装业务参数，格式：包名~userId~渠道~
        return packageName + "~" + userId + "~" + channelId + "~";
    }

    /**
     * 处理购买过程的信息
     */
    private void processPurchases(List<Purchase> purchases, String skuType) {
        // Finishes purchases found by the startup scan. Each non-null purchase in purchased state
        // (1) with a valid signature is backed up and marked on the NetExecutor thread, then
        // consumed or acknowledged with isFix true; pending purchases and invalid signatures are
        // left untouched.
        if (null != purchases) {


            Set<Purchase> allPurchases = new HashSet<>();
            allPurchases.addAll(purchases);
            for (final Purchase purchase : purchases) {
                if (purchase == null) {
                    continue;
                }
                //已购买状态
                if (purchase.getPurchaseState() == 1) {
                    if (isSignatureValid(purchase)) {
                        // skuType must be non-null; "inapp" in any letter case means consume, and
                        // anything else means acknowledge.
                        final boolean consume = skuType.equalsIgnoreCase("inapp");
                        //由于consume或者acknowledge成功更新是通过监听google的状态码获取的，所以此处必须先进行本地备份
                        NetExecutor.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                backUpPurchaseDataToDb(purchase);
                                // The order found by token is marked with state 3 for consumed
                                // products and 4 for acknowledged ones.
                                OrderDBExecutor.getInstance().markOrderStateByOrderToken(consume ?
                                        3 : 4, purchase.getPurchaseToken());
                            }
                        });
                        if (consume) {
                            // The retry counter starts at 0, and isFix true makes
                            // defaultBillingListener hear of success as well.
                            consume(purchase, 0, true);
                        } else {
                            acknowledge(purchase, 0, true);
                        }
                    }
                }
            }
        }
    }


    /**
     * 查询以前的订单并进行处理。
     * 执行时间：onBillingSetupFinished连接成功且设置了修复流程时
     */
    private void queryPurchasesAsync() {

        //已购买产品
        final QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType("inapp").build();
        // The in-app and subscription queries run without waiting for each other; fixInAppDone and
        // fixSubItemDone record which one has answered, and fixProgress completes the fix process
        // only after both.
        mBillingClient.queryPurchasesAsync(params,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult temp, @NonNull List<Purchase>
                            list) {
                        // Non-empty results are logged as an analytics event with fixOrder 1
                        // before the response code is checked.
                        if (list != null && list.size() > 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("purchases_inapp", ConverterUtils.toPurchaseJson(list));
                            map.put("fixOrder", 1);
                            map.put("position", 99990090);
                            AnalyticsReporter.logEvent("CdGooglePayPath", map);
                        }
                        // Only OK results are processed, but the done flag is set for every code,
                        // so a failed query still lets the fix process complete.
                        if (temp.getResponseCode() == 0) {
                            if (list != null) {
                                processPurchases(list, "inapp");
                            }
                        }
                        fixInAppDone = true;
                        fixProgress();
                    }
                });
        //查询订阅类型
        if (isSubscriptionSupported()) {
            final QueryPurchasesParams paramsSub = QueryPurchasesParams.newBuilder()
                    .setProductType("subs").build();
            mBillingClient.queryPurchasesAsync(paramsSub,
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult temp,
                                                             @NonNull List<Purchase> list) {
                            if (list != null && list.size() > 0) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("purchases_sub", ConverterUtils.toPurchaseJson(list));
                                map.put("fixOrder", 1);
                                map.put("position", 99990090);
                                AnalyticsReporter.logEvent("CdGooglePayPath", map);
                            }
                            if (temp.getResponseCode() == 0) {
                                if (list != null) {
                                    processPurchases(list, "subs");
                                }
                            }
                            fixSubItemDone = true;
                            fixProgress();
                        }
                    });
        } else {
            // Marking this half done here keeps fixProgress from waiting on a query that was never
            // started.
            fixSubItemDone = true;
            fixProgress();
        }

    }

    /**
     * 备份购买记录到数据库
     */
    @WorkerThread
    public static void backUpPurchaseDataToDb(Purchase purchase) {
        // A backup is written only when no order is stored for this purchase yet, so a purchase
        // found by repeated scans is not backed up twice. The jump URL comes from preference key
        // FIELD_JUMP_URL_GOOGLE, with a built-in default. Must run off the main thread.
        if (OrderDBExecutor.getInstance().getOrderByPurchase(purchase) == null) {
            OrderFixer.backUpOrderItem(purchase, "", "", "", PreferenceHelper.getInstance().getString(
                    "FIELD_JUMP_URL_GOOGLE", "https://pay.example/callback/notify.ashx"));
        }
    }

    /**
     * Reports a purchase failure as ERROR_CODE_PURCHASE_FAILED, keeping the Play response code and
     * debug message.
     */
    private void callbackError(BillingResult billingResult) {
        if (mOnPlayBillingListener != null) {
            mOnPlayBillingListener.onError(ERROR_CODE_PURCHASE_FAILED, billingResult.getResponseCode(),
                    billingResult.getDebugMessage(), new Exception("onPurchasesUpdated"));
        }
    }

    /**
     * 某一购买发生变化
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase>
            purchases) {
        // Order of events: the listener first hears that an update arrived, then gets a report
        // with the code, the message and, when present, the purchases as JSON, and then the
        // per-code handling runs.
        if (mOnPlayBillingListener != null) {
            mOnPlayBillingListener.onPurchasesUpdated();
        }
        final Map<String, Object> map = wrapBillResult(billingResult);
        if (purchases != null && purchases.size() > 0) {
            map.put("purchases", JSON.toJSONString(purchases));
        }
        if (mOnPlayBillingListener != null) {
            mOnPlayBillingListener.onReport(99990050L, map);
        }
        switch (billingResult.getResponseCode()) {
            // OK: the purchases go to onPurchaseSuccess. They are not consumed or acknowledged
            // here; finishing them is left to the listener, for example through consume or
            // acknowledge with isFix false.
            case 0:
                //购买成功回调
                if (mOnPlayBillingListener != null) {
                    mOnPlayBillingListener.onPurchaseSuccess(purchases);
                }

                break;
            // 1 is the library's user-canceled code; it is reported as ERROR_CODE_USER_CANCELED
            // with an empty message.
            case 1:
                //取消购买
                if (mOnPlayBillingListener != null) {
                    mOnPlayBillingListener.onError(ERROR_CODE_USER_CANCELED, billingResult
                            .getResponseCode(), "", new Exception("onPurchasesUpdated"));
                }
                break;
            // 5 is the library's developer-error code. When a purchase type is known, its purchase
            // history is passed to FixOrderService first, and the error callback runs only after
            // the history query answers.
            case 5:  //查询交易记录并提交，然后回调错误
                if (!StringUtil.isEmpty(currentProductType)) {
                    searchHistory(currentProductType, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(@NonNull BillingResult
                                                                      temp, @Nullable
                                                                      List<PurchaseHistoryRecord>
                                                                      list) {
                            FixOrderService.commitHistoryData(temp, list,
                                    currentProductType, "",
                                    mOnPlayBillingListener);
                            callbackError(billingResult);
                        }
                    });
                } else {
                    callbackError(billingResult);
                }
                break;
            // 7 is the library's item-already-owned code. Purchases sent by Play go straight to
            // onPurchaseItemOwned; with none, the owned purchases of the current type are queried
            // and passed on, or the original error is reported if that query fails. Without a
            // known type or a listener, this is a plain purchase failure.
            case 7:
                //物品已拥有，交由监听处理已拥有的订单，否则返回默认错误回调
                if (!StringUtil.isEmpty(currentProductType) && mOnPlayBillingListener != null) {
                    if (purchases == null || purchases.size() == 0) {
                        queryPurchasesAsync(currentProductType, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult temp, @NonNull
                                    List<Purchase> list) {
                                if (temp == null || temp.getResponseCode() != 0) {
                                    callbackError(billingResult);
                                    //其他错误
                                } else {
                                    //修复
                                    if (mOnPlayBillingListener != null) {
                                        mOnPlayBillingListener.onPurchaseItemOwned(list);
                                    }
                                }
                            }
                        });
                    } else {
                        //表明已经购买过
                        if (mOnPlayBillingListener != null) {
                            mOnPlayBillingListener.onPurchaseItemOwned(purchases);
                        }
                    }

                } else {
                    callbackError(billingResult);
                }

                break;
            default:
                callbackError(billingResult);
                break;
        }
    }

    /**
     * 购买商品
     *
     * @param activity
     * @param skuId
     * @param skuType
     * @param cdOrderId
     */
    private void purchase(final Activity activity, final String skuId, final String skuType, final
    String cdOrderId, String oldItemId, String oldToken) {
        // Stores the type so later codes 5 and 7 in onPurchasesUpdated query history or owned
        // purchases of the same type; a newer purchase overwrites it.
        currentProductType = skuType;
        // The Activity is held weakly so the async lookups do not keep it alive; each callback
        // stops with no report if ActivityUtils says it is destroyed.
        final WeakReference act = new WeakReference<>(activity);
        searchProduct(skuId, skuType, new IProductSearchResult() {

            @Override
            public void onSearchComplete(int resultCode, ProductDetails skuDetails) {
                if (ActivityUtils.isDestroyed((Activity) act.get())) {
                    return;
                }
                // -2 is the library's feature-not-supported code: the ProductDetails API is
                // unavailable, so lookup and launch switch to the SkuDetails path, and the return
                // skips the ProductDetails handling below.
                if (resultCode == -2) {
                    //获取v3的商品详情
                    searchProductForV3(skuId, skuType, new IProductSearchV3Result() {
                        @Override
                        public void onSearchComplete(int resultCode, SkuDetails skuDetails) {
                            if (ActivityUtils.isDestroyed((Activity) act.get())) {
                                return;
                            }
                            if (resultCode == 0) {
                                if (mOnPlayBillingListener != null) {
                                    mOnPlayBillingListener.onPayStart();
                                }
                                launchBillingFlowForV3((Activity) act.get(), skuDetails, cdOrderId);
                            } else {
                                if (mOnPlayBillingListener != null) {
                                    mOnPlayBillingListener.onError
                                            (ERROR_CODE_QUERY_SKU_DETAILS_FAILED,
                                                    resultCode, "V3无法获取商品详情", new Exception("onSkuDetailsResponse"));
                                }
                            }
                        }
                    });
                    return;
                }
                // Reached for a non-OK code, or for code 0 with no matching product; in both cases
                // nothing is launched.
                if (skuDetails == null) {
                    if (mOnPlayBillingListener != null) {
                        mOnPlayBillingListener.onError(ERROR_CODE_QUERY_SKU_DETAILS_FAILED,
                                resultCode, "无法获取商品详情", new Exception("onSkuDetailsResponse"));
                    }
                    return;
                }
                if (mOnPlayBillingListener != null) {
                    mOnPlayBillingListener.onPayStart();
                }
                launchBillingFlow((Activity) act.get(), skuDetails, cdOrderId);
            }
        });
    }

    /**
     * 设置购买信息
     *
     * @param skuDetails
     */
    public void launchBillingFlow(final Activity activity, ProductDetails
                                          skuDetails, String cdOrderId) {
        // Returns with no callback when the activity is gone or finishing. An empty cdOrderId is
        // rejected with ERROR_CODE_UNKNOWN in both code arguments.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(cdOrderId)) {
            if (mOnPlayBillingListener != null) {
                mOnPlayBillingListener.onError(ERROR_CODE_UNKNOWN, ERROR_CODE_UNKNOWN, "应用订单号为空", new Exception
                        ("onSkuDetailsResponse"));
            }
            return;
        }
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        // Subscriptions need an offer token to launch, and the first offer is used. One-time
        // products have no subscription offers, so no token is set for them.
        String offerToken = "";
        List<ProductDetails.SubscriptionOfferDetails> offers = skuDetails.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            offerToken = offers.get(0).getOfferToken();
        }
        BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        paramsBuilder.setProductDetails(skuDetails);
        if (!StringUtil.isEmpty(offerToken)) {
            paramsBuilder.setOfferToken(offerToken);
        }
        productDetailsParamsList.add(paramsBuilder.build());
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(cdOrderId)
                .build();

        BillingResult billingResult =
                mBillingClient.launchBillingFlow(activity, flowParams);

        // A failed launch is reported as ERROR_CODE_PURCHASE_FAILED, and the launch result is
        // reported in either case. A successful launch only opens the Play screen; the outcome
        // arrives later in onPurchasesUpdated.
        if (billingResult.getResponseCode() != 0) {
            if (mOnPlayBillingListener != null) {
                mOnPlayBillingListener.onError(ERROR_CODE_PURCHASE_FAILED,
                        billingResult.getResponseCode(), billingResult.getDebugMessage(), new Exception("onSkuDetailsResponse"));
            }
        }

        if (mOnPlayBillingListener != null) {
            mOnPlayBillingListener.onReport(99990040L, wrapBillResult(billingResult));
        }

    }

    /**
     * v3版的设置购买信息
     *
     * @param SkuDetails
     */
    public void launchBillingFlowForV3(final Activity activity, SkuDetails
            SkuDetails, String cdOrderId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(cdOrderId)) {
            if (mOnPlayBillingListener != null) {
                mOnPlayBillingListener.onError(ERROR_CODE_UNKNOWN, ERROR_CODE_UNKNOWN, "应用订单号为空", new Exception
                        ("onSkuDetailsResponse"));
            }
            return;
        }

        // The SkuDetails object carries its own type, so no offer token is needed on this path.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(SkuDetails)
                .setObfuscatedAccountId(cdOrderId)
                .build();

        BillingResult billingResult =
                mBillingClient.launchBillingFlow(activity, flowParams);
        if (billingResult.getResponseCode() != 0) {
            if (mOnPlayBillingListener != null) {
                mOnPlayBillingListener.onError(ERROR_CODE_PURCHASE_FAILED,
                        billingResult.getResponseCode(), billingResult.getDebugMessage(), new Exception("onSkuDetailsResponse"));
            }
        }
        if (mOnPlayBillingListener != null) {
            // Unlike launchBillingFlow, the report also includes the SkuDetails text under detail.
            mOnPlayBillingListener.onReport(99990040L, wrapBillResult(billingResult, SkuDetails));
        }
    }

    /**
     * Report map with the list serialized by fastjson under the key "details".
     */
    Map<String, Object> wrapSkuDetails(List<SkuDetails> skuDetails) {
        Map<String, Object> map = new HashMap<>();
        map.put("details", JSON.toJSONString(skuDetails));
        return map;
    }

    Map<String, Object> wrapProductDetails(List<ProductDetails> ProductDetails) {
        Map<String, Object> map = new HashMap<>();
        map.put("details", JSON.toJSONString(ProductDetails));
        return map;
    }

    /**
     * Returns a mutable HashMap so callers can add keys such as skuType or purchase.
     */
    public static Map<String, Object> wrapBillResult(BillingResult billingResult) {

        return wrapBillResult(billingResult, null);

    }

    /**
     * Always holds code and msg; detail is added only when skuDetails is non-null.
     */
    public static Map<String, Object> wrapBillResult(BillingResult billingResult, SkuDetails skuDetails) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", billingResult.getResponseCode());
        map.put("msg", billingResult.getDebugMessage());
        if (skuDetails != null) {
            map.put("detail", skuDetails.toString());
        }
        return map;
    }

    /**
     * 使用Google Play确认购买信息,默认为非修复流程中的接口调用流程
     */
    public void acknowledge(Purchase purchase, final int currentTime) {
        // isFix false, so only mOnPlayBillingListener hears of success.
        acknowledge(purchase, currentTime, false);
    }

    /**
     * 使用Google Play确认购买信息,可以是修复流程中的接口调用流程或者在购买过程中，需要确认购买的接口调用流程
     */

    public void acknowledge(final Purchase purchase, final int currentTime, final boolean
            isFix) {
        // An already acknowledged purchase returns at once with no report or callback, so
        // listeners hear nothing for it.
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        mBillingClient.acknowledgePurchase(params, new
                AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult temp) {
                        Map<String, Object> map = wrapBillResult(temp);
                        map.put("purchase", purchase.toString());
                        if (mOnPlayBillingListener != null) {
                            mOnPlayBillingListener.onReport(99990062L, map);
                        }
                        // On success both listeners may be told; on failure the same request is
                        // sent again.
                        if (temp.getResponseCode() == 0) {
                            if (mOnPlayBillingListener != null) {
                                mOnPlayBillingListener.onConsumeOrAcknowledgeSuccess(purchase);
                            }
                            if (isFix && defaultBillingListener != null) {
                                defaultBillingListener.onConsumeOrAcknowledgeSuccess(purchase);
                            }
                        } else {
                            // Retries run at once with no delay. With MAX_RETRY_TIME 3, attempts 0
                            // to 3 run before onError with
                            // ERROR_CODE_CONSUME_OR_ACKNOWLEDGE_FAILED, and only the last failure
                            // reaches the listener.
                            if (currentTime < MAX_RETRY_TIME) {
                                acknowledge(purchase, currentTime + 1, isFix);
                            } else {
                                if (mOnPlayBillingListener != null) {
                                    mOnPlayBillingListener.onError(ERROR_CODE_CONSUME_OR_ACKNOWLEDGE_FAILED,
                                            temp.getResponseCode(), temp.getDebugMessage(), new Exception("onAcknowledgePurchaseResponse"));
                                }
                            }
                        }

                    }
                });
    }


    /**
     * 使用Google Play消耗购买信息
     */
    public void consume(final Purchase purchase, final int currentTime) {
        // isFix false, so defaultBillingListener is not notified of success.
        consume(purchase, currentTime, false);
    }

    /**
     * 使用Google Play消耗购买信息
     */
    public void consume(final Purchase purchase, final int currentTime, final boolean isFix) {
        // There is no already-finished check here, so each call sends a consume request to Play.
        ConsumeParams params =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        mBillingClient.consumeAsync(params, new
                ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult temp, String purchaseToken) {
                        Map<String, Object> map = wrapBillResult(temp);
                        map.put("purchase", purchase.toString());
                        if (mOnPlayBillingListener != null) {
                            mOnPlayBillingListener.onReport(99990061L, map);
                        }
                        if (temp.getResponseCode() == 0) {
                            if (mOnPlayBillingListener != null) {
                                mOnPlayBillingListener.onConsumeOrAcknowledgeSuccess(purchase);
                            }
                            if (isFix && defaultBillingListener != null) {
                                defaultBillingListener.onConsumeOrAcknowledgeSuccess(purchase);
                            }
                        } else {
                            // Same retry rule as acknowledge: up to four attempts, counted from
                            // the currentTime passed in, before onError.
                            if (currentTime < MAX_RETRY_TIME) {
                                consume(purchase, currentTime + 1, isFix);
                            } else {
                                if (mOnPlayBillingListener != null) {
                                    mOnPlayBillingListener.onError(ERROR_CODE_CONSUME_OR_ACKNOWLEDGE_FAILED,
                                            temp.getResponseCode(), temp.getDebugMessage(), new Exception("onConsumeResponse"));
                                }
                            }
                        }
                    }
                });
    }

    public void setPayCallback(IPayCallback iPayCallback) {
        this.iPayCallback = iPayCallback;
    }

    /**
     * Set this before startDataSourceConnections so that onBillingSetupFinished starts the scan.
     * Resetting the flags here discards the progress of any scan already running.
     */
    public void setFiXProcessInterface(ProcessInterface fiXProcessInterface) {
        this.fiXProcessInterface = fiXProcessInterface;
        fixInAppDone = fixSubItemDone = false;
    }

    /**
     * Called from each scan callback; only the call that finds both flags true calls complete,
     * clears the interface so it runs once, and resets the flags for a later scan.
     */
    private void fixProgress() {
        if (fixInAppDone && fixSubItemDone) {
            if (fiXProcessInterface != null) {
                fiXProcessInterface.complete();
                fiXProcessInterface = null;
            }
            fixInAppDone = fixSubItemDone = false;
        }
    }

    /**
     * Used in the already-owned case. Non-empty results are logged with fixOrder 0 and the type,
     * then the result is forwarded unchanged to the given listener; no database, consume or
     * acknowledge work happens here.
     */
    private void queryPurchasesAsync(final String productType, final PurchasesResponseListener
            purchasesResponseListener) {
        final QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(productType).build();
        mBillingClient.queryPurchasesAsync(params,
                new PurchasesResponseListener() {

                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult temp, @NonNull List<Purchase>
                            list) {
                        if (list != null && list.size() > 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("purchases", ConverterUtils.toPurchaseJson(list));
                            map.put("fixOrder", 0);
                            map.put("position", 99990090);
                            map.put("skuType", productType);
                            AnalyticsReporter.logEvent("CdGooglePayPath", map);
                        }
                        if (purchasesResponseListener != null) {
                            purchasesResponseListener.onQueryPurchasesResponse(temp, list);
                        }

                    }
                });
    }

}
