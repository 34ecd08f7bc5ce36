/*
 * Generic callback that pairs a View with a data item of type D.
 */
package com.tormelin.analytics;

import android.view.View;

public interface ViewDataCallback<D> {
    void onViewData(View view, D data);
}
