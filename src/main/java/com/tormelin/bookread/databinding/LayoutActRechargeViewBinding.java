/*
 * Binds the layout_act_recharge_view resource: a FrameLayout root with a CustomCountDowView, a
 * RecyclerView, a title TextView and a mask view. The inflate methods produce the root and hand it
 * to bind. bind resolves the four ids in order and constructs the binding only when all are
 * present; otherwise it throws naming the first missing id.
 */
package com.tormelin.bookread.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.bookread.R;
import com.tormelin.commonlib.view.CustomCountDowView;

/**
 * Holds the views of layout layout_act_recharge_view.
 */
public final class LayoutActRechargeViewBinding implements ViewBinding {
  /**
   * Cast from the root given to bind, so the layout's top element must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CustomCountDowView countDownView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewMask;

  private LayoutActRechargeViewBinding(@NonNull FrameLayout rootView,
      @NonNull CustomCountDowView countDownView, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvTitle, @NonNull View viewMask) {
    this.rootView = rootView;
    this.countDownView = countDownView;
    this.recyclerView = recyclerView;
    this.tvTitle = tvTitle;
    this.viewMask = viewMask;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutActRechargeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutActRechargeViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is used for layout params only, so the view returned is the inflated root that
    // bind expects; a requested attachment happens on the next lines and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_act_recharge_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutActRechargeViewBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first writes its id, so a null result that breaks out leaves id pointing at
    // that view. The checks run in the order count_down_view, recycler_view, tv_title, view_mask.
    missingId: {
      id = R.id.count_down_view;
      CustomCountDowView countDownView = ViewBindings.findChildViewById(rootView, id);
      if (countDownView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_mask;
      View viewMask = ViewBindings.findChildViewById(rootView, id);
      if (viewMask == null) {
        break missingId;
      }

      // Only reached when each of the four lookups returned a view; bind performs no further setup
      // on them.
      return new LayoutActRechargeViewBinding((FrameLayout) rootView, countDownView, recyclerView,
          tvTitle, viewMask);
    }
    // A missing view_mask, for example, gives a message ending in <package>:id/view_mask.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
