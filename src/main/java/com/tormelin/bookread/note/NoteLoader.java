/*
 * Requests a chapter's paragraph comment data with protocol 31002 and, on a successful reply,
 * replaces that chapter's entry in ParaCommentUtil before calling back. Failures are silent: the
 * callback fires only on success.
 */
package com.tormelin.bookread.note;

import androidx.annotation.Nullable;

import com.tormelin.beandata.note.Response_31002;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.welfare.data.BaseData;

import request.RequestBuilder;

/** Loads a chapter's paragraph comment counts (31002) into {@link ParaCommentUtil}. */
public class NoteLoader {

    public interface Callback {
        void onSuccess();
    }

    public static void loadNotes(final String bookId, final String chapterId, final Callback callback) {
        RequestBuilder builder = new RequestBuilder();
        builder.put("bookId", bookId);
        builder.put("chapterId", chapterId);
        HttpHelper.Companion.getInstance().create().responseType(Response_31002.class).params(builder).protocol(31002)
                .callback(new HttpCallback<BaseData<Response_31002>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<Response_31002> data) {
                        // Only status 10000 with a body counts as success; any other reply, and
                        // onError, leave the stored comments unchanged and never call onSuccess.
                        if (data != null && data.StatusCode == 10000 && data.get() != null) {
                            // Stored under the bookId and chapterId sent in the request, not
                            // values taken from the reply.
                            ParaCommentUtil.setComments(bookId, chapterId, data.get().items);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                    }
                }).execute();
    }
}
