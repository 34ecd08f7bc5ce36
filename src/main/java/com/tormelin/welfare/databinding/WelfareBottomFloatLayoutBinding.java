/*
 * Binds welfare_bottom_float_layout: a LinearLayout root with a button, title, icon, close image,
 * close FrameLayout and an included countdown block, itself bound through
 * HmsCountDownLayoutBinding. Both inflate overloads end in bind, which resolves the children in a
 * fixed order and binds the nested countdown as soon as its container is found. The instance is
 * built only after all lookups pass. A missing ID at either level surfaces as a
 * NullPointerException naming that ID.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout welfare_bottom_float_layout.
 */
public final class WelfareBottomFloatLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout closeView;

  @NonNull
  public final ImageView bottomFloatClose;

  @NonNull
  public final TextView bottomFloatBtn;

  /**
   * Holds a nested binding rather than a View, so the countdown's children are reached as
   * bottomFloatCdv.hTv and so on, and its container through getRoot.
   */
  @NonNull
  public final HmsCountDownLayoutBinding bottomFloatCdv;

  @NonNull
  public final LinearLayout bottomFloatCdvGroup;

  @NonNull
  public final ImageView bottomFloatIcon;

  @NonNull
  public final TextView bottomFloatTitle;

  /**
   * The parameter order differs from the field declaration order, so callers of this constructor
   * must follow the parameter list, as bind does.
   */
  private WelfareBottomFloatLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bottomFloatBtn, @NonNull HmsCountDownLayoutBinding bottomFloatCdv,
      @NonNull LinearLayout bottomFloatCdvGroup, @NonNull ImageView bottomFloatIcon,
      @NonNull TextView bottomFloatTitle, @NonNull ImageView bottomFloatClose, @NonNull FrameLayout closeView) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.bottomFloatClose = bottomFloatClose;
    this.bottomFloatBtn = bottomFloatBtn;
    this.bottomFloatCdv = bottomFloatCdv;
    this.bottomFloatCdvGroup = bottomFloatCdvGroup;
    this.bottomFloatIcon = bottomFloatIcon;
    this.bottomFloatTitle = bottomFloatTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareBottomFloatLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareBottomFloatLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_bottom_float_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareBottomFloatLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_float_btn;
      TextView bottomFloatBtn = ViewBindings.findChildViewById(rootView, id);
      if (bottomFloatBtn == null) {
        break missingId;
      }

      id = R.id.bottom_float_cdv;
      // Looked up as a plain View because only its children are typed;
      // HmsCountDownLayoutBinding.bind casts it to LinearLayout.
      View bottomFloatCdv = ViewBindings.findChildViewById(rootView, id);
      if (bottomFloatCdv == null) {
        break missingId;
      }
      // The nested bind throws its own NullPointerException for a missing countdown child before
      // the remaining outer IDs are checked, so that error names an ID from the countdown layout.
      HmsCountDownLayoutBinding binding_bottomFloatCdv = HmsCountDownLayoutBinding.bind(bottomFloatCdv);

      id = R.id.bottom_float_cdv_group;
      LinearLayout bottomFloatCdvGroup = ViewBindings.findChildViewById(rootView, id);
      if (bottomFloatCdvGroup == null) {
        break missingId;
      }

      id = R.id.bottom_float_icon;
      ImageView bottomFloatIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomFloatIcon == null) {
        break missingId;
      }

      id = R.id.bottom_float_title;
      TextView bottomFloatTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomFloatTitle == null) {
        break missingId;
      }

      id = R.id.bottom_float_close;
      ImageView bottomFloatClose = ViewBindings.findChildViewById(rootView, id);
      if (bottomFloatClose == null) {
        break missingId;
      }

      id = R.id.close_view;
      FrameLayout closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      return new WelfareBottomFloatLayoutBinding((LinearLayout) rootView, bottomFloatBtn,
          binding_bottomFloatCdv, bottomFloatCdvGroup, bottomFloatIcon, bottomFloatTitle, bottomFloatClose, closeView);
    }
    // Only outer lookups reach this line; failures inside the nested binding have already thrown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
