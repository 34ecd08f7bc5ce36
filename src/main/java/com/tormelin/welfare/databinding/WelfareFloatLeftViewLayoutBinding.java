/*
 * Binds welfare_float_left_view_layout, whose root is a DraggingConstraintLayout, exposing a drag
 * ImageView, a title TextView and an included countdown block bound through
 * HmsCountDownLayoutBinding. bind checks drag_img, then float_cdv and its nested children, then
 * title_tv. It builds the binding only when all of them pass.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.welfare.R;
import com.tormelin.welfare.widget.DraggingConstraintLayout;

/**
 * Holds the views of layout welfare_float_left_view_layout.
 */
public final class WelfareFloatLeftViewLayoutBinding implements ViewBinding {
  @NonNull
  private final DraggingConstraintLayout rootView;

  @NonNull
  public final ImageView dragImg;

  /**
   * Nested binding over the float_cdv container; the container and its countdown children are
   * reached through this object.
   */
  @NonNull
  public final HmsCountDownLayoutBinding floatCdv;

  @NonNull
  public final TextView titleTv;

  private WelfareFloatLeftViewLayoutBinding(@NonNull DraggingConstraintLayout rootView,
      @NonNull ImageView dragImg, @NonNull HmsCountDownLayoutBinding floatCdv,
      @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.dragImg = dragImg;
    this.floatCdv = floatCdv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public DraggingConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareFloatLeftViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is attached after inflation only when attachToParent is true; bind sees the same tree
   * either way.
   */
  @NonNull
  public static WelfareFloatLeftViewLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_float_left_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareFloatLeftViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.drag_img;
      ImageView dragImg = ViewBindings.findChildViewById(rootView, id);
      if (dragImg == null) {
        break missingId;
      }

      id = R.id.float_cdv;
      // Typed as View because the nested binding casts and resolves it; a null here breaks out
      // with id still at float_cdv.
      View floatCdv = ViewBindings.findChildViewById(rootView, id);
      if (floatCdv == null) {
        break missingId;
      }
      // If any countdown child is missing, this call throws, so title_tv is never searched in that
      // case.
      HmsCountDownLayoutBinding binding_floatCdv = HmsCountDownLayoutBinding.bind(floatCdv);

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The root must be a DraggingConstraintLayout or the cast throws ClassCastException.
      return new WelfareFloatLeftViewLayoutBinding((DraggingConstraintLayout) rootView, dragImg,
          binding_floatCdv, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
