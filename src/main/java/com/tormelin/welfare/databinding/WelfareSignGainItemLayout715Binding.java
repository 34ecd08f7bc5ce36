/*
 * Wraps one inflated gain item row of the alternate layout, an icon and a name text. It looks up
 * the same two child IDs as WelfareSignGainItemLayoutBinding but inflates its own layout resource.
 * inflate passes the root to bind, which finds both children or throws naming the first missing
 * one.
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
 * Holds the views of layout welfare_sign_gain_item_layout715.
 */
public final class WelfareSignGainItemLayout715Binding implements ViewBinding {
  /**
   * Root of the row, exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconImg;

  @NonNull
  public final TextView nameTv;

  private WelfareSignGainItemLayout715Binding(@NonNull LinearLayout rootView,
      @NonNull ImageView iconImg, @NonNull TextView nameTv) {
    this.rootView = rootView;
    this.iconImg = iconImg;
    this.nameTv = nameTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareSignGainItemLayout715Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareSignGainItemLayout715Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only contributes layout params here; the explicit addView below attaches the row
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.welfare_sign_gain_item_layout715, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareSignGainItemLayout715Binding bind(@NonNull View rootView) {
    int id;
    // Each null lookup exits this block, and id keeps the ID that failed so the message names it.
    missingId: {
      id = R.id.icon_img;
      ImageView iconImg = ViewBindings.findChildViewById(rootView, id);
      if (iconImg == null) {
        break missingId;
      }

      id = R.id.name_tv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new WelfareSignGainItemLayout715Binding((LinearLayout) rootView, iconImg, nameTv);
    }
    // Reports the missing child by resource name instead of the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
