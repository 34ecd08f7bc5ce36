/*
 * Hosts a web page in a fragment and connects it to the app: initView configures the WebView,
 * registers a JavaScript object named "reader", a JS interface, a download listener, a
 * WebChromeClient for file picking and a two-layer WebViewClient whose outer client forwards each
 * callback to the replaceable pageClient. The first page comes from an HTML argument, otherwise
 * from a URL built from the "url" argument or the welfare center URL, and is loaded at once or
 * held until onResume when shouldDeferLoad returns true. Page requests arrive through callMethod,
 * sendEvent and executeNdAction, which hand off to delegate when the activity context is not
 * valid. File picks go out through openImageChooser and return through onActivityResult to
 * whichever upload callback was stored.
 */
package com.tormelin.reader.fragment;

import request.RequestBuilder;
import shareapi.ShareApiFactory;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.advertise.app.AdAppTracker;
import com.tormelin.advertise.app.AdPreloadManager;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.response.Response_12041;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.common.AppConfigHolder;
import com.tormelin.common.record.RecordManager;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.SslUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.user.UserManager;
import app.config.AppConfig;
import com.tormelin.resource.dynamic.ErrorReporter;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.component.webviewcache.CDWebView;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.reader.activity.BrowserActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.common.JsBridge;
import com.tormelin.reader.common.PageProvider;
import com.tormelin.reader.utils.MapUtils;
import com.tormelin.reader.view.WebViewJsInterface;
import com.tormelin.reader.webview.WebViewBridge;
import com.tormelin.share.ChangduShareApi;
import com.tormelin.share.PlatformCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActivitySimpleBrowserBinding;

/**
 * Implements WebViewBridge itself so the same calls can come from the page (through the JS
 * interface) or from a delegate-holding host; subclasses customise loading through
 * shouldDeferLoad, shouldLoadLocalFile, getInitialFilePath and onLocalUrlLoad.
 */
public class BrowserFragment extends BaseFragment<ActivitySimpleBrowserBinding> implements WebViewBridge {

    /**
     * Created in initView only when the activity is valid; if creation fails or is skipped it
     * stays null, so authorizeFacebook and onActivityResult check for null before use.
     */
    private ChangduShareApi shareApi;

    /**
     * Shared by openImageChooser and onActivityResult so a returning pick can be told apart from
     * results meant for shareApi.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 10000;
    /**
     * Single-URI callback stored by the openFileChooser overloads; onActivityResult answers it
     * once and sets it back to null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-URI callback stored by onShowFileChooser; when both callbacks are set,
     * onActivityResult answers this one first.
     */
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Built once and kept across repeated initView calls; released in onDestroy before the WebView
     * is destroyed.
     */
    private JsBridge jsBridge;

    private FileListener fileListener;

    /**
     * Public so a host can set it; callMethod, sendEvent and executeNdAction forward to it only
     * when getContext() is not a valid activity.
     */
    public WebViewBridge delegate;

    public int pageIndex = -1;

    @Override
    protected int getContentViewId() {
        return R.id.fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_toolbar_layout;
    }

    /**
     * Subclasses return true to keep the first load in pendingUrl/pendingFilePath until onResume.
     */
    protected boolean shouldDeferLoad() {
        return false;
    }

    @Override
    public long getReloadInterval() {
        // Evaluated in int arithmetic as 90,000,000, which fits in an int, so nothing overflows
        // before the value widens to long.
        return 90 * 1000 * 1000;
    }

    /**
     * Local files are loaded only when this returns true and getInitialFilePath is non-empty; with
     * these defaults the URL is always used.
     */
    protected boolean shouldLoadLocalFile() {
        return false;
    }

    @Override
    protected ActivitySimpleBrowserBinding createViewBinding(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return ActivitySimpleBrowserBinding.inflate(inflater, container, attachToRoot);
    }

    /**
     * Inner client that does the actual work; the outer client installed on the WebView calls it,
     * so nulling it in onDestroyView makes the outer client fall back to default behaviour.
     */
    private WebViewClient pageClient;
    /**
     * Set by initView only when loading is deferred and consumed once by onResume, which clears
     * both fields afterwards.
     */
    private String pendingUrl;
    private String pendingFilePath;

    @Override
    protected void initView() {
        // The WebView and its clients may outlive the fragment, so every callback reaches the
        // fragment through this weak reference and returns a harmless default when it is gone or
        // invalid.
        WeakReference<BrowserFragment> fragmentRef = new WeakReference<>(this);

        // A failure here is only printed; shareApi stays null and authorisation requests from the
        // page then do nothing.
        try{
            if(ActivityUtils.isActivityValid(requireActivity())){
                shareApi = ShareApiFactory.create(requireActivity());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Compatibility mode lets the WebView decide which insecure subresources to load on a
        // secure page instead of blocking all of them.
        binding.webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        binding.navigationBar.setLeftVisible(false);

        // Each method forwards to the fragment method of the same name, so page calls after the
        // fragment is destroyed are dropped.
        binding.webview.setWebViewJSInterface(new WebViewJsInterface() {
            @Override
            public HashMap callMethod(String methodName, JSONObject jsRequestParamJson) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return null;
                }
                return fragment.callMethod(methodName, jsRequestParamJson);
            }

            @Override
            public void sendEvent(String eventId, Map<String, ?> params) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                fragment.sendEvent(eventId, params);

            }

            @Override
            public boolean setNavigationBarVisible(boolean visible) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return false;
                }
                return fragment.setNavigationBarVisible(visible);
            }

            @Override
            public void onFinish() {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                fragment.finishIfNotMain();
            }

            @Override
            public void setPageTitle(String title) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                fragment.setPageTitle(title);
            }

            @Override
            public void handleNdAction(JSONObject jsRequestJson, String ndactionStr) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                fragment.handleNdAction(jsRequestJson, ndactionStr);
            }
        });

        WebSettings settings = binding.webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSaveFormData(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The null check keeps a bridge created by an earlier initView call, so one bridge object
        // is registered per fragment.
        if (jsBridge == null) {
            jsBridge = new JsBridge(getActivity(), binding.webview);
        }
        // The name "reader" must match the removeJavascriptInterface call in onDestroy.
        binding.webview.addJavascriptInterface(jsBridge, "reader");
        binding.webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                // Only http and https downloads are handed to an external app through ACTION_VIEW;
                // any other scheme is ignored.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        pageClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                fragment.onPageLoaded(view);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                fragment.reportWebViewError(errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                fragment.handleSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    // Returning true cancels the navigation, so a page cannot navigate once the
                    // fragment is gone.
                    return true;
                }
                // Every URL goes through handleUrl, which also returns true, so the WebView never
                // performs a navigation on its own here.
                return handleUrl(view, url);
            }
        };

        // Outer client installed on the WebView; it checks the fragment first and then delegates
        // to pageClient, which lets pageClient be replaced or cleared without calling
        // setWebViewClient again.
        binding.webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                super.onPageFinished(view, url);
                if (fragment.pageClient != null)
                    fragment.pageClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (fragment.pageClient != null)
                    fragment.pageClient.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                if (fragment.pageClient != null)
                    fragment.pageClient.onReceivedSslError(view, handler, error);
            }

            /**
             * WebView的内部渲染进程被意外终止时回调
             * 返回true时表示APP自己处理掉了这个导致WebView内部进程终止的问题，这时APP就不会崩溃了；
             * 返回false，或者没有处理这个异常，APP就会连带WebView一块儿Crash掉；
             */
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Both branches return true; when the fragment is still valid, releaseWebView
                // destroys the WebView and it is not recreated here.
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return true;
                }
                fragment.releaseWebView();
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return true;
                }
                if (fragment.pageClient != null)
                    return fragment.pageClient.shouldOverrideUrlLoading(view, url);
                // Reached only after onDestroyView has cleared pageClient, so the default
                // WebViewClient handling applies.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // The openFileChooser overloads carry no @Override because the public WebChromeClient API
        // only declares onShowFileChooser; each overload just stores its callback and opens the
        // image picker.
        binding.webview.setWebChromeClient(new WebChromeClient() {
            // 显示文件选择
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                fragment.uploadMessage = valueCallback;
                fragment.openImageChooser();
            }

            // 显示文件选择
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                fragment.uploadMessage = valueCallback;
                fragment.openImageChooser();
            }

            // 显示文件选择
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return;
                }
                fragment.uploadMessage = valueCallback;
                fragment.openImageChooser();
            }

            // 显示文件选择
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                BrowserFragment fragment = fragmentRef.get();
                if (ActivityUtils.isFragmentInvalid(fragment)) {
                    return true;
                }
                fragment.uploadMessageArray = filePathCallback;
                fragment.openImageChooser();
                // Returning true tells the WebView that filePathCallback will be answered, which
                // onActivityResult does through handleFileChooserResult.
                return true;
            }
        });

        //注册广告数据上报
        AdvertiseFactory.getInstance().registerWebView(binding.webview);

        //设置数据
        String url = getWelfareCenterUrl();
        String filePath;
        // A non-empty "url" argument replaces the welfare center URL; "showBack" decides whether
        // the navigation bar's left button is shown.
        Bundle argument = getArguments();
        if (argument != null) {
            String paramUrl = argument.getString("url");
            if (!TextUtils.isEmpty(paramUrl)) {
                url = paramUrl;
            }

            boolean isHome = argument.getBoolean("showBack", false);
            binding.navigationBar.setLeftVisible(isHome);
        }

        //进行内容加载
        //内容优先
        String data = null;
        // Inline HTML passed under HTML_KEY takes precedence; only when it is missing or empty is
        // the content built from the URL and device parameters.
        if (argument != null && argument.containsKey(BrowserActivity.HTML_KEY))
            data = argument.getString(BrowserActivity.HTML_KEY, "");
        if (TextUtils.isEmpty(data)) {
            data = CDWebView.parseHtmlUrl(url, RequestBuilder.getDeviceParams(getContext()));
        }

        filePath = getInitialFilePath();
        // When deferred, nothing loads now and onResume performs the load; otherwise the pending
        // fields are cleared so onResume does not load a second time.
        if (shouldDeferLoad()) {
            pendingUrl = data;
            pendingFilePath = filePath;
        } else {
            loadInitialUrl(data, filePath);
            pendingUrl = null;
            pendingFilePath = null;
        }
    }

    /**
     * Picks the local file only when filePath is non-empty and shouldLoadLocalFile is true, e.g.
     * filePath "" loads url; setFirstUrl is called before loadUrl and the onLocalUrlLoad hook is
     * told which branch ran.
     */
    private void loadInitialUrl(String url, String filePath) {
        // 先加载本地文件
        if (!TextUtils.isEmpty(filePath) && shouldLoadLocalFile()) {
            binding.webview.setFirstUrl(filePath);
            onLocalUrlLoad(true, url, filePath);
            binding.webview.loadUrl(filePath);
        } else {
            binding.webview.setFirstUrl(url);
            onLocalUrlLoad(false, url, filePath);
            binding.webview.loadUrl(url);
        }
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    /**
     * Set in onVisible and cleared in onInvisible; onPageLoaded reads it so a page finishing while
     * the fragment is hidden is not reported as visible.
     */
    private boolean isShowing = false;

    @Override
    protected void onInvisible() {
        // Only a shown-to-hidden transition notifies the WebView, so repeated onInvisible calls
        // send one notification at most.
        if (isShowing) {
            isShowing = false;
            try {
                binding.webview.notifyVisible(false);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    protected void onVisible() {
        isShowing = true;
        notifyVisibleIfShown();
    }

    @Override
    protected boolean isStandalone() {
        // Standalone means hosted by any activity other than MainActivity.
        return !(getActivity() instanceof MainActivity);
    }

    @SuppressLint("WrongConstant")
    protected boolean isExternalUrl(String url) {
        return PageProvider.isExternalUrl(getActivity(), url);
    }

    /**
     * Returns a value to the page only for "price_convertFromItemId"; e.g.
     * {"itemids":[{"itemid":"a","rate":2}]} returns a map whose "itemids" entry holds the same
     * array with "ratePrice" and "price" added. Every other or unknown method name, or an empty
     * one, returns null.
     */
    @Override
    public HashMap callMethod(String methodName, JSONObject jsRequestParamJson) {
        if (TextUtils.isEmpty(methodName))
            return null;

        if (!ActivityUtils.isActivityValid(getContext()) && delegate != null) {
            return delegate.callMethod(methodName, jsRequestParamJson);
        }

        switch (methodName) {
            case "ad_preloadBySceneId":
                preloadAdByScene(jsRequestParamJson);
                break;
            case "ad_unloadById":
                unloadAd(jsRequestParamJson);
                break;
            case "price_convertFromItemId":
                try {
                    //处理余额换算
                    JSONArray jsonArray = convertItemPrices(jsRequestParamJson);
                    if (jsonArray != null) {
                        HashMap map = new HashMap();
                        // The org.json array is turned into a fastjson array by a round trip
                        // through its string form, so the map holds fastjson types.
                        map.put("itemids", JSON.parseArray(jsonArray.toString()));
                        return map;
                    }
                } catch (Exception e) {
                    ErrorReporter.reportError(e);
                    AnalyticsReporter.reportException(e);
                }
                break;
            case "facebookAuthorize":
                authorizeFacebook(jsRequestParamJson);
                break;
        }
        return null;
    }

    /**
     * Closes only a standalone host; inside MainActivity the page's finish request is ignored.
     */
    public void finishIfNotMain() {
        if (isAdded() && getActivity() != null) {
            if (!(getActivity() instanceof MainActivity))
                getActivity().finish();
        }
    }

    @Override
    public void sendEvent(String eventId, Map<String, ?> params) {
        // Null params send nothing, not even through the delegate.
        if (params != null) {
            if (!ActivityUtils.isActivityValid(getContext()) && delegate != null) {
                delegate.sendEvent(eventId, params);
                return;
            }
            Bundle paramsBuilder = MapUtils.toBundle(params);
            AnalyticsManager.getAnalyticsApi().onEvent(getContext(), eventId, paramsBuilder);
        }
    }

    /**
     * jsRequestJson is not used; only the action string is passed to executeNdAction, and only
     * while the fragment is attached.
     */
    public void handleNdAction(JSONObject jsRequestJson, String ndactionStr) {
        if (isAdded() && getActivity() != null)
            executeNdAction(binding.webview, ndactionStr);
    }

    @Override
    public void onReportError(int code, HashMap map) {

    }

    /**
     * 处理外部外部广告预加载
     */
    private void preloadAdByScene(JSONObject jsRequestParamJson) {
        if (AppConfig.getInstance().isDebug()) {
            ToastUtil.showDebug("加载广告:" + "jsRequestParamJson :" + jsRequestParamJson);
        }
        Object sceneIdObj = null;
        try {
            sceneIdObj = jsRequestParamJson.get("sceneId");
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        int sceneId = -1;

        if (sceneIdObj instanceof Integer) {
            sceneId = (int) sceneIdObj;
        } else if (sceneIdObj instanceof String) {
            try {
                sceneId = Integer.parseInt((String) sceneIdObj);
            } catch (Throwable e) {
                sceneId = -1;
                LogUtils.logException(e);
            }
        } else {
            try {
                sceneId = (int) sceneIdObj;
            } catch (Throwable e) {
                sceneId = -1;
                LogUtils.logException(e);
            }
        }
        if (sceneId != -1) {
            if (AppConfig.getInstance().isDebug()) {
                ToastUtil.showDebug("加载广告:" + "sceneId :" + sceneId);
            }
            AdAppTracker.preloadByScene(sceneId);
        }
    }

    /**
     * 处理余额换算
     */
    private JSONArray convertItemPrices(JSONObject jsRequestParamJson) {
        if (null == jsRequestParamJson) {
            return null;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = jsRequestParamJson.getJSONArray("itemids");
        } catch (JSONException e) {
            ErrorReporter.reportError(e);
            return null;
        }

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                //itemid
                String itemId = jsonObject.optString("itemid");
                if (TextUtils.isEmpty(itemId)) {
                    ErrorReporter.reportError(new IllegalArgumentException("itemid cannot be empty"));
                    continue;
                }
                //rate
                double rate = jsonObject.optDouble("rate", -1);
                if (rate <= 0) {
                    ErrorReporter.reportError(new IllegalArgumentException("rate must be greater than 0"));
                    continue;
                }

                //ratePrice
                String ratePrice = LocalPriceHelper.INSTANCE.getOriginString(itemId, (float) rate);
                //本地化价格
                String price = LocalPriceHelper.INSTANCE.getPriceString(itemId);

                jsonObject.put("ratePrice", ratePrice);
                jsonObject.put("price", price);
            } catch (JSONException | IllegalArgumentException e) {
                ErrorReporter.reportError(e);
            } catch (Throwable e) {
                ErrorReporter.reportError(e);
            }
        }
        return jsonArray;
    }

    /**
     * Asks shareApi for platform info using the code 901; on success the uid and token are handed
     * to the page, with "accessToken" tried before "access_token". Failure and cancel only show
     * toasts and do not call back into the page.
     */
    private void authorizeFacebook(JSONObject jsRequestParamJson) {
        if (shareApi != null) {
            shareApi.getPlatformInfo(getActivity(), 901, new PlatformCallback() {
                @Override
                public void onSuccess(int platform, int action, Map<String, String> rawData) {
                    if (ActivityUtils.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    // 获取关键信息
                    String userId = rawData.get("uid");
                    String token = rawData.get("accessToken");
                    if (TextUtils.isEmpty(token)) {
                        token = rawData.get("access_token");
                    }
                    notifyShareUser(jsRequestParamJson, userId, token);
                }

                @Override
                public void onFailure(int platform, int action, Throwable throwable) {
                    ToastUtil.showToast(platform + getString(R.string.str_auth_failed) + throwable.getMessage());
                }

                @Override
                public void onCancel(int platform, int action) {
                    ToastUtil.showToast(R.string.str_auth_cancel);
                }
            });
        }
    }

    /**
     * optString yields an empty string for a missing key, and a null JSON object ends in a caught
     * exception, so in both cases no ad is unloaded.
     */
    private void unloadAd(JSONObject jsRequestParamJson) {
        String adId = null;
        try {
            adId = jsRequestParamJson.optString("adId");
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        if (!TextUtils.isEmpty(adId)) {
            AdPreloadManager.unloadRewardAd(adId);
        }
    }

    /**
     * The page names its own callback in "jsfunctionname"; when it is absent the empty default
     * makes runJavaScript do nothing.
     */
    private void notifyShareUser(JSONObject jsRequestParamJson, String userId, String token) {
        if (ActivityUtils.isActivityDestroyed(getActivity())) {
            return;
        }
        try {
            String javaScriptMethod = jsRequestParamJson.optString("jsfunctionname", "");
            runJavaScript(javaScriptMethod, userId, token);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Empty or null function names are skipped; the arguments are passed on to the WebView's
     * runJavaScript as given.
     */
    public void runJavaScript(String responseJsFunctionName, Object... paras) {
        if (!TextUtils.isEmpty(responseJsFunctionName)) {
            binding.webview.runJavaScript(responseJsFunctionName, paras);
        }
    }

    public interface FileListener {
        void onFileSelected();
    }

    /**
     * Every result is first offered to shareApi, whatever the request code, before the
     * file-chooser handling below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (shareApi != null) {
            shareApi.onActivityResult(requestCode, resultCode, data);
        }

        //处理文件上传
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (null == uploadMessage && null == uploadMessageArray)
                return;
            // A cancelled pick or missing intent gives null, and that null is still delivered so
            // the page's file input is not left waiting.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (uploadMessageArray != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || uploadMessageArray == null) {
            return;
        }
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered and cleared in every case that passes the guard, so the next
        // onShowFileChooser starts with no stale callback.
        uploadMessageArray.onReceiveValue(results);
        uploadMessageArray = null;
    }

    /**
     * Opens only image content that can be opened as a stream; the result returns to
     * onActivityResult under FILE_CHOOSER_REQUEST_CODE.
     */
    private void openImageChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_REQUEST_CODE);
    }

    @Override
    public void onDestroy() {
        if (fileListener != null) {
            fileListener = null;
        }
        if (shareApi != null) {
            shareApi = null;
        }
        if (jsBridge != null)
            jsBridge.release();
        if (delegate != null)
            delegate = null;
        try {
            if (binding != null) {
                binding.webview.removeJavascriptInterface("reader");
                binding.webview.setDownloadListener(null);
                binding.webview.destroy();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (!(getActivity() instanceof MainActivity)) {
            if (pageClient != null) {
                pageClient = null;
            }
            if (binding != null) {
                binding.webview.loadUrl("");
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (binding != null && binding.webview != null) {
            binding.webview.notifyVisible(false);
            binding.webview.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldDeferLoad() && (!TextUtils.isEmpty(pendingFilePath) || !TextUtils.isEmpty(pendingUrl))) {
            loadInitialUrl(pendingUrl, pendingFilePath);
            pendingUrl = null;
            pendingFilePath = null;
        }
        if (binding != null && binding.webview != null) {
            binding.webview.onResume();
            binding.webview.notifyVisible(true);
        }
    }

    /**
     * 显示隐藏NavigtionBar
     *
     * @param visible true 为显示，false为不显示
     */
    public boolean setNavigationBarVisible(boolean visible) {
        try {
            binding.navigationBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }

        return true;
    }

    public void setPageTitle(String title) {
        try {
            binding.navigationBar.setTitle(title);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setFileListener(FileListener fileListener) {
        this.fileListener = fileListener;
    }

    /**
     * The empty default makes loadInitialUrl and reloadHome use the URL unless a subclass supplies
     * a path.
     */
    protected String getInitialFilePath() {
        return "";
    }

    @Override
    public boolean executeNdAction(WebView view, String action) {
        if (view == null) {
            return false;
        }
        if (!ActivityUtils.isActivityValid(getContext()) && delegate != null) {
            return delegate.executeNdAction(view, action);
        }
        try {
            return ((BaseActivity) getActivity()).executeNdAction(view, action);
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    public void loadUrl(String url) {
        binding.webview.loadUrl(url);
    }

    protected void onLocalUrlLoad(boolean bLocalFile, String url, String localFilePath) {

    }

    /**
     * Always reloads the welfare center URL, not the "url" argument; about:blank is loaded first
     * so the previous page is cleared before loadInitialUrl runs.
     */
    protected void reloadHome() {
        String filePath;
        String url = getWelfareCenterUrl();

        if (null == binding || null == binding.webview)
            return;
        binding.webview.loadUrl("about:blank");
        filePath = getInitialFilePath();
        loadInitialUrl(url, filePath);
    }

    /**
     * Tries the URL as an app action first, then checks whether it is external; only when both say
     * no is it loaded in this WebView. The true result keeps the WebView from also loading it.
     */
    private boolean handleUrl(WebView view, String uri) {
        if (view == null)
            return true;
        if (!executeNdAction(view, uri) && !isExternalUrl(uri)) {
            view.loadUrl(uri);
        }
        return true;
    }

    /**
     * Copies the page title into the navigation bar and re-reports visibility, since a page
     * finishing while shown may have missed the earlier notification.
     */
    private void onPageLoaded(WebView view) {
        if (view == null)
            return;
        try {
            binding.navigationBar.setTitle(view.getTitle());
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        if (isShowing)
            notifyVisibleIfShown();
    }

    /**
     * Proceeds only when SslUtil accepts the certificate, otherwise the load is cancelled; focus
     * is requested on the WebView afterwards.
     */
    private void handleSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (view == null)
            return;
        if (SslUtil.isCertificateTrusted(view, error)) {
            handler.proceed();
        } else {
            handler.cancel();
        }
        view.requestFocus();
    }

    /**
     * URLs starting with "intent" are not reported, and a null failingUrl throws inside the try
     * and is only logged; the event carries the error code, the description and the current record
     * id.
     */
    private void reportWebViewError(int errorCode, String description, String failingUrl) {
        try {
            HashMap params = new HashMap();
            params.put("url", failingUrl);
            if (!failingUrl.startsWith("intent") && isAdded() && getActivity() != null) {
                AnalyticsReporter.reportBizEvent("WebViewError", String.valueOf(errorCode), description,
                        RecordManager.getInstance().getRecordId(), "", params);
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Notifies only when the fragment is attached and the WebView is actually on screen, so a
     * hidden parent suppresses the notification.
     */
    private void notifyVisibleIfShown() {
        if (isAdded() && binding != null && binding.webview.isShown()) {
            try {
                binding.webview.notifyVisible(true);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Takes the first non-empty source in order: the user's bonus link, then the app config, then
     * the route_welfare string resource.
     */
    private String getWelfareCenterUrl() {
        String welfareCenterUrl = "";

        UserInfoData userInfoData = UserManager.getInstance().getUserInfo();

        if (null != userInfoData && TextUtils.isEmpty(welfareCenterUrl)
                && userInfoData.bonusLink != null
                && !TextUtils.isEmpty(userInfoData.bonusLink.welfareCenterUrl)) {
            welfareCenterUrl = userInfoData.bonusLink.welfareCenterUrl;
        }

        Response_12041 response_12041 = AppConfigHolder.getInstance().getConfig();
        if (null != response_12041 && TextUtils.isEmpty(welfareCenterUrl)) {
            welfareCenterUrl = response_12041.welfareCenterUrl;
        }
        if (TextUtils.isEmpty(welfareCenterUrl)) {
            welfareCenterUrl = ResourceUtil.getString(R.string.route_welfare);
        }
        return welfareCenterUrl;

    }

    /**
     * 释放WebView
     */
    private void releaseWebView() {
        if (binding == null || binding.webview == null) {
            return;
        }
        binding.webview.setCdJsBridgeListener(null);
        binding.webview.setDownloadListener(null);
        binding.webview.destroy();
    }
}
