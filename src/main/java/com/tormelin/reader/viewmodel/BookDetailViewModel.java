/*
 * Each request goes through httpHelper. A LiveData is published only when the response has status
 * 10000 and a body; failed loads are dropped silently. requestBookDetail stores the book id and
 * also fires the team request, so refresh, refreshAfterReward, onShareResult and a later
 * onPageResume all reload both. The shelf, like and delete actions share send, which turns a
 * response into a BindCallback outcome. firstChapterPath is carried between calls: a path set
 * before a reload is emitted once, after the next successful detail load.
 */
package com.tormelin.reader.viewmodel;

import request.RequestBuilder;
import request.RequestCodes;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.batchchapter.Response_10112;
import com.tormelin.beandata.book.BookModule;
import com.tormelin.beandata.book.SimilarData;
import com.tormelin.beandata.book.TeamAddMore;
import com.tormelin.beandata.book.TeamAddMoreWap;
import com.tormelin.beandata.comment.CommentData;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.welfare.data.BaseData;

import reader.changdu.com.reader.R;

/**
 * Book detail page: the book (BOOK_DETAIL) with its shelf state, similar books, the team
 * add-chapter drive (90022), the first-chapter buy offer (10112), shelf and comment actions.
 * After a batch buy the bought chapter's path is handed out (firstChapterData) once the detail
 * has reloaded, so the page can start reading.
 */
public class BookDetailViewModel extends BaseViewModel {
    private final MutableLiveData<BookModule> bookModuleData = new MutableLiveData<>();
    /**
     * Mirrors the book's isInBookShelf from each detail load and is also set to true by a
     * successful addToShelf, so the shelf button follows either source.
     */
    private final MutableLiveData<Boolean> shelfStateData = new MutableLiveData<>();
    private final MutableLiveData<Response_10112> batchBuyData = new MutableLiveData<>();
    private final MutableLiveData<String> firstChapterData = new MutableLiveData<>();
    private final MutableLiveData<SimilarData> similarData = new MutableLiveData<>();
    private final MutableLiveData<TeamAddMore> teamAddMoreData = new MutableLiveData<>();
    /**
     * Last id passed to requestBookDetail; refresh and refreshSimilar do nothing while it is null.
     */
    private String bookId;
    /**
     * Pending chapter path, consumed by the next successful detail response.
     */
    private String firstChapterPath;
    /**
     * False until the first onPageResume call has run.
     */
    private boolean resumedOnce;

    public MutableLiveData<BookModule> getBookModuleData() {
        return bookModuleData;
    }

    public MutableLiveData<Boolean> getShelfStateData() {
        return shelfStateData;
    }

    public MutableLiveData<Response_10112> getBatchBuyData() {
        return batchBuyData;
    }

    public MutableLiveData<String> getFirstChapterData() {
        return firstChapterData;
    }

    public MutableLiveData<SimilarData> getSimilarData() {
        return similarData;
    }

    public MutableLiveData<TeamAddMore> getTeamAddMoreLiveData() {
        return teamAddMoreData;
    }

    public void setFirstChapterPath(String path) {
        firstChapterPath = path;
    }

    public void requestBookDetail(String bookId) {
        this.bookId = bookId;
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("BookId", bookId);
        httpHelper.newRequest().responseType(BookModule.class).url(builder.buildUrl(RequestCodes.BOOK_DETAIL))
                .requestCode(RequestCodes.BOOK_DETAIL)
                .callback(new HttpCallback<BaseData<BookModule>>() {
                    @Override
                    public void onPulled(BaseData<BookModule> ndData) {
                        // A null body, a status other than 10000 or a missing module leaves every
                        // LiveData as it was. firstChapterPath is kept as well, so it waits for a
                        // later successful load.
                        if (ndData == null || ndData.StatusCode != 10000 || ndData.get() == null) {
                            return;
                        }
                        BookModule module = ndData.get();
                        bookModuleData.setValue(module);
                        if (module.book != null) {
                            // Shelf state is published only when the module carries a book;
                            // otherwise the previous value stays.
                            shelfStateData.setValue(module.book.isInBookShelf);
                        }
                        // The path is cleared after it is emitted, so it is handed out once. A
                        // later refresh without a new setFirstChapterPath emits nothing.
                        if (firstChapterPath != null) {
                            firstChapterData.setValue(firstChapterPath);
                            firstChapterPath = null;
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                    }
                }).execute();
        // Sent right after the detail request without waiting for its answer, so the two responses
        // can arrive in either order.
        requestTeamAddMore(bookId);
    }

    private void requestTeamAddMore(String bookId) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("BookId", bookId);
        httpHelper.newRequest().responseType(TeamAddMoreWap.class).url(builder.buildUrl(90022)).requestCode(90022)
                .callback(new HttpCallback<BaseData<TeamAddMoreWap>>() {
                    @Override
                    public void onPulled(BaseData<TeamAddMoreWap> ndData) {
                        // Published only when the response holds a teamAddMores object; otherwise
                        // the last value stays.
                        if (ndData != null && ndData.StatusCode == 10000 && ndData.get() != null
                                && ndData.get().teamAddMores != null) {
                            teamAddMoreData.setValue(ndData.get().teamAddMores);
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                    }
                }).execute();
    }

    /** Reloads the book shown, when there is one. */
    public void refresh() {
        if (bookId != null) {
            requestBookDetail(bookId);
        }
    }

    /** A reward changes the fans and the team drive, so the page is reloaded. */
    public void refreshAfterReward() {
        refresh();
    }

    /** A share may have earned something shown on the page, so it is reloaded. */
    public void onShareResult() {
        refresh();
    }

    /** Reloads the page when it comes back from another screen (reading, buying). */
    public void onPageResume() {
        // The first call only sets the flag; every call after it reloads the book.
        if (resumedOnce) {
            refresh();
        }
        resumedOnce = true;
    }

    /**
     * Takes the book id as a long, unlike the string ids used elsewhere in this class. It
     * publishes the buy offer, and failures are dropped.
     */
    public void requestBatchBuy(long bookId, String chapterId) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("BookId", bookId);
        builder.addParam("ChapterId", chapterId);
        httpHelper.newRequest().responseType(Response_10112.class).url(builder.buildUrl(10112)).requestCode(10112)
                .callback(new HttpCallback<BaseData<Response_10112>>() {
                    @Override
                    public void onPulled(BaseData<Response_10112> ndData) {
                        if (ndData != null && ndData.StatusCode == 10000 && ndData.get() != null) {
                            batchBuyData.setValue(ndData.get());
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                    }
                }).execute();
    }

    /**
     * Loads similar books for the stored id; without a prior requestBookDetail it returns at once.
     */
    public void refreshSimilar() {
        if (bookId == null) {
            return;
        }
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("BookId", bookId);
        httpHelper.newRequest().responseType(SimilarData.class).url(builder.buildUrl(RequestCodes.BOOK_SIMILAR))
                .requestCode(RequestCodes.BOOK_SIMILAR)
                .callback(new HttpCallback<BaseData<SimilarData>>() {
                    @Override
                    public void onPulled(BaseData<SimilarData> ndData) {
                        if (ndData != null && ndData.StatusCode == 10000 && ndData.get() != null) {
                            similarData.setValue(ndData.get());
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                    }
                }).execute();
    }

    public void addToShelf(String bookId, BindCallback callback) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("BookId", bookId);
        send(builder.buildUrl(RequestCodes.ADD_BOOK_SHELF), RequestCodes.ADD_BOOK_SHELF, new BindCallback() {
            @Override
            public void onSuccess() {
                // Marks the book as shelved locally before passing success on; the detail is not
                // reloaded.
                shelfStateData.setValue(true);
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /** Likes the comment, or takes the like back when the user has liked it. */
    public void supportComment(CommentData comment, BindCallback callback) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("CommentId", comment.CommentId);
        // Sends 0 to withdraw the like when HasSupport is set, and 1 otherwise. The comment object
        // itself is not changed here.
        builder.addParam("IsSupport", comment.HasSupport ? 0 : 1);
        send(builder.buildUrl(RequestCodes.COMMENT_SUPPORT), RequestCodes.COMMENT_SUPPORT, callback);
    }

    public void deleteComment(CommentData comment, BindCallback callback) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("CommentId", comment.CommentId);
        send(builder.buildUrl(RequestCodes.COMMENT_DELETE), RequestCodes.COMMENT_DELETE, callback);
    }

    /** A request without data: status 10000 is success, anything else fails with its description. */
    private void send(String url, int code, BindCallback callback) {
        // Shared by addToShelf, supportComment and deleteComment. A null body and a transport
        // error both yield the data_exception text, so the caller cannot tell them apart.
        httpHelper.newRequest().responseType(Void.class).url(url).requestCode(code)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        if (ndData != null && ndData.StatusCode == 10000) {
                            callback.onSuccess();
                        } else {
                            callback.onError(ndData == null ? ResourceUtil.getString(R.string.data_exception) : ndData.Description);
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable t) {
                        callback.onError(ResourceUtil.getString(R.string.data_exception));
                    }
                }).execute();
    }
}
