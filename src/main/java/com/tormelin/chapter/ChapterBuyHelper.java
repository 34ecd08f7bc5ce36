/*
 * Obtains a readable file for one chapter and delivers its path through
 * ChapterDownloadCallback.onDownloaded, along with the chapter name and index. loadChapter does
 * the routing. A free chapter is downloaded directly. For any other chapter it first fetches the
 * ids of bought chapters (request 20005), then either fetches a preview through
 * PreviewChapterCache or calls buyAndDownloadChapter. buyAndDownloadChapter sends a purchase
 * request to the VIP base URL and, on the success state, downloads the file from the returned URL.
 * buildChapterPath and getChapterFilePath derive the "/download/<book dir>/..." paths, and
 * requestChapterList fetches one page of the chapter list for a ChapterListCallback.
 */
package com.tormelin.chapter;

import request.RequestBuilder;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.response.Response20002Wrapper;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.R;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.text.PreviewChapterCache;
import com.tormelin.common.ChapterDownloader;
import com.tormelin.common.ChapterFileTask;
import com.tormelin.common.UrlHelper;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.content.response.BuyResponse;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.response.GetBuyChaptersInfoResponse;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.net.JsonResolver;
import com.tormelin.net.Md5Util;
import com.tormelin.net.utils.NetExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 章节购买 URL 构造、下载与文件路径查询的统一入口。
 */
public class ChapterBuyHelper {

    /**
     * Chapters per page for requestChapterList, used both as the "ps" parameter and to compute the
     * page index; it is not final, so a reassignment affects every later request.
     */
    public static int PAGE_SIZE = 100;

    /**
     * Receives the path of a readable chapter file, which may be a full download, a cached preview
     * or a cached text excerpt, together with the chapter name and index it belongs to.
     */
    public interface ChapterDownloadCallback {
        void onDownloaded(String filePath, String chapterName, int chapterIndex);
    }

    /**
     * onLoaded gets the page response together with the requested index and page size, so the
     * caller can find the chapter inside the page; onError gets a message ready for display.
     */
    public interface ChapterListCallback {
        void onLoaded(ContentResponse response, int chapterIndex, int pageSize);
        void onError(String message);
    }

    /**
     * Receives the ids of bought chapters as decimal strings, so they can be compared with
     * chapter.id by equals.
     */
    public interface BoughtChaptersCallback {
        void onResult(List<String> ids);
    }

    /**
     * Used for chapters that are not to be bought; it only fetches a preview through
     * downloadChapterFile.
     */
    static void downloadChapter(String bookId, String bookName,
                                ContentResponse.PandaChapterInfoForBinary chapter, int chapterIndex,
                                ChapterDownloadCallback callback) {
        downloadChapterFile(bookId, bookName, chapter, chapterIndex, callback);
    }

    /**
     * Returns at once for a null chapter, and nothing happens when the built URL is empty. data
     * must be non-null because its vipBaseUrl is read. The callback is reached only from the two
     * handled result states, never from onError.
     */
    public static void buyAndDownloadChapter(final String bookId,
                                             final String bookName,
                                             final ContentResponse.PandaChapterInfoForBinary chapter,
                                             final ContentResponse data,
                                             final String filePath,
                                             final int chapterIndex,
                                             final ChapterDownloadCallback callback) {
        if (chapter == null) {
            return;
        }
        // The raw purchase response is saved to this preview cache path, which requestBuy receives
        // as its file path.
        String chapterCacheNdPath = PreviewChapterCache.getChapterNdPath(bookName, chapter.name);
        RequestBuilder builder = new RequestBuilder(false);
        HashMap<String, Object> paras = new HashMap<>();
        builder.put("BookId", bookId);
        builder.put("ChapterId", chapter.id);
        builder.setBaseUrl(data.vipBaseUrl);
        String urlAddress = builder.buildUrl();
        if (!TextUtils.isEmpty(urlAddress)) {
            requestBuy(urlAddress, chapterCacheNdPath, new HttpCallback<BuyResponse>() {
                @Override
                public void onPulled(@Nullable BuyResponse ndData) {
                    if (ndData == null) {
                        return;
                    }
                    // The 10000 state is the branch that uses downloadUrl: it refreshes the cached
                    // balance, then downloads the chapter into filePath on the network thread
                    // pool, and the callback fires only when the task reports success.
                    if (ndData.resultState == 10000) {
                        UserInfoData userInfoData = UserManager.getInstance().getUserInfo();
                        if (userInfoData != null) {
                            // Writes the balances from the response into the shared UserInfoData
                            // object, so other readers of UserManager see the new values without a
                            // refetch.
                            userInfoData.money = ndData.money;
                            userInfoData.giftMoney = ndData.giftMoney;
                        }
                        ChapterFileTask task = new ChapterFileTask(ndData.downloadUrl, filePath, chapter.name, chapterIndex);
                        // The index is passed as text; for example, 7 becomes "7".
                        task.setAnalyticsParams(bookId, chapter.id, String.format("%s", chapterIndex), chapter.name);
                        task.setCallback(new ChapterFileTask.ChapterLoadCallback() {
                            @Override
                            public void onSuccess(String filepath, String chapterName, int chapterIndex) {
                                if (null != callback) {
                                    callback.onDownloaded(filepath, chapterName, chapterIndex);
                                }
                            }
                        });
                        task.executeOnExecutor(NetExecutor.getThreadPool());
                    } else if (ndData.resultState == 10011 || ndData.resultState == 10015) {
                        String path = PreviewChapterCache.cacheTextChapter(bookName, chapter.name, ndData.forAmountNotEnough.fewLines);
                        if (null != callback) {
                            callback.onDownloaded(path, chapter.name, chapterIndex);
                        }
                    }
                    // Runs for every non-null response, including the 10000 branch, so the
                    // server's Description is always shown as a toast.
                    ToastUtil.showToast(ndData.errMsg);
                }

                @Override
                public void onError(int errorCode, @Nullable Throwable e) {

                }
            });
        }
    }

    /**
     * Looks for an already-downloaded chapter, first under the name-based path from
     * buildChapterPath, then under "<id>.zip" in the same book directory. For example, with book
     * dir "abc", name "Ch1" and id "42", it tries "/download/abc/Ch1.zip" and then
     * "/download/abc/42.zip". When both lookups fail, it returns the first lookup's empty result.
     */
    public static String getChapterFilePath(String bookId, ContentResponse.PandaChapterInfoForBinary chapterInfo) {
        String bookDirName = BookPathUtil.getBookDirName(bookId);
        String cacheDoneChapterFileUrl = "/download/" + bookDirName;
        String chapterFileName = buildChapterPath(bookId, chapterInfo);
        String filePath = ChapterDownloader.findCachedFile(chapterFileName);
        if (TextUtils.isEmpty(filePath)) {
            // fall back to the archive named after the chapter id
            String fallbackPath = ChapterDownloader.findCachedFile(cacheDoneChapterFileUrl + "/" + chapterInfo.id + ".zip");
            if (!TextUtils.isEmpty(fallbackPath)) {
                filePath = fallbackPath;
            }
        }
        return filePath;
    }

    public static void loadChapter(final String bookId, final int chapterIndex, final ContentResponse data,
                                 final ContentResponse.PandaChapterInfoForBinary chapterInfo,
                                 final ChapterDownloadCallback callback) {
        // The name-based target path is computed once and used by both the free download and the
        // purchase path.
        String filePath = buildChapterPath(bookId, chapterInfo);
        if (chapterInfo.isFree()) {
            // The download URL is the plain base URL with the chapter's relative url appended.
            String baseUrl = data.normalBaseUrl + chapterInfo.url;
            ChapterFileTask task = new ChapterFileTask(baseUrl, filePath, chapterInfo.name, chapterIndex);
            task.setAnalyticsParams(bookId, chapterInfo.id, String.format("%s", chapterIndex), chapterInfo.name);
            task.setCallback(new ChapterFileTask.ChapterLoadCallback() {
                @Override
                public void onSuccess(String filepath, String chapterName, int chapterIndex) {
                    if (null != callback) {
                        callback.onDownloaded(filepath, chapterName, chapterIndex);
                    }
                }
            });
            task.executeOnExecutor(NetExecutor.getThreadPool());
        } else {
            // The paid branch waits for the bought-chapter query, and its callback runs only when
            // that query succeeds with data, so a failed query produces no download and no
            // callback.
            queryBoughtChapters(bookId, new BoughtChaptersCallback() {
                @Override
                public void onResult(List<String> ids) {
                    // A lock-type chapter that is not in the bought list only gets its preview.
                    if (chapterInfo.isLockType() && !ids.contains(chapterInfo.id)) {
                        downloadChapter(bookId, data.bookInfoDetail.bookName, chapterInfo, chapterIndex, callback);
                    } else if (!"0".equals(chapterInfo.coin)) {
                        if (ChapterDownloader.isBookNotBought(bookId) && !ids.contains(chapterInfo.id)) {
                            downloadChapter(bookId, data.bookInfoDetail.bookName, chapterInfo, chapterIndex, callback);
                        } else {
                            buyAndDownloadChapter(bookId, data.bookInfoDetail.bookName, chapterInfo, data, filePath, chapterIndex, callback);
                        }
                    } else {
                        // A "0"-priced chapter that is not a lock-type unbought chapter goes
                        // straight to the purchase request.
                        buyAndDownloadChapter(bookId, data.bookInfoDetail.bookName, chapterInfo, data, filePath, chapterIndex, callback);
                    }
                }
            });
        }
    }

    /**
     * Keeps only the first element of ResponseObject and copies the wrapper's StatusCode and
     * Description into it, so callers check a single object. It returns null for a null wrapper or
     * a null or empty list, and requestBuy passes that null on to onPulled.
     */
    public static BuyResponse unwrapBuyResponse(Response20002Wrapper wrapper) {
        if (wrapper != null && null != wrapper.ResponseObject && !wrapper.ResponseObject.isEmpty()) {
            BuyResponse data = wrapper.ResponseObject.get(0);
            data.resultState = wrapper.StatusCode;
            data.errMsg = wrapper.Description;
            return data;
        }
        return null;
    }

    /**
     * Appends ".zip" unless the name already ends with ".gif". For example, "Ch1" becomes
     * "/download/<dir>/Ch1.zip", while "cover.gif" becomes "/download/<dir>/cover.gif".
     * chapterInfo and its name must be non-null.
     */
    public static String buildChapterPath(String bookId, ContentResponse.PandaChapterInfoForBinary chapterInfo) {
        String fileName = chapterInfo.name;
        if (!fileName.endsWith(".gif"))
            fileName = fileName + ".zip";
        String bookDirName  = BookPathUtil.getBookDirName(bookId);
        String chapterFileDirName  = "/download/" + bookDirName;
        String filePath = chapterFileDirName + "/" + fileName;
        return filePath;
    }

    /**
     * Always pulls from the network and saves the response to filePath synchronously, even if a
     * copy already exists. The wrapper is converted by unwrapBuyResponse before the caller sees
     * it, and errors are passed through unchanged.
     */
    public static void requestBuy(String url, String filePath, HttpCallback<BuyResponse> callback) {
        String fullUrl = UrlHelper.getFullUrl(url);
        HttpHelper.Companion.getClient()
                .newBuilder()
                .setDataClass(Response20002Wrapper.class)
                .setResolverClass(JsonResolver.class)
                .setUrl(fullUrl)
                .setFilePath(filePath)
                .setForcePull(true)
                .setSynSave(true)
                .setForceSave(true)
                .setCallback(new HttpCallback<Response20002Wrapper>() {
                    @Override
                    public void onPulled(Response20002Wrapper wrapper) {
                        BuyResponse transformed = unwrapBuyResponse(wrapper);
                        if (callback != null) {
                            callback.onPulled(transformed);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable e) {
                        if (callback != null) {
                            callback.onError(errorCode, e);
                        }
                    }
                })
                .start();
    }

    public static void queryBoughtChapters(String bookId, final BoughtChaptersCallback callback) {
        RequestBuilder builder = new RequestBuilder();
        builder.put("BookId", bookId);
        // The signed URL carries request code 20005. The cache file name is the MD5 of that URL,
        // so each distinct URL gets its own "/temp/<md5>.dat" file.
        String url = builder.buildSignedUrl(20005);
        String cacheFile = StorageUtil.getFullPath(String.format("/temp/%1$s.dat", Md5Util.md5(url)));
        HttpHelper.Companion.getClient()
                .newBuilder()
                .setDataClass(GetBuyChaptersInfoResponse.class)
                .setUrl(url)
                .setFilePath(cacheFile)
                .setForcePull(true)
                .setTag(20005)
                .setCallback(new HttpCallback<BaseData<GetBuyChaptersInfoResponse>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<GetBuyChaptersInfoResponse> ndData) {
                        if (ndData != null && ndData.isSuccess()) {
                            GetBuyChaptersInfoResponse data = ndData.get();
                            if (data != null) {
                                List<String> chapterIds = new ArrayList<>();
                                // The server returns numeric ids; converting them to strings lets
                                // loadChapter test membership with ids.contains(chapterInfo.id).
                                for (Long id : data.items) {
                                    chapterIds.add(String.valueOf(id));
                                }
                                if (callback != null) {
                                    callback.onResult(chapterIds);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable e) {}
                })
                .start();
    }

    /**
     * Fetches the page that holds chapterIndex. Pages are 1-based: with PAGE_SIZE 100, indexes
     * 0–99 map to page 1, and index 250 maps to 250/100+1 = 3.
     */
    public static void requestChapterList(String bookId, final int chapterIndex, final ChapterListCallback callback) {
        RequestBuilder builder = new RequestBuilder();
        builder.put("BookId", bookId);
        builder.put("ps", PAGE_SIZE);
        int pi = chapterIndex / PAGE_SIZE + 1;
        builder.put("pi", pi);
        String url = builder.buildSignedUrl(1007);
        String cacheFile = StorageUtil.getFullPath(String.format("/temp/%1$s.dat", Md5Util.md5(url)));
        // When the signed URL is empty, no request is made and neither callback method runs.
        if (!TextUtils.isEmpty(url)) {
            HttpHelper.Companion.getClient()
                    .newBuilder()
                    .setDataClass(ContentResponse.class)
                    .setUrl(url)
                    .setFilePath(cacheFile)
                    .setForcePull(true)
                    .setCallback(new HttpCallback<BaseData<ContentResponse>>() {
                        @Override
                        public void onPulled(@Nullable BaseData<ContentResponse> ndData) {
                            if (ndData != null && ndData.isSuccess()) {
                                ContentResponse data = ndData.get();
                                if (data != null && callback != null) {
                                    callback.onLoaded(data, chapterIndex, PAGE_SIZE);
                                }
                            } else if (callback != null) {
                                // A failed response reports its own Description, and a null
                                // response falls back to the no-network string. A successful
                                // response with null data reaches neither callback method.
                                callback.onError(ndData != null ? ndData.Description : ResourceUtil.getString(R.string.no_net_toast));
                            }
                        }

                        @Override
                        public void onError(int errorCode, @Nullable Throwable e) {
                            if (callback != null) {
                                callback.onError(ResourceUtil.getString(R.string.no_net_toast));
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Fetches the chapter preview. A non-empty path goes to the callback; an empty one shows the
     * no-network toast, and the callback is not invoked.
     */
    private static void downloadChapterFile(String bookId, String bookName,
                                          final ContentResponse.PandaChapterInfoForBinary chapterInfo, final int chapterIndex,
                                          final ChapterDownloadCallback callback) {
        PreviewChapterCache.fetchPreview(bookId, chapterInfo.id, bookName, chapterInfo.name,
                new PreviewChapterCache.PreviewCallback() {
                    @Override
                    public void onPreviewLoaded(String filepath) {
                        if (!TextUtils.isEmpty(filepath)) {
                            if (callback != null) {
                                callback.onDownloaded(filepath, chapterInfo.name, chapterIndex);
                            }
                        } else {
                            ToastUtil.showToast(R.string.no_net_toast);
                        }
                    }
                });
    }

}
