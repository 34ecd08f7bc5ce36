/*
 * Wraps the inflated gain toast layout: five included gain item rows and two Flow helpers that
 * place them in a top and a bottom line. bind finds each included row by its own ID and wraps it
 * with WelfareSignGainItemLayoutBinding. That binding searches only beneath the row it is given,
 * so all five rows keep separate icon and name views even though they share child IDs. Lookups run
 * in a fixed order and the first missing ID aborts with an exception. inflate builds the tree and
 * then calls bind.
 */
package com.tormelin.welfare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.welfare.R;

/**
 * Holds the views of layout welfare_sign_gain_toast_layout.
 */
public final class WelfareSignGainToastLayoutBinding implements ViewBinding {
  /**
   * Root of the toast, returned by getRoot with its concrete ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Flow helper found by ID like a normal view; it positions the views it references and has no
   * content of its own.
   */
  @NonNull
  public final Flow lineBottom;

  @NonNull
  public final Flow lineTop;

  /**
   * Binding for the first included row; num2 to num5 follow the same pattern with their own IDs.
   */
  @NonNull
  public final WelfareSignGainItemLayoutBinding num1;

  @NonNull
  public final WelfareSignGainItemLayoutBinding num2;

  @NonNull
  public final WelfareSignGainItemLayoutBinding num3;

  @NonNull
  public final WelfareSignGainItemLayoutBinding num4;

  @NonNull
  public final WelfareSignGainItemLayoutBinding num5;

  private WelfareSignGainToastLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Flow lineBottom, @NonNull Flow lineTop,
      @NonNull WelfareSignGainItemLayoutBinding num1,
      @NonNull WelfareSignGainItemLayoutBinding num2,
      @NonNull WelfareSignGainItemLayoutBinding num3,
      @NonNull WelfareSignGainItemLayoutBinding num4, @NonNull WelfareSignGainItemLayoutBinding num5) {
    this.rootView = rootView;
    this.lineBottom = lineBottom;
    this.lineTop = lineTop;
    this.num1 = num1;
    this.num2 = num2;
    this.num3 = num3;
    this.num4 = num4;
    this.num5 = num5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelfareSignGainToastLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelfareSignGainToastLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params while inflating; the explicit addView below attaches
    // the toast and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.welfare_sign_gain_toast_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelfareSignGainToastLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out to the error path. id is assigned before each search, so if num3
    // is missing while the flows, num1 and num2 exist, the message names num3.
    missingId: {
      id = R.id.line_bottom;
      Flow lineBottom = ViewBindings.findChildViewById(rootView, id);
      if (lineBottom == null) {
        break missingId;
      }

      id = R.id.line_top;
      Flow lineTop = ViewBindings.findChildViewById(rootView, id);
      if (lineTop == null) {
        break missingId;
      }

      // Each row is found by the ID on its include tag, which replaces the row layout's own root
      // ID, so only num1 to num5 identify the five rows here.
      id = R.id.num1;
      View num1 = ViewBindings.findChildViewById(rootView, id);
      if (num1 == null) {
        break missingId;
      }
      // Called only after the null check. Binding num1 searches for icon_img under num1 alone,
      // which keeps it apart from the icon_img in every other row.
      WelfareSignGainItemLayoutBinding binding_num1 = WelfareSignGainItemLayoutBinding.bind(num1);

      id = R.id.num2;
      View num2 = ViewBindings.findChildViewById(rootView, id);
      if (num2 == null) {
        break missingId;
      }
      WelfareSignGainItemLayoutBinding binding_num2 = WelfareSignGainItemLayoutBinding.bind(num2);

      id = R.id.num3;
      View num3 = ViewBindings.findChildViewById(rootView, id);
      if (num3 == null) {
        break missingId;
      }
      WelfareSignGainItemLayoutBinding binding_num3 = WelfareSignGainItemLayoutBinding.bind(num3);

      id = R.id.num4;
      View num4 = ViewBindings.findChildViewById(rootView, id);
      if (num4 == null) {
        break missingId;
      }
      WelfareSignGainItemLayoutBinding binding_num4 = WelfareSignGainItemLayoutBinding.bind(num4);

      id = R.id.num5;
      View num5 = ViewBindings.findChildViewById(rootView, id);
      if (num5 == null) {
        break missingId;
      }
      WelfareSignGainItemLayoutBinding binding_num5 = WelfareSignGainItemLayoutBinding.bind(num5);

      // Reached when both flows and all five rows are bound; the root must be a ConstraintLayout
      // or this cast throws ClassCastException.
      return new WelfareSignGainToastLayoutBinding((ConstraintLayout) rootView, lineBottom, lineTop,
          binding_num1, binding_num2, binding_num3, binding_num4, binding_num5);
    }
    // Shared failure path for all seven lookups, naming the missing ID by resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
