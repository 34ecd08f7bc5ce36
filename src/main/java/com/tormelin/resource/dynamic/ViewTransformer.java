/*
 * Contract for app-supplied attribute rewriters that DynamicResourceInit.init adapts into Reword
 * transformers.
 */
package com.tormelin.resource.dynamic;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.Set;

/**
 * View的属性替换器
 * 用来替换View的某些属性；
 */
public interface ViewTransformer<T extends View> {

    /**
     * 属性替换器关注的属性名称；
     */
    @NonNull
    Set<String> getAttributeNames();
    /**
     * Views of this class get transform calls.
     */
    @NonNull
    Class<T> getViewClass();
    /**
     * resources maps each supported attribute name found on the view to its resource id.
     */
    void transform(@NonNull T view, @NonNull Map<String, Integer> resources);
}
