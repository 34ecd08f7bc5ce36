package com.tormelin.commonlib.common;

import android.view.View;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A screen with view models and a view binding B. The binding comes from the first of these
 * that gives one: createViewBinding, inflateBinding, inflateViewBinding (then its root is the
 * content); or, for a content inflated from getLayoutId, bindView, createBinding, bindBinding,
 * bindViewBinding, and last B.bind(View) of the class named as B.
 */
public class BaseViewModelActivity<B extends ViewBinding> extends BaseActivity {
    protected B binding;
    protected B viewBinding;

    @Override
    public View createContentView() {
        B b = createViewBinding();
        if (b == null) {
            b = inflateBinding();
        }
        if (b == null) {
            b = inflateViewBinding();
        }
        if (b == null) {
            return null;
        }
        binding = b;
        viewBinding = b;
        return b.getRoot();
    }

    @Override
    protected void onContentCreated(View content) {
        if (binding != null) {
            return;
        }
        B b = bindView(content);
        if (b == null) {
            b = createBinding(content);
        }
        if (b == null) {
            b = bindBinding(content);
        }
        if (b == null) {
            b = bindViewBinding(content);
        }
        if (b == null) {
            b = bindByType(content);
        }
        binding = b;
        viewBinding = b;
    }

    protected B createViewBinding() {
        return null;
    }

    protected B inflateBinding() {
        return null;
    }

    protected B inflateViewBinding() {
        return null;
    }

    protected B bindView(View view) {
        return null;
    }

    protected B createBinding(View view) {
        return null;
    }

    protected B bindBinding(View view) {
        return null;
    }

    protected B bindViewBinding(View view) {
        return null;
    }

    @SuppressWarnings("unchecked")
    private B bindByType(View view) {
        Class<?> c = getClass();
        while (c.getSuperclass() != null && c.getSuperclass() != BaseViewModelActivity.class) {
            c = c.getSuperclass();
        }
        Type type = c.getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (!(arg instanceof Class)) {
            return null;
        }
        try {
            Method bind = ((Class<?>) arg).getMethod("bind", View.class);
            return (B) bind.invoke(null, view);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The screen's view model of the class, created on first use. */
    public <T extends ViewModel> T getViewModel(Class<T> clazz) {
        return new ViewModelProvider(this).get(clazz);
    }

    public <T extends ViewModel> T obtainViewModel(Class<T> clazz) {
        return getViewModel(clazz);
    }

    @Override
    protected void dispatchInitViews() {
        initViews();
    }

    /** Sets up the views once the binding is inflated (after initView, before setupViews). */
    public void initViews() {
    }
}
