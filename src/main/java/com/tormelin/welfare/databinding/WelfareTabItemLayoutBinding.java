/*
 * Wraps a welfare_tab_item_layout tree rooted at a ConstraintLayout, exposing an icon ImageView
 * and a title TextView through inflate and bind.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout welfare_tab_item_layout.
 */
public final class WelfareTabItemLayoutBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout, unlike the LinearLayout roots of the sign bindings, so getRoot
   * returns that type and bind casts to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconImg;

  @NonNull
  public final TextView myTitleTv;

  private WelfareTabItemLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconImg, @NonNull TextView myTitleTv) {
    this.rootView = rootView;
    this.iconImg = iconImg;
    this.myTitleTv = myTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareTabItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareTabItemLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the returned view this layout's ConstraintLayout root; with true the
    // inflater would return parent, and the cast in bind would no longer target this root.
    View root = inflater.inflate(R.layout.welfare_tab_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareTabItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.icon_img;
      ImageView iconImg = ViewBindings.findChildViewById(rootView, id);
      if (iconImg == null) {
        break missingId;
      }

      // If my_title_tv is missing, id has already moved past icon_img, so the message names
      // my_title_tv.
      id = R.id.my_title_tv;
      TextView myTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (myTitleTv == null) {
        break missingId;
      }

      return new WelfareTabItemLayoutBinding((ConstraintLayout) rootView, iconImg, myTitleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
