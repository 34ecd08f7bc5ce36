/*
 * Binds welfare_float_right_view_layout, rooted at a DraggingConstraintLayout, to four final
 * fields: a background LinearLayout, a drag ImageView and two TextViews. Both inflate overloads
 * funnel into bind, which looks the children up in the order bg_view, drag_img, jinfen_tv,
 * title_tv. It throws a NullPointerException naming the first one that is absent.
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
import com.tormelin.welfare.widget.DraggingConstraintLayout;

/**
 * Holds the views of layout welfare_float_right_view_layout.
 */
public final class WelfareFloatRightViewLayoutBinding implements ViewBinding {
  @NonNull
  private final DraggingConstraintLayout rootView;

  @NonNull
  public final LinearLayout bgView;

  @NonNull
  public final ImageView dragImg;

  @NonNull
  public final TextView jinfenTv;

  @NonNull
  public final TextView titleTv;

  private WelfareFloatRightViewLayoutBinding(@NonNull DraggingConstraintLayout rootView,
      @NonNull LinearLayout bgView, @NonNull ImageView dragImg, @NonNull TextView jinfenTv,
      @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.bgView = bgView;
    this.dragImg = dragImg;
    this.jinfenTv = jinfenTv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public DraggingConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareFloatRightViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params during inflation; the root is added to it afterwards, and
   * only when attachToParent is true.
   */
  @NonNull
  public static WelfareFloatRightViewLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.welfare_float_right_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareFloatRightViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress. If bg_view and drag_img exist but jinfen_tv does not, the
    // break leaves id at R.id.jinfen_tv and title_tv is not searched.
    missingId: {
      id = R.id.bg_view;
      LinearLayout bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.drag_img;
      ImageView dragImg = ViewBindings.findChildViewById(rootView, id);
      if (dragImg == null) {
        break missingId;
      }

      id = R.id.jinfen_tv;
      TextView jinfenTv = ViewBindings.findChildViewById(rootView, id);
      if (jinfenTv == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the root is a DraggingConstraintLayout.
      return new WelfareFloatRightViewLayoutBinding((DraggingConstraintLayout) rootView, bgView, dragImg,
          jinfenTv, titleTv);
    }
    // Reached only on a break; the resource name from getResources makes the failing ID readable
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
