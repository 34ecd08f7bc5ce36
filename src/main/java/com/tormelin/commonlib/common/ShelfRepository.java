package com.tormelin.commonlib.common;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.welfare.data.BaseData;

import java.util.List;

import request.RequestBuilder;
import request.RequestCodes;

/**
 * The user's bookshelf as every screen sees it. The shelf list is loaded by the loader the
 * shelf screen registers; adding a book is done here.
 */
public class ShelfRepository {
    /** The shelf entries last loaded. */
    public static final MutableLiveData<List<ShelfDataWrapper>> shelfData = new MutableLiveData<>();
    private static final HttpHelper HTTP = new HttpHelper();
    private static volatile Runnable loader;

    /** Registers what loads the shelf into shelfData. */
    public static void setLoader(Runnable shelfLoader) {
        loader = shelfLoader;
    }

    /** Loads the shelf again, when a loader is registered. */
    public static void reload() {
        Runnable r = loader;
        if (r != null) {
            r.run();
        }
    }

    public static void refresh() {
        reload();
    }

    /** Adds the book (opened at chapterId) to the shelf; onAdded runs when the server accepted it. */
    public static void addToShelf(String bookId, String chapterId, @Nullable final Runnable onAdded) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("BookId", bookId);
        builder.addParam("chapterid", chapterId);
        String url = builder.buildUrl(RequestCodes.ADD_BOOK_SHELF);
        HTTP.newRequest().responseType(Void.class).url(url).requestCode(RequestCodes.ADD_BOOK_SHELF).needSign(true)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        if (ndData != null && ndData.StatusCode == 10000) {
                            if (onAdded != null) {
                                onAdded.run();
                            }
                            refresh();
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable e) {
                        ToastUtil.show(com.tormelin.commonlib.R.string.no_net_toast);
                    }
                }).execute();
    }
}
