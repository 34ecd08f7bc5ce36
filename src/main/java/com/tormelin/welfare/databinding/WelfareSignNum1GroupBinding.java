/*
 * Wraps a welfare_sign_num1_group tree rooted at a LinearLayout holding one icon ImageView and one
 * TextView. Besides its own inflate methods, its bind is called by the sign group item bindings on
 * their num1_group child.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout welfare_sign_num1_group.
 */
public final class WelfareSignNum1GroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView num1Icon;

  @NonNull
  public final TextView num1Tv;

  private WelfareSignNum1GroupBinding(@NonNull LinearLayout rootView, @NonNull ImageView num1Icon,
      @NonNull TextView num1Tv) {
    this.rootView = rootView;
    this.num1Icon = num1Icon;
    this.num1Tv = num1Tv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareSignNum1GroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareSignNum1GroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_sign_num1_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be this layout's LinearLayout; when called from an outer binding,
   * rootView is the num1_group child, so num1_icon and num1_tv are searched only beneath it, not
   * across the whole outer tree.
   */
  @NonNull
  public static WelfareSignNum1GroupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.num1_icon;
      ImageView num1Icon = ViewBindings.findChildViewById(rootView, id);
      if (num1Icon == null) {
        break missingId;
      }

      id = R.id.num1_tv;
      TextView num1Tv = ViewBindings.findChildViewById(rootView, id);
      if (num1Tv == null) {
        break missingId;
      }

      return new WelfareSignNum1GroupBinding((LinearLayout) rootView, num1Icon, num1Tv);
    }
    // id still holds whichever lookup failed, num1_icon or num1_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
