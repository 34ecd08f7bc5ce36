package com.tormelin.commonlib.common;

import androidx.lifecycle.ViewModel;

import com.tormelin.extend.HttpHelper;

/**
 * Base of the view models: requests go through httpHelper (also netClient), and those still
 * running are cancelled when the view model is cleared.
 */
public class BaseViewModel extends ViewModel {
    protected final HttpHelper httpHelper = new HttpHelper();
    protected final HttpHelper netClient = httpHelper;
    /** The same helper, for screens that cancel the view model's requests themselves. */
    public final HttpHelper requestManager = httpHelper;
    /** Set once onCleared has run; late callbacks check it. */
    protected volatile boolean cleared;

    @Override
    protected void onCleared() {
        cleared = true;
        httpHelper.cancelAll();
        super.onCleared();
    }
}
