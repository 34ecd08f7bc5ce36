/*
 * Binds wc_no_data_layout, whose only bound view is its LinearLayout root; there are no child
 * fields.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout wc_no_data_layout.
 */
public final class WcNoDataLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private WcNoDataLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WcNoDataLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated with parent's layout params and added to parent only when attachToParent
   * is true.
   */
  @NonNull
  public static WcNoDataLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.wc_no_data_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WcNoDataLayoutBinding bind(@NonNull View rootView) {
    // With no child IDs to check, bind cannot throw the missing-view NullPointerException; only a
    // root that is not a LinearLayout fails, through the cast.
    return new WcNoDataLayoutBinding((LinearLayout) rootView);
  }
}
