/*
 * Holds one process-wide BookChapterCache as LiveData, behind a lazily created singleton.
 * getChapter returns a chapter of the current book from that cache. On a miss, or when another
 * book is asked for, it calls prefetchChapters, which points the cache at the requested book and
 * requests the 100-chapter page containing the index (request 1007). Each path first reads the
 * existing LiveData value, so while no BookChapterCache has been set, nothing is requested and
 * getChapter returns null.
 */
package com.tormelin.chapter.livedata;

import bookchapter.BookChapterCache;
import bookchapter.ChapterData;

import request.RequestBuilder;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;

import java.util.HashMap;

public class ChapterLiveData extends LiveData<BookChapterCache> {

    /**
     * Created only by getInstance; peekInstance returns it without creating it, so it is null
     * until getInstance has run.
     */
    static private ChapterLiveData INSTANCE;

    private ChapterLiveData() {

    }

    static ChapterLiveData peekInstance () {
        return INSTANCE;
    }

    public static ChapterLiveData getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChapterLiveData();
        }

        return INSTANCE;
    }

    /**
     * Copies the parameters into a new RequestBuilder and signs the URL, using tag as the request
     * code.
     */
    private String buildQuery(HashMap<String, Object> params, Integer tag) {
        RequestBuilder builder = new RequestBuilder();
        builder.putAll(params);
        return builder.buildSignedUrl(tag);
    }

    /**
     * Pages are 1-based with 100 chapters each; for example, index 205 requests page 205/100+1 =
     * 3. BookId is added only when a cache value exists.
     */
    private void requestChapters(int chapterIndex) {
        int pageIndex = chapterIndex / 100 + 1;
        HashMap<String, Object> params = new HashMap<>();
        BookChapterCache chapterCache = peekInstance().getValue();
        if (null != chapterCache) {
            params.put("BookId", chapterCache.bookId);
        }
        params.put("ps", 100);
        params.put("pi", pageIndex);

        String urlAddress = buildQuery(params, 1007);
        if (!TextUtils.isEmpty(urlAddress)) {
            HttpHelper.Companion.getClient().newBuilder()
                    .setDataClass(ContentResponse.class)
                    .setUrl(urlAddress)
                    .setTag(1007)
                    .setForcePull(true)
                    .setCallback(new HttpCallback<BaseData<ContentResponse>>() {
                        @Override
                        public void onPulled(BaseData<ContentResponse> ndData) {
                            // Failed or null responses are dropped without any notification.
                            if (ndData == null || !ndData.isSuccess()) {
                                return;
                            }

                            BookChapterCache chapterCache = ChapterLiveData.peekInstance().getValue();
                        }

                        @Override
                        public void onError(int errorCode, @Nullable Throwable e) {

                        }
                    })
                    .start();
        }
    }

    /**
     * The book id is compared case-insensitively. On a miss, the prefetch is started and null is
     * returned at once, so callers must ask again once the cache is filled.
     */
    public ChapterData getChapter(String bookId, int chapterIndex) {
        BookChapterCache chapterCache = peekInstance().getValue();

        if (null != chapterCache) {
            if (chapterCache.bookId.equalsIgnoreCase(bookId)) {
                ChapterData chapter = chapterCache.getChapterData(chapterIndex);
                if (null != chapter) {
                    return chapter;
                }
                prefetchChapters(bookId, chapterIndex);
            } else {
                prefetchChapters(bookId, chapterIndex);
            }
        }
        return null;
    }

    public void prefetchChapters(String bookId, int chapterIndex) {
        BookChapterCache chapterCache = ChapterLiveData.peekInstance().getValue();
        if (null != chapterCache) {
           if (chapterCache.bookId.equalsIgnoreCase(bookId)) {
               ChapterData chapterData = chapterCache.getChapterData(chapterIndex);
               if (null == chapterData) {
                   requestChapters(chapterIndex);
               }
           } else {
               // Switching books changes the existing cache object in place: the new id is set and
               // the old chapters are cleared before the request, so lookups for the previous book
               // now count as a mismatch.
               chapterCache.bookId = bookId;
               chapterCache.chapters.clear();
               requestChapters(chapterIndex);
           }
        }
    }
}
