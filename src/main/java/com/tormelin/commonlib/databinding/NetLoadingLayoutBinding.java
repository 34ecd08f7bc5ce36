/*
 * Wraps the root FrameLayout of the net_loading_layout layout. Both inflate methods inflate it and
 * pass the root to bind, which casts it and stores it for getRoot.
 */
package com.tormelin.commonlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.tormelin.commonlib.R;

/**
 * Holds the views of layout net_loading_layout.
 */
public final class NetLoadingLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private NetLoadingLayoutBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NetLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NetLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than parent, while
    // parent still supplies layout params. The root is added to parent by hand afterwards when
    // asked.
    View root = inflater.inflate(R.layout.net_loading_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetLoadingLayoutBinding bind(@NonNull View rootView) {
    return new NetLoadingLayoutBinding((FrameLayout) rootView);
  }
}
