/*
 * Handles deep links that open the app from outside, taken either from a stored pending link or
 * from clipboard text. Each link is reported to the server with request 1029. handleAppResume is
 * the entry point: it resets ReaderSetup's handled flags, schedules a clipboard check 500 ms later
 * when the config allows it, then processes the stored link and falls back to ReaderSetup's resume
 * or launch actions. Links are run as nd actions on the activity, or parsed as URIs. On a URI, an
 * "openwith" path opens a book or adds it to the shelf, and an "ndactionstr" query carries an
 * embedded action. Book IDs found in links feed LanguageChangeHelper, which may flag a language
 * switch.
 */
package com.tormelin.reader.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.beandata.Response_1202;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.AppConfigHolder;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.net.JsonResolver;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.R;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.changelanguage.LanguageChangeHelper;
import com.tormelin.reader.ndaction.ReadOnLineNdAction;
import com.tormelin.reader.viewmodel.BookShelfViewModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import request.NetWriter;
import request.RequestCodes;

public class ReadLinkHelper {

    /**
     * Returns false without touching the activity when it is invalid or the link is empty;
     * otherwise returns what executeNdAction reports.
     */
    public static boolean executeLink(BaseActivity baseActivity, String linkUrl) {
        if (ActivityUtils.isActivityInvalid(baseActivity) || TextUtils.isEmpty(linkUrl)) {
            return false;
        }

        return baseActivity.executeNdAction(linkUrl);
    }

    /**
     * Uses the bookid query on an "openwith" path first. Otherwise it reads an embedded
     * ndactionstr through getBookIdFromLink, which can in turn come back here for a nested URI.
     * For example, ".../openwith?bookid=123" yields "123".
     */
    public static String getBookIdFromUri(Uri uri) {
        String bookId = "";//取书ID用
        if ("/openwith".equals(uri.getPath()) || "openwith".equals(uri.getPath())) {
            bookId = uri.getQueryParameter("bookid");
        }
        if (TextUtils.isEmpty(bookId)) {
            try {
                String ndAction = uri.getQueryParameter("ndactionstr");
                if (!StringUtil.isEmpty(ndAction)) {
                    bookId = getBookIdFromLink(ndAction);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return bookId;
    }

    /**
     * An "ndaction:" link is parsed for its bookid parameter first. If that gives nothing, the
     * link is treated as a URI, and a parse failure yields an empty string.
     */
    public static String getBookIdFromLink(String linkUrl) {
        if (StringUtil.isEmpty(linkUrl)) {
            return "";
        }
        String bookId = "";
        if (linkUrl.startsWith("ndaction:")) {
            NdActionParser.NdAction ndAction = null;
            try {
                ndAction = NdActionParser.NdAction.parse(linkUrl);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            if (ndAction != null) {
                bookId = ndAction.getParameter("bookid");
            }
        }

        if (StringUtil.isEmpty(bookId)) {
            try {
                bookId = getBookIdFromUri(Uri.parse(linkUrl));
            } catch (Exception e) {
                LogUtils.logException(e);
                bookId = "";
            }
        }

        return bookId;
    }

    /**
     * Converts an AdSdkType ordinal into the server's source code. For example, CLIPBOARD maps to
     * 14, and NONE or any unlisted ordinal maps to -1.
     */
    public static int mapSdkType(int sdk) {
        int uploadSdkType = -1;
        if (sdk == AdSdkType.FACEBOOK.ordinal()) {
            uploadSdkType = 0;
        } else if (sdk == AdSdkType.ADMOB.ordinal()) {
            uploadSdkType = 1;
        } else if (sdk == AdSdkType.APPSFLYER.ordinal()) {
            uploadSdkType = 2;
        } else if (sdk == AdSdkType.HUAWEI.ordinal()) {
            uploadSdkType = 5;
        } else if (sdk == AdSdkType.KOCHAVA.ordinal()) {
            uploadSdkType = 7;
        } else if (sdk == AdSdkType.ADJUST.ordinal()) {
            uploadSdkType = 8;
        } else if (sdk == AdSdkType.GOOGLE.ordinal()) {
            uploadSdkType = 12;
        } else if (sdk == AdSdkType.CLIPBOARD.ordinal()) {
            uploadSdkType = 14;//剪切板
        } else if (sdk == AdSdkType.CHANGDU.ordinal()) {
            uploadSdkType = 17;//自有深度链接
        } else if (sdk == AdSdkType.NONE.ordinal()) {
            uploadSdkType = -1;//无
        }
        return uploadSdkType;
    }

    /**
     * With needOpen set, the book opens in the reader, tagged with linksdk. Otherwise an
     * add-to-shelf request is sent and nothing opens.
     */
    public static void openBook(final BaseActivity baseActivity, String bookId, final boolean needOpen, String linksdk) {
        if (needOpen) {
            baseActivity.executeNdAction(ReadOnLineNdAction.create(bookId, linksdk));
        } else {//needOpen不为1时，直接添加到书架，不打开页面
            NetWriter builder = new NetWriter();
            builder.append("BookId", bookId);
            String url = builder.buildUrl(RequestCodes.ADD_TO_BOOKSHELF);
            HttpHelper.Companion.getClient()
                    .newBuilder()
                    .responseType(Void.class)
                    .url(url)
                    .requestCode(RequestCodes.ADD_TO_BOOKSHELF)
                    .setOption(true)
                    .callback(new HttpCallback<BaseData<Void>>() {
                        @Override
                        public void onPulled(@Nullable BaseData<Void> ndData) {
                            // Status 10000 counts as success. The shelf reloads only when the
                            // activity is MainActivity, since the view model is fetched from it.
                            if (ndData.StatusCode == 10000) {
                                AnalyticsManager.getAnalyticsApi().logEvent("AddToBookshelf");
                                if (baseActivity instanceof MainActivity) {
                                    BookShelfViewModel viewModel = (BookShelfViewModel) ((MainActivity) baseActivity).getViewModel(BookShelfViewModel.class);
                                    viewModel.loadShelf();
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, @Nullable Throwable error) {
                            // Every transport failure shows the same generic toast; a response
                            // with another status code shows nothing.
                            ToastUtil.show(ResourceUtil.getString(R.string.toast_unknow_error));
                        }
                    }).execute();
        }
    }

    /**
     * 处理深度链接
     *
     * @param activity         当前页面
     * @param fromBackGround   是否从后台进入
     */
    public static void handleAppResume(BaseActivity activity, boolean fromBackGround, boolean isFirstInstall) {

        // The link-handled flag is reset only on a fresh launch, while the clipboard flag is reset
        // on every resume.
        if (!fromBackGround) {
            ReaderSetup.setLinkHandled(false);
        }
        ReaderSetup.setClipboardHandled(false);//先初始化一下标志位

        // A weak reference keeps the 500 ms delayed task and the link handlers from keeping a
        // closed activity alive.
        final WeakReference activityRef = new WeakReference<>(activity);

        if (AppConfigHolder.getInstance().getConfig().pasteboardEnable) {
            ThreadHelper.postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    // The config is checked again inside the task because it may change during the
                    // delay.
                    if (AppConfigHolder.getInstance().getConfig().pasteboardEnable && handleClipboardLink(activityRef, fromBackGround)) {
                        ReaderSetup.setLinkHandled(true);
                        ReaderSetup.setClipboardHandled(true);
                    }

                }
            }, 500);
        }

        if (fromBackGround) {
            // From the background, the resume action runs only when no pending link was handled
            // and the screen is not the text reader.
            boolean handle = handlePendingLink(activityRef, true, isFirstInstall);
            if (!handle) {
                if (!(activity instanceof TextViewerActivity)) {//阅读从后台进来不用判断
                    ReaderSetup.checkResumeAction(activityRef, false, true);
                }
            }
        } else {
            // On a fresh launch the launch action always runs, after the link-handled flag has
            // been set.
            boolean handle = handlePendingLink(activityRef, false, isFirstInstall);
            if (handle) {
                ReaderSetup.setLinkHandled(true);
            }
            ReaderSetup.checkLaunchAction(activity, isFirstInstall);
        }
    }

    /**
     * 处理 从外部打开APP 这个事件
     */
    private static boolean handlePendingLink(WeakReference<BaseActivity> wrAct, boolean fromBackGround, boolean isFirstInstall) {
        boolean success = false;
        try {
            // The stored link is cleared before it is handled, so it runs at most once even if
            // handling throws. It is reported with the NONE source, which maps to -1.
            final String action = AppSettings.getInstance().getDpLinkData();
            if (!StringUtil.isEmpty(action)) {
                AppSettings.getInstance().setDpLinkData("");
                Uri u = null;
                try {
                    u = Uri.parse(action);
                } catch (Throwable exp) {
                    exp.getMessage();
                }
                if (u != null) {
                    success = handleUri(wrAct.get(), u, "intent", fromBackGround, isFirstInstall);
                    int sdk = AdSdkType.NONE.ordinal();
                    String bookId = getBookIdFromLink(action);
                    reportLinkEvent(bookId, action, sdk, false, false, 0f, success);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 解析链接
     */
    public static final LinkResult parseLink(BaseActivity baseActivity, String linkUrl, String linksdk, boolean fromBackGround, boolean isFirstInstall) {
        LinkResult result = new LinkResult();

        boolean success = executeLink(baseActivity, linkUrl);
        result.success = success;

        if (!result.success) {
            Uri u = null;
            try {
                u = Uri.parse(linkUrl);
            } catch (Throwable exp) {
                LogUtils.logException(exp);
            }
            try {
                if (u != null) {
                    success = handleUri(baseActivity, u, linksdk, fromBackGround, isFirstInstall);
                    if (success) {
                        result.bookId = getBookIdFromLink(linkUrl);
                        result.success = true;
                    }
                }
            } catch (Throwable exp) {
                LogUtils.logException(exp);
            }
        }

        return result;
    }

    /**
     * Reads only the first clipboard item and acts only on text starting with "ndaction:". A
     * language check runs only when translation is disabled. The link is reported with the
     * CLIPBOARD source whether or not it succeeds.
     */
    private static boolean handleClipboardLink(WeakReference<BaseActivity> wrAct, boolean fromBackground) {
        boolean success = false;
        try {
            String bookId = "";
            String link = "";
            ClipboardManager clipboardManager = (ClipboardManager) ApplicationReader.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item clipItem = clipData.getItemAt(0);
                if (clipItem != null && clipItem.getText() != null) {
                    link = clipData.getItemAt(0).getText().toString();
                }
            }

            if (!TextUtils.isEmpty(link) && link.startsWith("ndaction:")) {
                if (wrAct.get() != null && !wrAct.get().isDestroyed()) {
                    NdActionParser.NdAction action = NdActionParser.NdAction.parse(link);
                    if (action != null) {
                        if (!ReaderSetup.isTranslationEnabled()) {//无翻译
                            bookId = action.getParameter("bookid");
                            if (!StringUtil.isEmpty(bookId)) {
                                LanguageChangeHelper.checkBookLanguage(bookId, fromBackground);
                            }
                        }
                        success = wrAct.get().executeNdAction(link);
                    }
                    // The clipboard is emptied once parsing has finished, whether or not the
                    // action succeeded, so the same link is not handled again on the next resume.
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""));

                    int sdk = AdSdkType.CLIPBOARD.ordinal();
                    reportLinkEvent(bookId, link, sdk, false, false, 0f, success);

                    if (success) {
                        return true;
                    }
                }
            }
        } catch (Throwable exp) {
            LogUtils.logException(exp);
        }
        return false;
    }

    /**
     * An "openwith" link with needOpen=1 and a book ID opens that book and returns true. With any
     * other needOpen value, the book is added to the shelf and the code falls through to the
     * ndactionstr check. For example, "?bookid=7&needOpen=0" adds book 7 and then returns false
     * when no ndactionstr is present.
     */
    private static boolean handleUri(BaseActivity baseActivity, Uri u, String linksdk, boolean fromBackGround, boolean isFirstInstall) {
        boolean success = false;
        if ("/openwith".equals(u.getPath()) || "openwith".equals(u.getPath())) {
            String bookId = u.getQueryParameter("bookid");
            boolean needOpen = "1".equals(u.getQueryParameter("needOpen"));//1打开 0不打开直接添加到书架
            if (!StringUtil.isEmpty(bookId)) {
                openBook(baseActivity, bookId, needOpen, linksdk);

                if (needOpen) {
                    success = true;
                    if (isFirstInstall && !fromBackGround) {
                        LanguageChangeHelper.onBookOpened(bookId);
                    }
                    return success;
                }
            }
        }

        String ndActionStr = u.getQueryParameter("ndactionstr");
        if (!TextUtils.isEmpty(ndActionStr) && baseActivity != null && !baseActivity.isFinishing()) {
            NdActionParser.NdAction action = NdActionParser.NdAction.parse(ndActionStr);
            if (action != null) {
                // linksdk is written into the action before it runs, so the opened screen receives
                // the link's source.
                action.putParameter("linksdk", linksdk);
                String bookId = action.getParameter("bookid");
                if (!StringUtil.isEmpty(bookId)) {
                    // The language check applies only on a first install opened from a fresh
                    // launch, as in the "openwith" branch above.
                    if (isFirstInstall && !fromBackGround) {
                        LanguageChangeHelper.onBookOpened(bookId);
                    }
                }

                success = baseActivity.executeNdAction(action.toActionString());
                return success;
            }
        }

        return false;
    }

    /**
     * Same as reportLinkEventWithResponse with no lookup result, so only the sdk field is added as
     * a common field.
     */
    public static void reportLinkEvent(String bookId, String value, int sdk, boolean isFireBase, boolean isFbDeferred, float duration, boolean isOpen) {
        reportLinkEventWithResponse(bookId, value, sdk, isFireBase, isFbDeferred, duration, isOpen, null);
    }

    /**
     * 上报链接打开信息
     *
     * @param response1202 查询到的默认跳转信息
     */
    public static void reportLinkEventWithResponse(String bookId, String value, int sdk, boolean isFireBase, boolean isFbDeferred, float duration, boolean isOpen, Response_1202 response1202) {
        int uploadSdkType = mapSdkType(sdk);

        ExtendedUploadCallback upload1029UrlCallBack = new ExtendedUploadCallback(uploadSdkType, response1202);
        uploadLinkInfo(bookId, value, isFireBase, isFbDeferred, duration, isOpen, upload1029UrlCallBack);
    }

    /**
     * Field order: first the callback's common fields, then bookid, then the fixed flags. All of
     * these go into the URL, and only the link text is posted, as Content.
     */
    public static void uploadLinkInfo(String bookId, String value, boolean isFireBase, boolean isFbDeferred, float duration, boolean isOpen, UploadCallback upload1029UrlCallBack) {
        NetWriter builder = new NetWriter();
        {//写入通用字段
            if (null != upload1029UrlCallBack) {
                upload1029UrlCallBack.writeUploadParams(builder);
            }
        }

        if (!StringUtil.isEmpty(bookId)) {
            // ReaderSetup.hasOpened is static, so once it is set, later reports that carry a book
            // ID send IsOpen 0. For example, the first opened link sends 1 and a second one sends
            // 0.
            if (ReaderSetup.hasOpened && isOpen) {
                isOpen = false;//已标记过打开则不再上报打开
            }
            builder.append("bookid", bookId);
        }
        // A successful open sets the marker even when no book ID was given, which affects later
        // reports.
        if (isOpen) {
            ReaderSetup.hasOpened = true;
        }

        builder.append("isfirebase", isFireBase ? 1 : 0);
        builder.append("IsFbDeferred", isFbDeferred ? 1 : 0);
        builder.append("Duration", duration);
        builder.append("IsOpen", isOpen ? 1 : 0);

        String url = builder.buildUrl(1029);
        HashMap<String, Object> params = new HashMap<>();
        params.put("Content", value);
        HttpHelper.Companion.getClient()
                .newBuilder()
                .responseType(Void.class)
                .url(url)
                .requestCode(1029)
                .params(params)
                .resolver(JsonResolver.class)
                .post();
    }

    /**
     * Hook that writes source-specific fields into the 1029 request before the fixed fields.
     */
    public interface UploadCallback {
        void writeUploadParams(NetWriter netWriter);
    }

    public static class DefaultUploadCallback implements UploadCallback {

        private final int sdkType;

        public DefaultUploadCallback(int uploadSdkType) {
            sdkType = uploadSdkType;
        }

        /**
         * Subclasses must call super, so the "sdk" field is always written.
         */
        @Override
        @CallSuper
        public void writeUploadParams(NetWriter netWriter) {
            netWriter.append("sdk", sdkType);
        }
    }

    /**上传参数额外添加一些字段*/
    public static class ExtendedUploadCallback extends DefaultUploadCallback {
        /**
         * Null when the report has no default-link lookup; then only "sdk" is written.
         */
        private final Response_1202 response;

        public ExtendedUploadCallback(int uploadSdkType, Response_1202 response) {
            super(uploadSdkType);
            this.response = response;
        }

        @Override
        public void writeUploadParams(NetWriter netWriter) {
            super.writeUploadParams(netWriter);

            // The two default deep link fields are added only when a lookup response exists.
            if (response != null){
                netWriter.append("DefaultDLType", response.Type);
                netWriter.append("DefaultDLLinkType", response.linkType);
            }
        }
    }
}
