package com.tormelin.bookread;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tormelin.commonlib.common.BaseActivity;

/** Base of the reading screens. */
public class ReaderActivity extends BaseActivity {

    /** The screen's view model of the class, created on first use. */
    public <T extends ViewModel> T getViewModel(Class<T> cls) {
        return new ViewModelProvider(this).get(cls);
    }

    /** The screen's view model of the class, made by factory on first use. */
    public <T extends ViewModel> T getViewModel(Class<T> cls, ViewModelProvider.Factory factory) {
        return new ViewModelProvider(this, factory).get(cls);
    }
}
