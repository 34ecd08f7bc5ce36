/*
 * Fetches a chapter's score data by book and chapter id with a synchronous, cached request, either
 * on the caller's thread or on the network executor. The async path stores the result on the
 * chapter info, then posts the callback to the handler's thread. buildChapterMap indexes the score
 * choices by their score as text so a chosen score can be looked up directly.
 */
package com.tormelin.bookread.text;

import android.os.Handler;

import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.bookread.text.scorechapter.ScoreChapterData;
import com.tormelin.extend.HttpHelper;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.welfare.data.BaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import request.RequestBuilder;

/** Loads a chapter's score data (9085): the rating choices and the book recommended at its end. */
public class ChapterScoreLoader {

    public interface ScoreCallback {
        void onScoreLoaded(Response9085Data data);
    }

    /** Requests the score data on the calling thread; null when it fails. */
    public static Response9085Data loadScore(String bookId, String chapterId) {
        // The request carries only the book and chapter ids, so the cache applies per chapter.
        RequestBuilder builder = new RequestBuilder();
        builder.put("bookId", bookId);
        builder.put("chapterId", chapterId);
        BaseData<Response9085Data> data = HttpHelper.Companion.getInstance().create()
                .responseType(Response9085Data.class).params(builder).protocol(9085).useCache(true)
                .setSync(true).execute();
        // A missing response or any status code other than 10000 gives null, so callers cannot
        // tell a failed request from an empty answer.
        return data != null && data.StatusCode == 10000 ? data.get() : null;
    }

    public static Response9085Data loadScoreData(String bookId, String chapterId) {
        return loadScore(bookId, chapterId);
    }

    /** Loads in the background and delivers the result through the handler's thread. */
    public static void loadScoreAsync(final BookChapterInfo info, final Handler handler, final ScoreCallback callback) {
        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Response9085Data data = loadScore(info.bookId, info.getChapterId());
                // A failed request or a missing callback ends here: nothing is stored on info and
                // nothing is posted.
                if (data == null || callback == null) {
                    return;
                }
                // This is set on the executor thread before the post, so the chapter already holds
                // the data when the callback runs.
                info.response9085Data = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScoreLoaded(data);
                    }
                });
            }
        });
    }

    /** The score choices by score, as text. */
    public static Map<String, ScoreChapterData> buildChapterMap(List<ScoreChapterData> tabs) {
        // Null tabs give an empty map rather than null.
        Map<String, ScoreChapterData> map = new HashMap<>();
        if (tabs != null) {
            for (ScoreChapterData tab : tabs) {
                // For example, a choice with Score 5 is stored under "5"; a later choice with the
                // same score replaces the earlier one.
                map.put(String.valueOf(tab.Score), tab);
            }
        }
        return map;
    }
}
